package BeldeRen;

import java.util.Hashtable;

class TaggedValueReader extends RecordBase {

    /**
     * Slot numbers match the put methods: 2 is putLong, 3 putInt, 4 putLongTagged.
     */
    public long readUint32() {
        return toLong(getValue(2), 4294967295L);
    }

    public int readUint16() {
        return toInt(getValue(3), 65535);
    }

    public long readUint64() {
        return toLong(getValue(4), 0L);
    }

    public Hashtable readTable() {
        return toTable(getValue(9));
    }

    public void putString(String value) {
        setValue(fromString(value), 0);
    }

    public void putStringTagged(String value) {
        setValue(fromString(value), 1);
    }

    public void putLong(long value) {
        setValue(fromLong(value), 2);
    }

    public void putInt(int value) {
        setValue(fromInt(value), 3);
    }

    public void putLongTagged(long value) {
        setValue(fromLong(value), 4);
    }

    public TaggedValueReader() {
        super();
        // Slot 4 starts with generateLong(16L), so readUint64 returns that value until
        // putLongTagged replaces it.
        putLongTagged(generateLong(16L));
        setType(192);
    }
}
