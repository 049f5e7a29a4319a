package BeldeRen;

import java.util.TreeMap;

/** The table-level attributes of a table or view (desc, other:sliceColumn, ...), names without case. */
public class Attributes extends TreeMap<String, String> {
   public Attributes() {
      super(String.CASE_INSENSITIVE_ORDER);
   }
}
