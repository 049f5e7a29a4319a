package BeldeRen;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The items (rows) a JSON parser is filling: open items nest by path; an ended item with values waits as a row until
 * nextRow takes it. Values are named by their path below the item, with '/' written as '_'.
 */
public class ItemPathStack {
   public static final int MODE_A = 0;
   public static final int MODE_B = 1;
   public static final int MODE_C = 2;
   public static final int MODE_D = 3;
   public static final int MODE_E = 4;

   private static final class Item {
      final String path;
      final LinkedHashMap<String, String> values = new LinkedHashMap<>();
      final LinkedHashMap<String, String> columns = new LinkedHashMap<>();

      Item(String path) {
         this.path = path;
      }
   }

   private final ArrayDeque<Item> open = new ArrayDeque<>();
   private final ArrayDeque<Item> pending = new ArrayDeque<>();
   private Item last = new Item("");

   public void reset() {
      open.clear();
      pending.clear();
      last = new Item("");
   }

   public boolean hasOpenItem() {
      return !open.isEmpty();
   }

   public String currentPath() {
      return open.isEmpty() ? "" : open.peek().path;
   }

   public void beginItem(String path) {
      open.push(new Item(path));
   }

   /** A mapped value: its column name is given. */
   public void addColumn(String path, String column, String value) {
      if (!open.isEmpty()) {
         open.peek().columns.put(column, value);
      }
   }

   /** An unmapped value: named by its path below the item; repeated values are joined with ','. */
   public void addValue(String path, String value) {
      if (open.isEmpty()) {
         return;
      }
      Item item = open.peek();
      String name = path.length() > item.path.length() ? path.substring(item.path.length() + 1) : path.substring(path.lastIndexOf('/') + 1);
      name = name.replace('/', '_');
      String old = item.values.get(name);
      item.values.put(name, old == null || value == null ? value : old + "," + value);
   }

   public void endItem() {
      if (!open.isEmpty()) {
         Item item = open.pop();
         if (!item.values.isEmpty() || !item.columns.isEmpty()) {
            pending.add(item);
         }
      }
   }

   public void completeItem() {
      endItem();
   }

   public boolean hasPendingItems() {
      return !pending.isEmpty();
   }

   /** Takes the next finished row and returns its unmapped values. */
   public Map<String, String> nextRow() {
      last = pending.isEmpty() ? new Item("") : pending.poll();
      return last.values;
   }

   /** The mapped columns of the row nextRow took. */
   public Map<String, String> columnNames() {
      return last.columns;
   }
}
