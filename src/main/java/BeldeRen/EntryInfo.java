package BeldeRen;

/** One central-directory record of a zip archive, as ArchiveReader reads it. */
public class EntryInfo
{
	String rawName;
	long uncompressedSize, compressedSize, crc, modifiedTime, localOffset;
	int attributes, compressionMethod, flags, diskStart, dosTime;

	public String getRawName() { return rawName; }
	public long getUncompressedSize() { return uncompressedSize; }
	public long getCompressedSize() { return compressedSize; }
	public long getCrc() { return crc; }
	public long getModifiedTime() { return modifiedTime; }
	/** MS-DOS attributes; 0x10 marks a directory (also set for a name ending in '/'). */
	public int getAttributes() { return attributes; }
	public int getCompressionMethod() { return compressionMethod; }
	public boolean isEncrypted() { return ( flags & 1 ) != 0; }
	public boolean hasDiskStart() { return diskStart != 0; }
	public int getDiskStart() { return diskStart; }
}
