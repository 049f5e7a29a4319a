/*
 * Holds one message made of a list of entries, a byte payload and an optional trailer, and reads
 * or writes it through a framed buffer. Reading and writing use the same order: entries, then
 * payload, then trailer.
 */
package BeldeRen;

import java.util.Vector;

class MessageBuilder {

    public Vector<MessageEntry>     entries        = new Vector<MessageEntry>();
    public byte[]                   payload        = BaseComponent.EMPTY_PAYLOAD;
    public byte[]                   trailer        = null;

    /**
     * Read data from buffer.
     *
     * @param buffer
     */
    public void readFrom(ReadBuffer buffer) {
        // Without an explicit type, both reading and writing use 0x30, so the two sides match.
        readFrom(buffer, 0x30);
    }

    public void readFrom(ReadBuffer buffer, int messageType) {
        buffer.beginRead(messageType);

        MessageEntry.readAll(buffer, entries);
        payload = buffer.readBytes();

        // Optional trailer.
        if (buffer.hasMore() == true) {
            // If nothing follows the payload, trailer keeps its earlier value, which is null on a
            // new instance.
            trailer = buffer.readOptionalBytes();
        }
        buffer.endRead();
    }

    /**
     * Write data to output buffer.
     *
     * @param out
     */
    public void writeTo(WriteBuffer out) {
        writeTo(out, 0x30);
    }

    public void writeTo(WriteBuffer out, int messageType) {
        out.beginWrite(messageType);

        MessageEntry.writeAll(entries, out);

        out.writeBytes(payload);

        // Optional trailer.
        if (trailer != null) {
            // A null trailer is not written at all, so a reader sees no further data after the
            // payload.
            out.writeOptionalBytes(trailer);
        }
        out.endWrite();
    }

    public void addEntries(Vector<ListItem> list) {
        MessageEntry entriesNode = new MessageEntry();
        entriesNode.node = new EntryList();
        // The given Vector itself is stored, so later changes to it appear in the written message.
        entriesNode.node.items = list;
        this.entries.add(entriesNode);
    }
}
