package BeldeRen;

import java.util.Vector;

/** One SEQUENCE of list items at the head of a MessageBuilder. */
class MessageEntry {
   public EntryList node;

   /** Reads the SEQUENCEs that come before the payload. */
   public static void readAll(ReadBuffer buffer, Vector<MessageEntry> entries) {
      while (buffer.hasMore() && buffer.peekTag() == 0x30) {
         MessageEntry entry = new MessageEntry();
         entry.node = new EntryList();
         buffer.beginSequence();
         while (buffer.hasMore()) {
            entry.node.items.add(new ListItem(buffer.readElement()));
         }
         buffer.endSequence();
         entries.add(entry);
      }
   }

   public static void writeAll(Vector<MessageEntry> entries, WriteBuffer out) {
      for (MessageEntry entry : entries) {
         out.beginSequence(0x30);
         for (ListItem item : entry.node.items) {
            out.writeElement(item.encoded);
         }
         out.endSequence();
      }
   }
}
