package BeldeRen;

import java.util.Vector;

/**
 * Holds a label and a list of byte chunks that can be read from and written to a buffer.
 */
class NamedByteChunks {
    /**
     * Label
     */
    public String label = "";
    /**
     * Byte chunks.
     */
    public Vector<byte[]> chunks = new Vector<byte[]>();

    /**
     * Initializes named chunks from a read buffer
     */
    public void readFrom(ReadBuffer rbuf) {
        // Appends to chunks without clearing them, so reading twice accumulates chunks; the label
        // is replaced.
        rbuf.beginStruct();
        label = rbuf.readString();
        // Chunks are read until the array has no more entries; an empty array leaves chunks
        // unchanged.
        rbuf.beginArray(); // Read chunk structure
        while (rbuf.hasNext()) {
            byte[] buffer = rbuf.readBytes();
            chunks.add(buffer); // Add the buffer
        }
        rbuf.endArray();
        rbuf.endStruct();
    }

    /**
     * Marshalls named chunks to a write buffer
     */
    public void writeTo(WriteBuffer wbuf) {
        // The layout must mirror readFrom: a struct holding the label, then an array of byte
        // chunks.
        wbuf.beginStruct();
        wbuf.writeString(label); // Write label
        wbuf.beginArray(); // Write chunk buffer

        for (int i = 0; i < chunks.size(); i++)
            wbuf.writeBytes(chunks.get(i));

        wbuf.endArray();
        wbuf.endStruct();
    }

    /**
     * stringified name
     */
    @Override
    public String toString() {
        return label;
    }
}
