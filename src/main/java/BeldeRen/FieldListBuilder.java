/*
 * Builds the COM_FIELD_LIST answer for one table. The setters supply the schema, the table and a
 * column lookup. build then asks the lookup for the table's columns and maps each one to a
 * ColumnDefinition. setColumns must be called before build.
 */
package BeldeRen;

import java.util.function.Function;

/** Builds the field list of a table of a database. */
final class FieldListBuilder {
   private final SessionState state;
   private String schema;
   private String table;
   private Function<String, ColumnInfo[]> columns;

   public FieldListBuilder(SessionState state) {
      this.state = state;
   }

   public void setSchema(String schema) {
      this.schema = schema;
   }

   public void setTable(String table) {
      this.table = table;
   }

   public void setColumns(Function<String, ColumnInfo[]> columns) {
      this.columns = columns;
   }

   public Object build() {
      ColumnInfo[] found = columns.apply(table);
      // A null from the lookup gives an empty list instead of failing.
      ColumnDefinition[] result = new ColumnDefinition[found == null ? 0 : found.length];
      for (int i = 0; i < result.length; i++) {
         ColumnDefinition c = ColumnMapper.map(found[i]);
         // The mapped column keeps its name, original name, type, length, flags and scale; the
         // schema and the table come from the builder, and the table is passed twice.
         result[i] = new ColumnDefinition(schema, table, table, c.getName(), c.orgName, c.type, c.length, c.flags, c.getScale());
      }
      return new FieldList(result);
   }
}
