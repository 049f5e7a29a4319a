package BeldeRen;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/** A connection's temporary tables (#name) and the result table a bulk write fills. */
public class TempTables {
   static final class Table {
      final List<ColumnInfo> columns = new ArrayList<>();
      final List<Vector<String>> rows = new ArrayList<>();
   }

   private final TreeMap<String, Table> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final Table result = new Table();

   /** A temporary table by name; LastResultInfo#TEMP is the result table of the last bulk write. */
   public Table table(String name) {
      return name.equalsIgnoreCase("LastResultInfo#TEMP") ? result : tables.computeIfAbsent(name, n -> new Table());
   }

   public RowReader openReader(TableReference ref) throws CommandException {
      Table t = ref.getTableName().equalsIgnoreCase("LastResultInfo#TEMP") ? result : tables.get(ref.getTableName());
      if (t == null) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "Unknown temporary table " + ref.getTableName() + "."));
      }
      return new RowReader(t.columns, t.rows);
   }

   public List<ColumnInfo> getColumns() {
      return new ArrayList<>(result.columns);
   }

   public RowWriter getWriter() {
      return new RowWriter(result);
   }
}
