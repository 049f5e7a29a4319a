package BeldeRen;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The engine's slice support. A sliced table is read once per value of a parent table's column: the provider runs the
 * parent query, then the statement again for each value with "column = value" added to its WHERE, and joins the rows.
 * Subclasses tell which tables are sliced and how (getSliceInfos), seeing the statement's "column = constant" conditions.
 */
public abstract class BaseSliceProvider {
   /** The tables this thread is slicing: their own reads inside the slicing (a table sliced over itself) are not sliced again. */
   private static final ThreadLocal<Set<String>> SLICING = ThreadLocal.withInitial(() -> new TreeSet<>(String.CASE_INSENSITIVE_ORDER));
   /** The "column = constant" conditions of the statement's WHERE (ANDed), by column name without case. */
   protected final Conditions params = new Conditions();
   protected final ProviderContext context;

   protected BaseSliceProvider(ConfigSource settings, ProviderContext context) {
      this.context = context;
      collect(context.statement.getWhere());
   }

   public abstract ArrayList<SliceInfo> getSliceInfos(String table, String driver) throws CommandException;

   /** The statement's rows gathered over the parent values; null when the statement's table is not sliced. */
   public QueryResult execute() throws Exception {
      Container statement = context.statement;
      String table = statement.getTableName();
      ArrayList<SliceInfo> infos = statement instanceof CompositeExpression && !SLICING.get().contains(table) ? getSliceInfos(table, "Xero") : new ArrayList<>();
      if (infos.isEmpty()) {
         return null;
      }
      SliceInfo slice = infos.get(0);
      SLICING.get().add(table);
      try {
         return AbstractTracer.slicing(context.connection.getTracer(), () -> slices(statement, slice));
      } finally {
         SLICING.get().remove(table);
      }
   }

   private QueryResult slices(Container statement, SliceInfo slice) throws Exception {
      QueryResult parent = context.connection.getQueryEngine().prepare(context.connection, QueryPlanner.REWRITE,
            "SELECT " + slice.parentField + " FROM " + slice.parentTable + " " + Strings.coalesce(slice.whereClause, "")).execute(context.parameters);
      LinkedHashSet<Object> values = new LinkedHashSet<>();
      while (parent.next()) {
         if (parent.getValue(0) != null) {
            values.add(parent.getValue(0));
         }
      }
      parent.close();
      Predicate where = statement.getWhere();
      ColumnInfo[] columns = null;
      List<Object[]> rows = new ArrayList<>();
      int n = 0;
      try {
         for (Object value : values) {
            Predicate equal = new ComparisonPredicate(new ColumnReference(null, slice.column), ComparisonOperator.EQUAL, new Constants(EvalResult.of(value.toString())));
            statement.setWhere(where == null ? equal : new BinaryExpression(equal, LogicalOperator.And, where));
            QueryResult r = AbstractTracer.slice(context.connection.getTracer(), new Operation(statement, context.parameters), ++n, () -> context.connection.execute(statement, context.parameters));
            columns = r.getColumns();
            while (r.next()) {
               Object[] row = new Object[columns.length];
               for (int i = 0; i < row.length; i++) {
                  row[i] = r.getValue(i);
               }
               rows.add(row);
            }
            r.close();
         }
      } finally {
         statement.setWhere(where);
      }
      return new ListResult(columns != null ? columns : context.connection.getColumns(null, null, statement.getTableName()), rows);
   }

   private void collect(Expression e) {
      if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == LogicalOperator.And) {
         collect(((BinaryExpression) e).getLeft());
         collect(((BinaryExpression) e).getRight());
      } else if (e instanceof ComparisonPredicate && ((ComparisonPredicate) e).getOperator() == ComparisonOperator.EQUAL
            && ((ComparisonPredicate) e).getLeft() instanceof ColumnExpression && ((ComparisonPredicate) e).getRight().isConstant()) {
         params.put(((ColumnExpression) ((ComparisonPredicate) e).getLeft()).getColumnName(), new Condition(((ComparisonPredicate) e).getRight().evaluate().asString(null)));
      }
   }

   /** How a table is sliced: its column, the parent table and the parent's column holding the values, and the parent query's WHERE. */
   public static class SliceInfo {
      public final String column, parentTable, parentField;
      public String whereClause;

      public SliceInfo(String column, String parentTable, String parentField) {
         this.column = column;
         this.parentTable = parentTable;
         this.parentField = parentField;
      }
   }

   public static class Conditions extends TreeMap<String, Condition> {
      public Conditions() {
         super(String.CASE_INSENSITIVE_ORDER);
      }

      public boolean contains(String column) {
         return containsKey(column);
      }
   }

   public static class Condition {
      private final String value;

      public Condition(String value) {
         this.value = value;
      }

      public String getValue() {
         return value;
      }
   }
}
