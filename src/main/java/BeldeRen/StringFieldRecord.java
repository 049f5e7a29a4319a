/*
 * A record with type id 29 and flags 192. Its title is text-encoded in field 0 and defaults to
 * null, and its owner is string-encoded in field 1 and defaults to "". Field 2 holds an attribute
 * map, and flag bits 1 and 2 are read as enabled and hidden.
 */
package BeldeRen;

import java.util.Hashtable;

class StringFieldRecord extends RecordBase {
    public StringFieldRecord()
    {        
        setType(typeId(29L));
        setFlags(192);
    }

    public StringFieldRecord(String title, String owner)
    {
        setType(typeId(29L));
        setFlags(192);
        setTitle(title);
        setOwner(owner);
    }

    public String getTitle()
    {
        return textOf(field(0), null);
    }

    public String getOwner()
    {
        return stringOf(field(1), "");
    }

    public Hashtable getAttributes()
    {
        return mapOf(field(2));
    }

    public boolean isEnabled()
    {
        return hasFlag(1);
    }

    public boolean isHidden()
    {
        return hasFlag(2);
    }

    public void setTitle(String newTitle)
    {
        setField(encodeText(newTitle), 0);
    }

    public void setOwner(String newOwner)
    {
        setField(encodeString(newOwner), 1);
    }

    /**
     * Returns null for a null or empty source. Otherwise it makes a new record with the fixed type
     * and flags, then copies the source into it.
     */
    public static StringFieldRecord wrap(RecordBase sourceRecord)
    {
        if (sourceRecord == null || sourceRecord.isEmpty())
        {            
            return null;
        }

        StringFieldRecord wrapRecord = new StringFieldRecord();
        wrapRecord.copyFrom(sourceRecord);

        return wrapRecord;
    }
}
