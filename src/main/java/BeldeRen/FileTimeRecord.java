/*
 * Typed view over a RecordBase: slot 0 holds attributes, slots 1 to 3 the creation, last write and
 * last access times, and slot 4 a start offset. Getters pass a fallback to asInt or asLong, and
 * setters write the converted long into their slot.
 */
package BeldeRen;

class FileTimeRecord extends RecordBase
{

	public int getAttributes()
	{
		return asInt( getValue( 0 ), 0 );
	}

	public long getCreationTime()
	{
		return asLong( getValue( 1 ), 0L );
	}

	public long getLastWriteTime()
	{
		return asLong( getValue( 2 ), 0L );
	}

	public long getLastAccessTime()
	{
		return asLong( getValue( 3 ), 0L );
	}

	public long getStartOffset()
	{
		// The fallback here is -1 rather than 0, so it can be told apart from a real offset of
		// zero.
		return asLong( getValue( 4 ), -1L );
	}

	public void setCreationTime( long i )
	{
		setValue( toValue( i ), 1 );
	}

	public void setLastWriteTime( long i )
	{
		setValue( toValue( i ), 2 );
	}

	public void setLastAccessTime( long i )
	{
		setValue( toValue( i ), 3 );
	}

	public void setStartOffset( long i )
	{
		setValue( toValue( i ), 4 );
	}

	public FileTimeRecord()
	{
		append( toFixedValue( 17L ) );
		setSize( 0x000000c0 );
	}

}
