package BeldeRen;

import java.util.Map;

/** The table-level attributes of a table's schema script (title, desc, other:sliceColumn, ...). */
public class TableDefinition {
   private final Map<String, String> attributes;

   public TableDefinition(Map<String, String> attributes) {
      this.attributes = attributes;
   }

   public String getAttribute(String name) {
      return attributes.get(name);
   }
}
