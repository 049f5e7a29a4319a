/*
 * Archive entry whose clone builds a new ArchiveEntry and copies each setting through its setter;
 * extra data goes through Strings.copy, while every other value is set exactly as its getter
 * returns it.
 */
package BeldeRen;

public class ArchiveEntry extends EntrySettings {
	
	@Override
	public Object clone() throws  CloneNotSupportedException{
		ArchiveEntry e = new ArchiveEntry();
		e.setName(getName());
		e.setSize(getSize());
		e.setModifiedTime(getModifiedTime());
		e.setComment(getComment());
		e.setCompressedSize(getCompressedSize());
		e.setPath(getPath());
		e.setCrc(getCrc());
		e.setAttributes(getAttributes());
		e.setExtraData(Strings.copy(getExtraData()));
		e.setDirectory(isDirectory());
		e.setMethod(getMethod());
		e.setEncryption(getEncryption());
		e.setOffset(getOffset());
		e.setLevel(getLevel());	
		e.setPassword(getPassword());
		e.setData(getData());
		e.setEncoding(getEncoding());
		
		return e;
	}	
}
