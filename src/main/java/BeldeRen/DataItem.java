package BeldeRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A row that also takes columns as a column list (name to index) with its values, applied when the row is committed. */
public class DataItem extends DeviceClient {
   private final Map<String, Integer> columns = new LinkedHashMap<>();
   private final List<String> values = new ArrayList<>();

   public Map<String, Integer> getColumns() {
      return columns;
   }

   public List<String> getValues() {
      return values;
   }

   public void copyFrom(ApiClient from) {
      applyOptions(from);
   }

   /** Sets each listed column's value on the row. */
   void applyColumns() {
      columns.forEach((name, i) -> set(name, i < values.size() ? values.get(i) : null));
   }
}
