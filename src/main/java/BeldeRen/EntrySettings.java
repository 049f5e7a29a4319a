/*
 * Holds one archive entry's settings as a mutable bean that callers fill and read through plain
 * accessors with no checks. Several accessor pairs are aliases over one shared field, so a write
 * through either name is seen by both. Encryption is kept as an int: setEncrypted maps true and
 * false to 1 and 0, and isEncrypted reads any nonzero value as true. getFileHash derives display
 * text from the stored crc.
 */
package BeldeRen;

import java.io.OutputStream;

/**
 * One archive entry's settings. The archive reader's words and the entry's own share fields:
 * name = compressed name, path = decompressed name, size = uncompressed size, method = compression method,
 * level = compression level, encryption != 0 = encrypted.
 */
public class EntrySettings implements Cloneable
{
	/**
	 * The string fields start as empty text rather than null, so a getter returns "" until a
	 * setter runs, though a setter may still store null.
	 */
	private String name = "", path = "", comment = "", password = "", encoding = "";
	private long size, compressedSize, crc, modifiedTime, offset;
	private int attributes, method, encryption, level, diskStart;
	private boolean directory, generateUniqueKeys, fromArchive;
	/**
	 * The arrays and the stream start null; each getter returns the stored reference itself, so a
	 * caller who changes a returned array changes this entry's data.
	 */
	private byte[] extraData, data, salt;
	private OutputStream outputStream;

	public String getName() { return name; }
	public void setName( String v ) { name = v; }
	public String getCompressedName() { return name; }
	public void setCompressedName( String v ) { name = v; }
	public String getPath() { return path; }
	public void setPath( String v ) { path = v; }
	public String getDecompressedName() { return path; }
	public void setDecompressedName( String v ) { path = v; }
	public String getComment() { return comment; }
	public void setComment( String v ) { comment = v; }
	public String getPassword() { return password; }
	public void setPassword( String v ) { password = v; }
	public String getEncoding() { return encoding; }
	public void setEncoding( String v ) { encoding = v; }
	public long getSize() { return size; }
	public void setSize( long v ) { size = v; }
	public void setUncompressedSize( long v ) { size = v; }
	public long getCompressedSize() { return compressedSize; }
	public void setCompressedSize( long v ) { compressedSize = v; }
	public long getCrc() { return crc; }
	public void setCrc( long v ) { crc = v; }
	public long getModifiedTime() { return modifiedTime; }
	public void setModifiedTime( long v ) { modifiedTime = v; }
	public long getOffset() { return offset; }
	public void setOffset( long v ) { offset = v; }
	public int getAttributes() { return attributes; }
	public void setAttributes( int v ) { attributes = v; }
	public int getMethod() { return method; }
	public void setMethod( int v ) { method = v; }
	public void setCompressionMethod( int v ) { method = v; }
	public int getEncryption() { return encryption; }
	public void setEncryption( int v ) { encryption = v; }
	public boolean isEncrypted() { return encryption != 0; }
	/**
	 * True stores 1, so a different nonzero code set earlier through setEncryption, say 3, is
	 * replaced by 1.
	 */
	public void setEncrypted( boolean v ) { encryption = v ? 1 : 0; }
	public int getLevel() { return level; }
	public void setLevel( int v ) { level = v; }
	public int getCompressionLevel() { return level; }
	public void setCompressionLevel( int v ) { level = v; }
	public int getDiskStart() { return diskStart; }
	public void setDiskStart( int v ) { diskStart = v; }
	public boolean isDirectory() { return directory; }
	public void setDirectory( boolean v ) { directory = v; }
	public void setGenerateUniqueKeys( boolean v ) { generateUniqueKeys = v; }
	public void setFromArchive( boolean v ) { fromArchive = v; }
	public byte[] getExtraData() { return extraData; }
	public void setExtraData( byte[] v ) { extraData = v; }
	public byte[] getData() { return data; }
	public void setData( byte[] v ) { data = v; }
	public byte[] getSalt() { return salt; }
	public void setSalt( byte[] v ) { salt = v; }
	public OutputStream getOutputStream() { return outputStream; }
	/** Extract this entry to the stream instead of to disk. */
	public void setOutputStream( OutputStream v ) { outputStream = v; }

	/** The entry's CRC-32 in hex, as the archive records it. */
	public String getFileHash()
	{
		// Pads to eight upper-case hex digits: a crc of 255 gives "000000FF", and 0xCAFEBABEL
		// gives "CAFEBABE".
		return String.format( "%08X", crc );
	}
}
