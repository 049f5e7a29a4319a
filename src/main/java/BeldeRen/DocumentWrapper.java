package BeldeRen;

import java.io.InputStream;

/**
 * Forwards engine callbacks to the optional listener. Each callback does nothing when no listener
 * was given.
 */
public class DocumentWrapper implements EngineCallbacks
{
	private TreeEngine core = null;
	private EngineListener listener = null;

	public DocumentWrapper()
	{
		this(null);
	}

	public DocumentWrapper(EngineListener listener)
	{
		this(listener, null);
	}

	public DocumentWrapper(EngineListener listener, Object info)
	{
		this.listener = listener;
		
		try
		{
			// When no info object is given, the wrapper itself is passed in its place.
			core = new TreeEngine(this, info == null ? this : info);
			// The loading flag stays set while the defaults below are applied and is cleared after
			// the block.
			core.loading = true;
			core.setValidating(false);
			core.setTitle("");
			core.setTabSize(4);
			core.setHeader("");
			((EngineText) core).setPlaceholder("");
			core.setFooter("");
			core.setVisible(true);
			((EngineText) core).setMultiline(true);
		}
		catch (EngineCheckedException e)
		{
		}
		
		core.loading = false;
	}

	public int getColumnCount()
	{
		return core.getColumns().size();
	}

	public String getColumnName(int col)
	{
		return core.getColumns().get(col).getName();
	}
	
	public String getContent()
	{
		return core.getContent();
	}
	
	/**
	 * Checked engine errors leave this and the methods below as unchecked EngineException.
	 */
	public String convert(String text)
	{
		try
		{
			return core.convert(text);
		}
		catch (EngineCheckedException e)
		{
			throw new EngineException(e);
		}
	}

	public void setText(String text)
	{
		try
		{
			((EngineText) core).setText(text);
		}
		catch (EngineCheckedException e)
		{
			throw new EngineException(e);
		}
	}
	
	public void reset()
	{
		try
		{
			core.reset();
		}
		catch (EngineCheckedException e)
		{
			throw new EngineException(e);
		}
	}
	
	public void load(InputStream is)
	{
		try
		{
			((EngineText) core).load(is);
		}
		catch (EngineCheckedException e)
		{
			throw new EngineException(e);
		}
	}

	public void dispose()
	{
		try
		{
			// Calling dispose with no engine does nothing.
			if (core != null)
				core.dispose();
		}
		catch (EngineCheckedException e)
		{
			throw new EngineException(e);
		}
	}

	@Override
	public void onMarked(int start, boolean[] selected)
	{
		if (listener != null)
			listener.onMarked(start, selected);
	}

	@Override
	public void onIndex(int pos)
	{
		if (listener != null)
			listener.onIndex(pos);
	}

	@Override
	public void onTokenized(String text, int index, int offset, String token, boolean[] ss)
	{
		if (listener != null)
			listener.onTokenized(text, index, offset, token, ss);
	}

	@Override
	public void onWords(String[] words, boolean[] mask)
	{
		if (listener != null)
			listener.onWords(words, mask);
	}

	@Override
	public void onBlock(byte[] block, String charset, long index, int adjust)
	{
		if (listener != null)
			listener.onBlock(block, charset, index, adjust);
	}
}
