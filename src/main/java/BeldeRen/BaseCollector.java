package BeldeRen;

import java.util.Vector;

/**
 * The base of a collector: entries of type C that the subclass makes, kept with their keys and types in the
 * subclass's vectors, and the update and insert notices it passes on. A is the collected item type, B the key type.
 */
abstract class BaseCollector<A, B, C> {
   protected final Object owner;
   protected final Object context;
   protected final int kind;

   protected BaseCollector(Object owner, Object context, int kind) {
      this.owner = owner;
      this.context = context;
      this.kind = kind;
   }

   protected abstract C createEntry();
   protected abstract Vector getEntries();
   protected abstract Vector getKeys();
   protected abstract Vector getTypes();
   public abstract void notifyUpdate(int code, int value, boolean[] flags);
   public abstract void notifyInsert(int code, String name, String value, long size, String path, String label, String detail);
}
