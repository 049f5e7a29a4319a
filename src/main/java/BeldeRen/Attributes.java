package BeldeRen;

import java.util.TreeMap;

/** The table-level attributes of a table or view (desc, other:sliceColumn, ...), names without case. */
public class Attributes extends TreeMap<String, String> {
   public Attributes() {
      super(String.CASE_INSENSITIVE_ORDER);
   }

   /** An attribute by name, read as a lookup that may fail (SliceTableProvider catches CommandException around it). */
   public String get(String name) throws CommandException {
      return super.get(name);
   }
}
