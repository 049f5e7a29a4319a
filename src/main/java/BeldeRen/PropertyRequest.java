/*
 * Parses one request string in the constructor into a name, an optional value and an index; the
 * accessors then answer from those fields, with the aliases delegating to matches, isGet,
 * getString, getInt, getLong and getBoolean.
 */
package BeldeRen;

/**
 * One component setting request, "Name" (get) or "Name=value" (set). An index in brackets ("Files[2].Salt")
 * is taken out of the name; names match case-insensitively. Each accessor has the other components' words.
 */
public class PropertyRequest
{
	private final String name;
	private final String value;
	private final int index;

	public PropertyRequest( String request )
	{
		// Only the first '=' splits, so any later ones stay in the value.
		int eq = request.indexOf( '=' );
		String n = eq < 0 ? request : request.substring( 0, eq );
		value = eq < 0 ? null : request.substring( eq + 1 );
		int open = n.indexOf( '[' ), close = n.indexOf( ']', open + 1 );
		index = open < 0 || close < 0 ? -1 : Strings.toInt( n.substring( open + 1, close ).trim(), -1 );
		// Example: Files[2].Salt=abc gives index 2, name Files.Salt and value abc; without a
		// bracket pair the name stays whole and the index is -1.
		name = ( open < 0 || close < 0 ? n : n.substring( 0, open ) + n.substring( close + 1 ) ).trim();
	}

	public boolean matches( String property ) { return name.equalsIgnoreCase( property ); }
	public boolean isProperty( String property ) { return matches( property ); }
	public boolean is( String property ) { return matches( property ); }

	public boolean isGet() { return value == null; }
	public boolean isRead() { return isGet(); }

	public int getIndex() { return index; }

	public String getString() { return value == null ? "" : value; }
	public String getValue() { return getString(); }
	public String getStringValue() { return getString(); }
	public String stringValue() { return getString(); }

	public int getInt() throws EngineCheckedException { return (int) getLong(); }
	public int getIntValue() throws EngineCheckedException { return getInt(); }
	public int intValue() throws EngineCheckedException { return getInt(); }

	public long getLong() throws EngineCheckedException
	{
		try
		{
			// A get request has no value, so it parses the empty string and throws.
			return Long.parseLong( getString().trim() );
		}
		catch( NumberFormatException e )
		{
			throw new EngineCheckedException( 101, "Invalid value for " + name + ": " + value );
		}
	}

	public boolean getBoolean() throws EngineCheckedException
	{
		String v = getString().trim();
		// Only true/1 and false/0 are accepted, with the words in any case; anything else throws
		// with code 101.
		if( v.equalsIgnoreCase( "true" ) || v.equals( "1" ) )
			return true;
		if( v.equalsIgnoreCase( "false" ) || v.equals( "0" ) )
			return false;
		throw new EngineCheckedException( 101, "Invalid value for " + name + ": " + value );
	}

	public boolean booleanValue() throws EngineCheckedException { return getBoolean(); }
	public boolean getTypedValue() throws EngineCheckedException { return getBoolean(); }
}
