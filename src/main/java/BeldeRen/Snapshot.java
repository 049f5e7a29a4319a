package BeldeRen;

class Snapshot
{
	public int version = 0;
	public Header header = new Header();
	public Payload payload = new Payload(49);
	
	public Snapshot()
	{
	}

	/**
	 * Reads version, header and payload in that order inside one record. The order must match the
	 * stored layout.
	 */
	public void readFrom(ReadBuffer buffer)
	{
		buffer.beginRecord();
		version = buffer.readInt();
		header.readFrom(buffer);
		payload.readFrom(buffer);
		buffer.endRecord();
	}

} // End of Snapshot class
