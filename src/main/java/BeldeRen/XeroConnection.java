package BeldeRen;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A connection to Xero, opened from a connection string ("Name=Value;..."; names without case; values may be quoted).
 * Unset properties take their defaults from XeroConnectionProperties3. As the SQL engine's data provider it serves the
 * tables of its Schema: a SELECT on a table runs the GET op of the table's schema script (XeroRequest), page after page.
 */
public class XeroConnection implements Connection2, ConfigSource {
   private static final TreeMap<String, String> DEFAULTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final TreeMap<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final TreeMap<String, SchemaScript> scripts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final TempTables resultHolder = new TempTables();
   private AbstractTracer tracer;

   static {
      String[] table = XeroConnectionProperties3.INSTANCE.getPropertyMetadata();
      for (int i = 0; i + 3 < table.length; i += 19) {
         DEFAULTS.put(table[i], table[i + 3]);
      }
   }

   public XeroConnection(String connectionString) throws CommandException {
      String s = Strings.coalesce(connectionString, "");
      int i = 0;
      while (i < s.length()) {
         int eq = s.indexOf('=', i);
         if (eq < 0) {
            if (!s.substring(i).isBlank()) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Invalid connection string near [" + s.substring(i) + "]."));
            }
            break;
         }
         String name = s.substring(i, eq).trim();
         int j = eq + 1;
         while (j < s.length() && s.charAt(j) == ' ') {
            j++;
         }
         String value;
         if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
            int end = s.indexOf(s.charAt(j), j + 1);
            if (end < 0) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Unterminated quote in the value of " + name + "."));
            }
            value = s.substring(j + 1, end);
            i = s.indexOf(';', end) < 0 ? s.length() : s.indexOf(';', end) + 1;
         } else {
            int end = s.indexOf(';', j) < 0 ? s.length() : s.indexOf(';', j);
            value = s.substring(j, end).trim();
            i = end + 1;
         }
         settings.put(name, value);
      }
      OAuthSetup.open(this);
   }

   /** The property's value, or its default from the property table. */
   public String getProperty(String name) {
      String value = settings.get(name);
      return value != null ? value : DEFAULTS.get(name);
   }

   @Override
   public AbstractTracer getTracer() {
      if (tracer == null) tracer = AbstractTracer.create(getProperty("LogModules"), getProperty("Logfile"), getProperty("Verbosity"));
      return tracer;
   }

   public String getSetting(String name) {
      return getProperty(name);
   }

   public String get(String name) {
      return getProperty(name);
   }

   public void set(String name, String value) {
      settings.put(name, value);
   }

   public TempTables getResultHolder() {
      return resultHolder;
   }

   /** The schema script of a table of the connection's Schema. */
   SchemaScript script(String table) throws CommandException {
      SchemaScript script = scripts.get(table);
      if (script == null) {
         script = SchemaScript.read(getProperty("Location"), getProperty("Schema"), table);
         if (script == null) {
            throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "The table " + table + " does not exist in the " + getProperty("Schema") + " schema."));
         }
         scripts.put(table, script);
      }
      return script;
   }

   @Override
   public String[] getTables() throws Exception {
      return SchemaScript.list(getProperty("Location"), getProperty("Schema")).keySet().toArray(new String[0]);
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws CommandException {
      List<Map<String, String>> attrs = script(table).columns;
      ColumnInfo[] columns = new ColumnInfo[attrs.size()];
      for (int i = 0; i < columns.length; i++) {
         Map<String, String> a = attrs.get(i);
         List<String> pairs = new ArrayList<>();
         a.forEach((k, v) -> pairs.add(k + "=" + v));
         boolean key = Strings.toBoolean(a.get("key"), false);
         columns[i] = new ColumnInfo(i, "Xero", getProperty("Schema"), table, null, a.get("name"), a.get("name"), sqlType(a.get("xs:type")), 0, 2000, 0, 0,
               key, false, Strings.toBoolean(a.get("readonly"), false), !key, !Strings.toBoolean(a.get("readonly"), false), false, false, a.get("desc"), null, pairs);
      }
      return columns;
   }

   private static int sqlType(String xsType) {
      switch (Strings.coalesce(xsType, "string").toLowerCase()) {
         case "datetime": return Types.TIMESTAMP;
         case "date": return Types.DATE;
         case "decimal": case "double": return Types.DECIMAL;
         case "boolean": return Types.BOOLEAN;
         case "integer": case "int": case "long": return Types.BIGINT;
         default: return Types.VARCHAR;
      }
   }

   /** Runs a statement on one table: a SELECT gets the table's rows from Xero. */
   @Override
   public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
      QueryResult sliced = new SliceTableProvider(this, new ProviderContext(this, statement, parameters)).execute();
      if (sliced != null) {
         return sliced;
      }
      if (!(statement instanceof CompositeExpression)) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, statement.getType() + " on Xero tables is not supported yet."));
      }
      String table = statement.getTableName();
      SchemaScript script = script(table);
      ColumnInfo[] columns = getColumns(null, null, table);
      Hashtable<String, Object> attributes = new Hashtable<>();
      attributes.put("connection", this);
      attributes.put("query", new QueryCommand(statement));
      attributes.put("parameters", parameters == null ? new ParameterList() : parameters);
      List<ApiClient> rows = new ArrayList<>();
      String next = null;
      do {
         ApiClient input = new ApiClient();
         script.sets.forEach(input::set);
         input.set("Action", "Get");
         input.set("Schema", getProperty("Schema"));
         if (next != null) {
            input.set("rows@next", next);
         }
         int before = rows.size();
         Command command = command(script.ops.get("GET"));
         command.execute(new CommandContext(input, attributes, row -> rows.add(row.copy())));
         next = rows.size() > before ? rows.get(rows.size() - 1).get("rows@next") : null;
      } while (next != null);
      List<Object[]> values = new ArrayList<>();
      for (ApiClient row : rows) {
         Object[] v = new Object[columns.length];
         for (int i = 0; i < columns.length; i++) {
            v[i] = value(row.get(columns[i].getName()), columns[i].getSqlType());
         }
         values.add(v);
      }
      return new ListResult(columns, values);
   }

   /** The command a schema script calls by its op name. */
   private static Command command(String op) throws CommandException {
      for (Command command : new Command[] {new XeroDefaultRequest(), new XeroTenantLister()}) {
         if (Strings.equalsIgnoreCase(op, command instanceof SourceAware ? ((SourceAware) command).getSource() : command.getName())) {
            return command;
         }
      }
      throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Unknown op " + op + " in the schema script."));
   }

   private static Object value(String text, int sqlType) {
      if (text == null) {
         return null;
      }
      try {
         switch (sqlType) {
            case Types.DECIMAL: case Types.BIGINT: return new BigDecimal(text);
            case Types.BOOLEAN: return Boolean.valueOf(text);
            default: return text;
         }
      } catch (NumberFormatException e) {
         return text;
      }
   }
}
