package BeldeRen;

import java.util.Map;

/** The table-level attributes of a table, read by name. */
public class Attributes extends TableDefinition {
   public Attributes(Map<String, String> attributes) {
      super(attributes);
   }

   public String get(String name) throws CommandException {
      return getAttribute(name);
   }
}
