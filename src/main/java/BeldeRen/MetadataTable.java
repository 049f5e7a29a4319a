/*
 * Each table is defined by one entry of COLUMNS. getColumns types the columns by name, and getRows
 * builds the rows, either from the connection property metadata or by walking the schema's
 * scripts, where a script with an EXECUTE operation is a procedure and any other one is a table.
 * Both methods read the naming options afresh from the executor's connection on each call.
 */
package BeldeRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A metadata table: sys_tables, sys_tablecolumns, sys_procedures, sys_procedureparameters or sys_connection_props.
 * Its rows are computed from the executor's connection: its schema scripts and the connection property table.
 */
public class MetadataTable {
   /**
    * The first string of each entry is the table name; the rest are its column names in output
    * order, which the row arrays in getRows follow position by position.
    */
   static final String[][] COLUMNS = {
      {"sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description", "IsUpdateable"},
      {"sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "Length", "IsKey", "IsReadOnly", "Description"},
      {"sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description"},
      {"sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction", "DataTypeName", "IsRequired", "Description"},
      {"sys_connection_props", "Name", "ShortDescription", "Type", "Default", "Values", "Value", "Required", "Category", "IsSensitive", "Description"}};
   public final String name;
   private final String[] columns;

   MetadataTable(String[] definition) {
      this.name = definition[0];
      this.columns = java.util.Arrays.copyOfRange(definition, 1, definition.length);
   }

   /** The naming options of the executor's connection (the table itself is shared by all connections). */
   private static MetadataOptions options(XeroMetadataExecutor executor) {
      MetadataOptions options = new MetadataOptions();
      DriverConnection connection = (DriverConnection) executor.getConnection();
      options.namingStyle = AuthProvider.getNamingStyle(connection);
      options.upperCaseIdentifiers = connection.getBoolean("UpperCaseIdentifiers", false);
      return options;
   }

   /** sys_connection_props is also known as sys_connectionprops. */
   public String[] getAliases() {
      return name.equals("sys_connection_props") ? new String[] {"sys_connectionprops"} : null;
   }

   public ColumnInfo[] getColumns(XeroMetadataExecutor executor) {
      MetadataOptions options = options(executor);
      ColumnInfo[] info = new ColumnInfo[columns.length];
      for (int i = 0; i < info.length; i++) {
         // Types are chosen by column name: names starting with Is, and Required, are boolean;
         // Length and Direction are integer; all others are varchar. For example, IsKey gives
         // BOOLEAN and TableName gives VARCHAR.
         int type = columns[i].startsWith("Is") || columns[i].equals("Required") ? Types.BOOLEAN : columns[i].equals("Length") || columns[i].equals("Direction") ? Types.INTEGER : Types.VARCHAR;
         info[i] = new ColumnInfo(i, null, null, name, null, options.name(columns[i]), options.name(columns[i]), type, 0, 2000, 0, 0, false, false, true, true, false, false, false, null, null, new ArrayList<>());
      }
      return info;
   }

   public List<Object[]> getRows(XeroMetadataExecutor executor, ParameterList parameters, CompositeExpression select, ExecutionContext context) throws Exception {
      XeroConnection connection = (XeroConnection) executor.getConnection();
      String schema = connection.getProperty("Schema");
      MetadataOptions options = options(executor);
      List<Object[]> rows = new ArrayList<>();
      if (name.equals("sys_connection_props")) {
         String[] p = XeroConnectionProperties3.INSTANCE.getPropertyMetadata();
         // The property metadata is a flat array of 19 strings per property, and a trailing
         // partial group is skipped; for example, 38 strings yield two rows, at i = 0 and i = 19.
         for (int i = 0; i + 18 < p.length; i += 19) {
            String value = connection.getProperty(p[i]);
            // A property is sensitive when its string at offset 9 is not empty.
            boolean sensitive = !p[i + 9].isEmpty();
            // A sensitive property that has a value is masked, and one without a value shows its
            // null or empty value. Offset 4 fills Values, offset 6 becomes the Required boolean,
            // and offset 5 is placed last, as Description.
            rows.add(new Object[] {p[i], p[i + 1], p[i + 2], p[i + 3], p[i + 4], sensitive && !Strings.isNullOrEmpty(value) ? "********" : value,
                  Boolean.valueOf(p[i + 6]), p[i + 7], sensitive, p[i + 5]});
         }
         // The property table needs no scripts, so it returns before the schema walk.
         return rows;
      }
      // One pass over the schema's script names serves the four other tables; each branch keeps
      // only the scripts of its own kind.
      for (String table : SchemaScript.list(connection.getProperty("Location"), schema).keySet()) {
         SchemaScript script = connection.script(table);
         // A script that offers an EXECUTE operation is a procedure; any other script is a table
         // or view.
         boolean procedure = script.ops.containsKey("EXECUTE");
         // Only the displayed name is adjusted; the script and definition lookups use the raw
         // name.
         String table1 = options.name(table);
         if (name.equals("sys_tables") && !procedure) {
            Attributes a = XeroTableDefinitions.getAttributes(schema, table);
            // The type defaults to TABLE; IsUpdateable comes from the script's other:isUpdateable
            // flag, or else it is true unless the type is VIEW.
            rows.add(new Object[] {"Xero", schema, table1, Strings.coalesce(a.get("type"), "TABLE"), script.info.get("desc"),
                  Strings.toBoolean(script.info.get("other:isUpdateable"), !"VIEW".equals(a.get("type")))});
         } else if (name.equals("sys_tablecolumns") && !procedure) {
            for (ColumnInfo c : connection.getColumns(null, schema, table)) {
               // Data types are reduced by typeName; for example, a DECIMAL column is listed as
               // decimal.
               rows.add(new Object[] {"Xero", schema, table1, options.name(c.getName()), typeName(c.getSqlType()), c.getSize(), c.isPrimaryKey(), c.isReadOnly(), c.getDescription()});
            }
         } else if (name.equals("sys_procedures") && procedure) {
            rows.add(new Object[] {"Xero", schema, table1, script.info.get("desc")});
         } else if (name.equals("sys_procedureparameters") && procedure) {
            for (Map<String, String> in : script.inputs) {
               // Inputs are listed with direction 1 and outputs with direction 4; a parameter
               // without xs:type is listed as string, and outputs are never marked required.
               rows.add(new Object[] {"Xero", schema, table1, options.name(in.get("name")), 1, Strings.coalesce(in.get("xs:type"), "string"), Strings.toBoolean(in.get("required"), false), in.get("desc")});
            }
            for (Map<String, String> out : script.outputs) {
               rows.add(new Object[] {"Xero", schema, table1, options.name(out.get("name")), 4, Strings.coalesce(out.get("xs:type"), "string"), false, out.get("desc")});
            }
         }
      }
      return rows;
   }

   /**
    * Types not listed here, such as INTEGER, fall back to varchar.
    */
   private static String typeName(int sqlType) {
      switch (sqlType) {
         case Types.TIMESTAMP: return "datetime";
         case Types.DATE: return "date";
         case Types.DECIMAL: return "decimal";
         case Types.BOOLEAN: return "bool";
         case Types.BIGINT: return "long";
         default: return "varchar";
      }
   }
}
