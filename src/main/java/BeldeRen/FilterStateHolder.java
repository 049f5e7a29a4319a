/*
 * Keeps two pairs of parallel lists, names with values and aliases with alias values, matched by
 * index, plus a label, an active flag and a position that reset restores to empty, false and -1.
 * Lookups scan the keys in order and copy the value at the first matching index; the copy methods
 * append keys or values to a list the caller supplies.
 */
package BeldeRen;

/**
 * Holds name/value and alias/value pairs together with a text label, an active flag and a position.
 */
class FilterStateHolder
{
	private StringList names = new StringList();
	private StringList values = new StringList();
	private StringList aliases = new StringList();
	private StringList aliasValues = new StringList();
	private TextBuffer text = new TextBuffer();
	private boolean active;
	private int position;

	public FilterStateHolder()
	{
		reset();
	}

	public void reset()
	{
		names.clear();
		values.clear();
		aliases.clear();
		aliasValues.clear();
		text.clear();
		active = false;
		position = -1;
	}

	public String getText()
	{
		return text.getValue();
	}

	public void setText(String value)
	{
		text.setValue(value);
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean value)
	{
		active = value;
	}

	/**
	 * Name and value are appended together, so both lists keep the same length and an index in one
	 * addresses the other.
	 */
	public void addName(String filterName, String filterIndex)
	{
		names.add(filterName);
		values.add(filterIndex);
	}

	/**
	 * Adds an alias together with the value it maps to.
	 */
	public void addAlias(String foreignKeyExpression, String localAliasPath)
	{
		aliases.add(foreignKeyExpression);
		aliasValues.add(localAliasPath);
	}

	/**
	 * Fetches the mapped value for the provided name, if it exists.
	 */
	public boolean findValue(String name, TextBuffer value)
	{
		return lookup(names, values, name, value);
	}

	/**
	 * Searches the keys for the specified name and copies the value at the same index into the buffer on a hit.
	 */
	public static boolean lookup(StringList keys, StringList vals, String name, TextBuffer buffer)
	{
		TextBuffer target = new TextBuffer();
		target.setValue(name);
		// With duplicate keys the earliest wins; on a miss the buffer is left unchanged.
		for (int i = 0; i < keys.size(); i++)
		{
			if (target.equals(keys.get(i)))
			{
				buffer.setValue(vals.get(i));
				return true;
			}
		}
		return false;
	}

	public boolean findAlias(String nestedProperty, TextBuffer buffer)
	{
		TextBuffer target = new TextBuffer();
		target.setValue(nestedProperty);
		for (int i = 0; i < aliases.size(); i++)
		{
			if (target.equals(aliases.get(i)))
			{
				buffer.setValue(aliasValues.get(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * Both sides drop everything up to and including their first ':', so "a:orders" matches an
	 * alias "b:orders"; a string without ':' is compared whole.
	 */
	public boolean findAliasStripped(String nestedProperty, TextBuffer buffer)
	{
		TextBuffer target = new TextBuffer();
		TextBuffer key = new TextBuffer();

		// compare only the part after the first ':'
		target.setValue(nestedProperty);
		int index = target.indexOf(":");
		if (index >= 0)
		{
			target.dropPrefix(index + 1);
		}

		for (int i = 0; i < aliases.size(); i++)
		{
			key.setValue(aliases.get(i));
			index = key.indexOf(":");
			if (index >= 0)
			{
				key.dropPrefix(index + 1);
			}
			if (target.equals(key.getValue()))
			{
				buffer.setValue(aliasValues.get(i));
				return true;
			}
		}
		return false;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void copyNamesTo(StringList target)
	{
		copyNames(target, false);
	}

	/**
	 * Adds each value the target lacks, so a value already in the target, or repeated among this
	 * holder's values, is added only once.
	 */
	public void copyMissingValues(StringList target)
	{
		for (int i = 0; i < values.size(); i++)
		{
			if (target.indexOf(values.get(i)) == -1)
			{
				target.add(values.get(i));
			}
		}
	}

	/**
	 * With overrideOnly false every name is appended even if already present; with true only names
	 * missing from the target are added.
	 */
	public void copyNames(StringList target, boolean overrideOnly)
	{
		for (int i = 0; i < names.size(); i++)
		{
			if (!overrideOnly || target.indexOf(names.get(i)) == -1)
			{
				target.add(names.get(i));
			}
		}
	}

	public void copyAliases(StringList target)
	{
		for (int i = 0; i < aliases.size(); i++)
		{
			target.add(aliases.get(i));
		}
	}

	@Override
	public String toString()
	{
		// Formats as the label, a colon and a space, then the names list in its own string form.
		TextBuffer sb = new TextBuffer();
		sb.setValue(text.toString());
		sb.append(": ");
		sb.append(names.toString());
		return sb.toString();
	}
}
