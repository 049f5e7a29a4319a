/*
 * Holds one record in memory and converts it to and from bytes. Key values and a flag int sit
 * beside indexed slots, and the many one-line methods are aliases that store or read them. toBytes
 * writes the header around what getPayload writes for the slots, and read rebuilds all three from
 * such bytes.
 */
package BeldeRen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A typed binary record: a key (type id values), a flag byte and indexed value slots holding a long, a
 * boolean, text, a table or a nested record. Bytes: flag byte, key count and key longs, the payload length
 * (1 byte, or 4 when the flags have 0x10), then the payload: per slot its index, kind and value.
 * The record classes' several words for one member are aliases here.
 */
class RecordBase
{
	private final Vector<Object> key = new Vector<>();
	/**
	 * A TreeMap, so the payload lists slots in ascending index order; a slot never holds null,
	 * because setValue removes the index instead.
	 */
	private final TreeMap<Integer, Object> slots = new TreeMap<>();
	private int flags;
	private static final SecureRandom RANDOM = new SecureRandom();

	// slots
	public Object getValue( int index ) { return slots.get( index ); }
	public Object getField( int index ) { return getValue( index ); }
	public Object field( int index ) { return getValue( index ); }
	public void setValue( Object value, int index ) { if( value == null ) slots.remove( index ); else slots.put( index, value ); }
	public void setField( Object value, int index ) { setValue( value, index ); }
	public boolean isFieldSet( int index ) { return slots.containsKey( index ); }
	public boolean isEmpty() { return slots.isEmpty(); }

	// key and flags
	public void append( Object value ) { key.add( value ); }
	/**
	 * Replaces the whole key with one value; an int argument picks setType(int) below and sets the
	 * flags instead, while a boxed or long value lands here.
	 */
	public void setType( Object value ) { key.clear(); key.add( value ); }
	public void setId( Object value ) { setType( value ); }
	public void setTag( Object value ) { setType( value ); }
	/**
	 * -1 when the key is empty or its first value is neither a number nor a boolean.
	 */
	public long getType() { return key.isEmpty() ? -1 : asLong( key.get( 0 ), -1 ); }
	public void setFlags( int value ) { flags = value; }
	public void setType( int value ) { setFlags( value ); }
	public void setSize( int value ) { setFlags( value ); }
	public void setLength( int value ) { setFlags( value ); }
	public int getFlags() { return flags; }
	public boolean hasFlag( int bit ) { return ( flags >> bit & 1 ) != 0; }
	public boolean get( int bit ) { return hasFlag( bit ); }

	// values in
	public Object toValue( long v ) { return v; }
	public Object toFixedValue( long v ) { return v; }
	public Object fromLong( long v ) { return v; }
	public Object longValue( long v ) { return v; }
	public Object encodeLong( long v ) { return v; }
	public Object typeOf( long v ) { return v; }
	public Object typeId( long v ) { return v; }
	public Object idValue( long v ) { return v; }
	public Object fromInt( int v ) { return (long) v; }
	public Object fromBoolean( boolean v ) { return v; }
	public Object boolValue( boolean v ) { return v; }
	public Object fromString( String v ) { return v; }
	public Object encodeText( String v ) { return v; }
	public Object encodeString( String v ) { return v; }

	/** A random number of the given count of hex digits (at most 16). */
	public long generateLong( long digits ) { return RANDOM.nextLong() >>> ( 64 - 4 * Math.min( 16, digits ) ); }

	// values out
	public long asLong( Object v, long def ) { return v instanceof Number ? ( (Number) v ).longValue() : v instanceof Boolean ? ( (Boolean) v ? 1 : 0 ) : def; }
	public long toLong( Object v, long def ) { return asLong( v, def ); }
	/**
	 * The cast keeps the low 32 bits: 4294967297 (2^32 + 1) becomes 1.
	 */
	public int asInt( Object v, int def ) { return (int) asLong( v, def ); }
	public int toInt( Object v, int def ) { return asInt( v, def ); }
	public boolean asBoolean( Object v, boolean def ) { return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ( (Number) v ).longValue() != 0 : def; }
	public boolean toBoolean( Object v, boolean def ) { return asBoolean( v, def ); }
	public String textOf( Object v, String def ) { return v instanceof String ? (String) v : def; }
	public String stringOf( Object v, String def ) { return textOf( v, def ); }
	/**
	 * A value that is not a Hashtable gives a new empty table, and that table is not stored in the
	 * record.
	 */
	public Hashtable toTable( Object v ) { return v instanceof Hashtable ? (Hashtable) v : new Hashtable(); }
	public Hashtable mapOf( Object v ) { return toTable( v ); }

	/**
	 * The key and slot collections are copied, but Hashtable and nested-record values are shared
	 * with the other record.
	 */
	public void copyFrom( RecordBase other )
	{
		key.clear();
		key.addAll( other.key );
		slots.clear();
		slots.putAll( other.slots );
		flags = other.flags;
	}

	/** Takes the record from another record, or from its bytes. */
	public void load( Object value ) throws EngineCheckedException
	{
		// Any other value, null included, leaves the record unchanged.
		if( value instanceof RecordBase )
			copyFrom( (RecordBase) value );
		else if( value instanceof byte[] )
			read( (byte[]) value );
	}

	public byte[] getPayload() throws EngineCheckedException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );
			for( Map.Entry<Integer, Object> slot : slots.entrySet() )
			{
				// writeByte keeps the low 8 bits of the index and read takes it back unsigned, so
				// indexes round-trip only in 0..255.
				out.writeByte( slot.getKey() );
				writeValue( out, slot.getValue() );
			}
			return bytes.toByteArray();
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( e );
		}
	}

	private static void writeValue( DataOutputStream out, Object v ) throws IOException
	{
		// Boolean is tested before Number; the kind bytes are 0 long, 1 boolean, 2 string, 3 table
		// and 4 nested record, the codes read switches on.
		if( v instanceof Boolean )
		{
			out.writeByte( 1 );
			out.writeBoolean( (Boolean) v );
		}
		else if( v instanceof Number )
		{
			out.writeByte( 0 );
			// Every Number goes in as its longValue, so a Double loses its fraction and read gives
			// back a Long.
			out.writeLong( ( (Number) v ).longValue() );
		}
		else if( v instanceof String )
		{
			out.writeByte( 2 );
			out.writeUTF( (String) v );
		}
		else if( v instanceof Hashtable )
		{
			out.writeByte( 3 );
			out.writeInt( ( (Hashtable<?, ?>) v ).size() );
			for( Map.Entry<?, ?> e : ( (Hashtable<?, ?>) v ).entrySet() )
			{
				// Keys and values are written as text, so read gives back a Hashtable of Strings.
				out.writeUTF( String.valueOf( e.getKey() ) );
				out.writeUTF( String.valueOf( e.getValue() ) );
			}
		}
		else if( v instanceof RecordBase )
		{
			byte[] b = ( (RecordBase) v ).toBytes();
			out.writeByte( 4 );
			// A nested record gets a 4-byte length, so it is not bound by the one-byte short
			// length.
			out.writeInt( b.length );
			out.write( b );
		}
		else
			throw new EngineCheckedException( 101, "A record cannot hold " + v.getClass().getName() + "." );
	}

	public byte[] toBytes() throws EngineCheckedException
	{
		byte[] payload = getPayload();
		// Without flag 0x10 the payload length takes one byte, so a longer payload is refused here
		// rather than cut.
		if( ( flags & 0x10 ) == 0 && payload.length > 255 )
			throw new EngineCheckedException( 101, "The record payload is too long for a short length." );
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try( DataOutputStream out = new DataOutputStream( bytes ) )
		{
			out.writeByte( flags );
			out.writeByte( key.size() );
			for( Object k : key )
				out.writeLong( asLong( k, 0 ) );
			if( ( flags & 0x10 ) != 0 )
				out.writeInt( payload.length );
			else
				out.writeByte( payload.length );
			// E.g. flags 0, key [7] and one long in slot 1 give 1 + 1 + 8 + 1 + 10 = 21 bytes; the
			// payload is index, kind and 8 value bytes.
			out.write( payload );
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( e );
		}
		return bytes.toByteArray();
	}

	/** Reads the record from the bytes toBytes gives. */
	public void read( byte[] data ) throws EngineCheckedException
	{
		try( DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) ) )
		{
			// Flags and key are replaced before the length check, so a failed read leaves them
			// changed, and a failure among the slots also leaves the slots parsed so far.
			flags = in.readUnsignedByte();
			key.clear();
			for( int n = in.readUnsignedByte(); n > 0; n-- )
				key.add( in.readLong() );
			int length = ( flags & 0x10 ) != 0 ? in.readInt() : in.readUnsignedByte();
			// available() on a byte array stream counts the bytes left, so the declared length
			// must match the rest exactly.
			if( length != in.available() )
				throw new EngineCheckedException( 101, "The record length " + length + " does not match its " + in.available() + " payload bytes." );
			slots.clear();
			while( in.available() > 0 )
			{
				int index = in.readUnsignedByte(), kind = in.readUnsignedByte();
				Object v;
				if( kind == 0 )
					v = in.readLong();
				else if( kind == 1 )
					v = in.readBoolean();
				else if( kind == 2 )
					v = in.readUTF();
				else if( kind == 3 )
				{
					Hashtable<String, String> t = new Hashtable<>();
					for( int n = in.readInt(); n > 0; n-- )
						t.put( in.readUTF(), in.readUTF() );
					v = t;
				}
				else if( kind == 4 )
				{
					// A nested record always comes back as a StyleRecord, whatever class wrote it.
					RecordBase r = new StyleRecord();
					r.read( in.readNBytes( in.readInt() ) );
					v = r;
				}
				else
					throw new EngineCheckedException( 101, "Unknown record value kind " + kind + "." );
				slots.put( index, v );
			}
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( 101, "Truncated record: " + e.getMessage() );
		}
	}
}
