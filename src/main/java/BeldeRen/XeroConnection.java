/*
 * Parses a connection string into case-insensitive settings, reads defaults from a flat property
 * table, and serves the tables of the configured Schema. Each table is described by a cached
 * SchemaScript. execute routes a statement to one of several paths: a temporary table in memory, a
 * metadata executor, a stored-procedure run, a sliced provider, or the table script's GET op,
 * which is repeated page by page for SELECT. Writes whose WHERE does not name the key are broken
 * up into one write per key value. Text results are converted to Java values according to each
 * column's SQL type.
 */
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
public class XeroConnection implements Connection2, ConfigSource, DriverConnection {
   /**
    * Defaults keyed by property name, ignoring case.
    */
   private static final TreeMap<String, String> DEFAULTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   /**
    * Values from the connection string and from set(); a value here replaces the default.
    */
   private final TreeMap<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   /**
    * Scripts already read, by table name ignoring case, so each table's script is read only once.
    */
   private final TreeMap<String, SchemaScript> scripts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final TempTables resultHolder = new TempTables();
   /**
    * Streams registered through setStream, under names prefixed with "stream:".
    */
   private final Hashtable<String, Object> streams = new Hashtable<>();
   private final UsageTracker usage = new UsageTracker();
   private AbstractTracer tracer;

   static {
      // The table is flat: the loop reads a name at offset i and its default at offset i + 3,
      // moving 19 entries per property.
      String[] table = XeroConnectionProperties3.INSTANCE.getPropertyMetadata();
      for (int i = 0; i + 3 < table.length; i += 19) {
         DEFAULTS.put(table[i], table[i + 3]);
      }
   }

   public XeroConnection(String connectionString) throws CommandException {
      // A null connection string is parsed as empty, which yields no settings.
      String s = Strings.coalesce(connectionString, "");
      int i = 0;
      while (i < s.length()) {
         int eq = s.indexOf('=', i);
         if (eq < 0) {
            // Text without '=' is accepted only when it is blank, so a trailing ";" or spaces end
            // parsing normally.
            if (!s.substring(i).isBlank()) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Invalid connection string near [" + s.substring(i) + "]."));
            }
            break;
         }
         // Names are trimmed; a repeated name replaces the earlier value, ignoring case.
         String name = s.substring(i, eq).trim();
         int j = eq + 1;
         // Only spaces are skipped before a value, so a quote after them still opens a quoted
         // value.
         while (j < s.length() && s.charAt(j) == ' ') {
            j++;
         }
         String value;
         if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
            // A quoted value ends at the next matching quote and may contain ';', so Name='a;b'
            // gives a;b.
            int end = s.indexOf(s.charAt(j), j + 1);
            if (end < 0) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Unterminated quote in the value of " + name + "."));
            }
            value = s.substring(j + 1, end);
            // Text between the closing quote and the next ';' is dropped.
            i = s.indexOf(';', end) < 0 ? s.length() : s.indexOf(';', end) + 1;
         } else {
            int end = s.indexOf(';', j) < 0 ? s.length() : s.indexOf(';', j);
            // An unquoted value runs to the next ';' or to the end, and is trimmed.
            value = s.substring(j, end).trim();
            i = end + 1;
         }
         settings.put(name, value);
      }
      // OAuth setup runs only after every setting has been parsed.
      OAuthSetup.open(this);
   }

   /** The property's value, or its default from the property table. */
   public String getProperty(String name) {
      String value = settings.get(name);
      // An explicit setting wins even when it is empty; the default is used only when the name was
      // never set.
      return value != null ? value : DEFAULTS.get(name);
   }

   @Override
   public AbstractTracer getTracer() {
      // The tracer is built once, on first use, from the current LogModules, Logfile and Verbosity
      // values.
      if (tracer == null) tracer = AbstractTracer.create(getProperty("LogModules"), getProperty("Logfile"), getProperty("Verbosity"));
      return tracer;
   }

   /** Ends the query trace: an XML trace writes its closing root tag to the Logfile. */
   @Override
   public void close() throws Exception {
      // Nothing is traced when no tracer was ever created.
      if (tracer != null) tracer.getTrace();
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

   public UsageTracker getUsageTracker() {
      return usage;
   }

   public TempTables getResultHolder() {
      return resultHolder;
   }

   @Override
   public FilterHandler getFilterHandler() {
      // A new handler is returned on every call.
      return new OptimizedFilterHandler();
   }

   /** The schema script of a table of the connection's Schema. */
   SchemaScript script(String table) throws CommandException {
      SchemaScript script = scripts.get(table);
      if (script == null) {
         // A script that does not exist is reported as a missing table in the current Schema.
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
      List<String> tables = new ArrayList<>();
      for (String name : SchemaScript.list(getProperty("Location"), getProperty("Schema")).keySet()) {
         // Scripts with an EXECUTE op are procedures and are left out of the table list; looking
         // each name up also fills the script cache.
         if (!script(name).ops.containsKey("EXECUTE")) {
            tables.add(name);
         }
      }
      return tables.toArray(new String[0]);
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws CommandException {
      if (TableNames.isMetadata(table)) {
         try {
            return new XeroMetadataExecutor(this).getColumns(catalog, schema, table, null);
         } catch (Exception e) {
            throw ExceptionFactory.wrap(e);
         }
      }
      // Input attributes are appended after the columns, so an index of script.columns.size() or
      // more marks an input column.
      List<Map<String, String>> attrs = new ArrayList<>(script(table).columns);
      attrs.addAll(script(table).inputs);
      ColumnInfo[] columns = new ColumnInfo[attrs.size()];
      for (int i = 0; i < columns.length; i++) {
         Map<String, String> a = attrs.get(i);
         List<String> pairs = new ArrayList<>();
         // Every attribute of the column is kept as name=value text.
         a.forEach((k, v) -> pairs.add(k + "=" + v));
         // The key and readonly flags come from the script's attributes, and both default to
         // false.
         boolean key = Strings.toBoolean(a.get("key"), false);
         columns[i] = new ColumnInfo(i, "Xero", getProperty("Schema"), table, null, a.get("name"), a.get("name"), sqlType(a.get("xs:type")), 0, 2000, 0, 0,
               key, false, Strings.toBoolean(a.get("readonly"), false), !key, !Strings.toBoolean(a.get("readonly"), false), false, false, a.get("desc"), null, pairs);
      }
      return columns;
   }

   private static int sqlType(String xsType) {
      // A missing xs:type counts as string. For example, "int" gives BIGINT and "double" gives
      // DECIMAL.
      switch (Strings.coalesce(xsType, "string").toLowerCase()) {
         case "datetime": return Types.TIMESTAMP;
         case "date": return Types.DATE;
         case "decimal": case "double": return Types.DECIMAL;
         case "boolean": return Types.BOOLEAN;
         case "integer": case "int": case "long": return Types.BIGINT;
         default: return Types.VARCHAR;
      }
   }

   /** Runs a statement on one table: a SELECT gets the table's rows from Xero, INSERT, UPDATE and DELETE change them. */
   @Override
   public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
      String table = statement.getTableName();
      // Names containing '#' are temporary tables kept in resultHolder, and Xero is never called
      // for them.
      if (table.contains("#")) {
         return temp(resultHolder.table(table), statement);
      }
      if (TableNames.isMetadata(statement.getTableName())) {
         XeroMetadataExecutor executor = new XeroMetadataExecutor(this);
         return executor.executeQuery(executor.parse(new QueryRequest(statement, parameters)), new ExecutionContext(), 0);
      }
      // Statement containers other than INSERT are procedure calls.
      if (statement instanceof StatementContainer && !(statement instanceof InsertContainer)) {
         return procedure(statement.getTableName(), (StatementContainer) statement, parameters);
      }
      // The slice provider is tried first; any non-null result it returns is used as the answer.
      QueryResult sliced = new SliceTableProvider(this, new ProviderContext(this, statement, parameters)).execute();
      if (sliced != null) {
         return sliced;
      }
      // The statement's class chooses the action: a query is Get, INSERT is Post, a filtered write
      // is Merge, DELETE is Delete.
      String action = statement instanceof CompositeExpression ? "Get" : statement instanceof InsertContainer ? "Post"
            : statement instanceof FilteredContainer ? "Merge" : statement instanceof DeleteContainer ? "Delete" : null;
      if (action == null) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, statement.getType() + " on Xero tables is not supported."));
      }
      SchemaScript script = script(table);
      // Get is always allowed. Other actions need their script flag set to true; a missing flag
      // counts as false.
      String allowed = "Get".equals(action) ? "true" : script.info.get("Post".equals(action) ? "other:isInsertable" : "Merge".equals(action) ? "other:isUpdateable" : "other:isDeletable");
      if (!Strings.toBoolean(allowed, false)) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, table + " is read-only: " + statement.getType() + " is not allowed on it."));
      }
      // Access is checked against the lower-cased statement type.
      OperationAccess.check(this, table, statement.getType().toString().toLowerCase());
      ColumnInfo[] columns = getColumns(null, null, table);
      if (statement instanceof SubqueryContainer) {
         // a bulk write: the columns it names (or all of the temporary table's) take their values from its rows
         SubqueryContainer bulk = (SubqueryContainer) statement;
         // An empty source table means zero affected rows, and no request is made.
         if (resultHolder.table(bulk.getSourceQuery().getTableName()).rows.isEmpty()) {
            return new ResultSet(0);
         }
         List<ColumnInfo> from = resultHolder.table(bulk.getSourceQuery().getTableName()).columns;
         for (int i = 0; i < (bulk.getColumnNames().isEmpty() ? from.size() : bulk.getColumnNames().size()); i++) {
            String name = bulk.getColumnNames().isEmpty() ? from.get(i).getName() : bulk.getColumnNames().get(i);
            bulk.getStatements().add(new SelectColumn(null, name, new Constants(ValueType.NULL, null)));
         }
         // The LastResultInfo#TEMP table is emptied before the bulk write runs.
         resultHolder.table("LastResultInfo#TEMP").columns.clear();
         resultHolder.table("LastResultInfo#TEMP").rows.clear();
      }
      // the columns an INSERT or UPDATE writes are looked up in the table as a SELECT's are, before anything is sent
      Evaluator known = new Evaluator(null, new RowScope(new String[columns.length], columns));
      // Only writes are checked; for Get the list is empty. Each named column is evaluated against
      // a row of nulls.
      for (Statement s : "Get".equals(action) ? List.<Statement>of() : statement.getStatements()) {
         known.eval(new ColumnReference(null, s.getName()), new Object[columns.length]);
      }
      // The key is the column named Id, or failing that the first column flagged other:xeroId, or
      // null when neither exists.
      String key = script.columns.stream().filter(c -> "Id".equalsIgnoreCase(c.get("name"))).findFirst()
            .or(() -> script.columns.stream().filter(c -> Strings.toBoolean(c.get("other:xeroId"), false)).findFirst()).map(c -> c.get("name")).orElse(null);
      // Updates and deletes whose WHERE gives no key value are split into one write per key.
      if (!"Get".equals(action) && !"Post".equals(action) && key != null && XeroFilterBuilder.findFilterValue(statement, key) == null) {
         return byKey(statement, key, parameters);
      }
      Hashtable<String, Object> attributes = new Hashtable<>();
      attributes.put("connection", this);
      attributes.put("command", table);
      attributes.put("query", new QueryCommand(statement));
      attributes.put("parameters", parameters == null ? new ParameterList() : parameters);
      List<ApiClient> rows = new ArrayList<>();
      String next = null;
      // Only Get loops: the next page marker comes from the last row returned. A page with no new
      // rows, or with no marker, ends the loop.
      do {
         ApiClient input = new ApiClient();
         // Every page starts from the script's preset values, then sets Action, Schema and, from
         // the second page on, the page marker.
         script.sets.forEach(input::set);
         input.set("Action", action);
         input.set("Schema", getProperty("Schema"));
         if (next != null) {
            input.set("rows@next", next);
         }
         int before = rows.size();
         // The table's GET op is run for every action, and the Action value tells it what to do.
         Command command = command(script.ops.get("GET"));
         command.execute(new CommandContext(input, attributes, row -> rows.add(row.copy())));
         next = rows.size() > before ? rows.get(rows.size() - 1).get("rows@next") : null;
      } while (next != null && "Get".equals(action));
      if (!"Get".equals(action)) {
         // The affected-row counts that the rows report are added up, e.g. two rows each reporting
         // 1 give 2; rows without a count are skipped.
         return new ResultSet(rows.stream().filter(r -> r.get("@affectedrows") != null).mapToLong(r -> Strings.toInt(r.get("@affectedrows"), 0)).sum());
      }
      List<Object[]> values = new ArrayList<>();
      for (ApiClient row : rows) {
         Object[] v = new Object[columns.length];
         for (int i = 0; i < columns.length; i++) {
            // A column may be read from the row under a different output name, given by the
            // script's outs.
            String name = script.outs.getOrDefault(columns[i].getName(), columns[i].getName());
            // Input columns with no value in the row take their value from the WHERE clause, so a
            // filter such as X = 5 shows 5 in the X column.
            String text = row.get(name) != null || i < script.columns.size() ? row.get(name) : XeroFilterBuilder.findFilterValue(statement, name);
            v[i] = value(text, columns[i].getSqlType());
         }
         values.add(v);
      }
      return new ListResult(columns, values);
   }

   /**
    * EXEC of a stored procedure: the procedure's script (method EXECUTE) gives the Operation and the result columns; the
    * named values of the statement are its inputs; XeroOperation runs the operation's command and its rows are the result.
    */
   private QueryResult procedure(String name, StatementContainer statement, ParameterList parameters) throws Exception {
      SchemaScript script = script(name);
      if (!script.ops.containsKey("EXECUTE")) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, name + " is not a stored procedure."));
      }
      ApiClient input = new ApiClient();
      script.sets.forEach(input::set);
      input.set("Schema", getProperty("Schema"));
      for (Statement s : statement.getStatements()) {
         EvalResult v = s.getValueNode().evaluate();
         // A NULL argument is passed as null, not as text.
         input.set(s.getName(), v.getType() == ValueType.NULL ? null : v.asString(""));
      }
      // The attributes start from the registered streams, so the procedure can find its
      // stream:Name entries.
      Hashtable<String, Object> attributes = new Hashtable<>(streams);
      attributes.put("connection", this);
      attributes.put("command", name);
      attributes.put("query", new QueryCommand(statement));
      attributes.put("parameters", parameters == null ? new ParameterList() : parameters);
      List<ApiClient> rows = new ArrayList<>();
      command(script.ops.get("EXECUTE")).execute(new CommandContext(input, attributes, row -> rows.add(row.copy())));
      ColumnInfo[] columns = new ColumnInfo[script.outputs.size()];
      List<Object[]> values = new ArrayList<>();
      for (int i = 0; i < columns.length; i++) {
         Map<String, String> a = script.outputs.get(i);
         // Procedure result columns are built from the script's outputs, in order, and every
         // attribute list is empty.
         columns[i] = new ColumnInfo(i, "Xero", getProperty("Schema"), name, null, a.get("name"), a.get("name"), sqlType(a.get("xs:type")), 0, 2000, 0, 0,
               false, false, true, true, false, false, false, a.get("desc"), null, new ArrayList<>());
      }
      for (ApiClient row : rows) {
         Object[] v = new Object[columns.length];
         for (int i = 0; i < columns.length; i++) {
            // Each result value is read from the row by the output column's name.
            v[i] = value(row.get(columns[i].getName()), columns[i].getSqlType());
         }
         values.add(v);
      }
      return new ListResult(columns, values);
   }

   /** An UPDATE or DELETE whose WHERE does not give the key: the rows the WHERE picks are changed one by one, by their key. */
   private QueryResult byKey(Container statement, String key, ParameterList parameters) throws Exception {
      SelectBlock select = new SelectBlock();
      // Selects only the key column, with the same FROM and WHERE as the write, to find the rows
      // the write covers.
      select.getStatements().add(new SelectColumn(null, key, new ColumnReference(null, key)));
      select.setFrom(statement.getTable());
      select.setWhere(statement.getWhere());
      Predicate where = statement.getWhere();
      long count = 0;
      for (Object[] row : new SelectRunner(this).query(select, null, null).rows) {
         Predicate one = new ComparisonPredicate(new ColumnReference(null, key), ComparisonOperator.EQUAL, new Constants(ValueType.STRING, String.valueOf(row[0])));
         // Each write runs with key = value ANDed to the original WHERE. The key now appears in
         // the filter, so execute does not come back into byKey.
         statement.setWhere(where == null ? one : new BinaryExpression(one, LogicalOperator.And, where));
         // Rows whose key is null are skipped and add nothing to the count.
         count += row[0] == null ? 0 : execute(statement, parameters).getAffectedRows();
      }
      // The original WHERE is put back after the loop, on the same statement object.
      statement.setWhere(where);
      return new ResultSet(count);
   }

   /** A temporary table: an INSERT adds its row (new columns are added as they come), a SELECT reads all rows. */
   private static QueryResult temp(TempTables.Table t, Container statement) throws CommandException {
      if (statement instanceof CompositeExpression) {
         List<Object[]> rows = new ArrayList<>();
         // copyOf pads each row with nulls up to the current column count, which covers rows
         // stored before later columns were added.
         t.rows.forEach(r -> rows.add(java.util.Arrays.copyOf(r.toArray(), t.columns.size())));
         return new ListResult(t.columns.toArray(new ColumnInfo[0]), rows);
      }
      if (!(statement instanceof InsertContainer) || statement instanceof SubqueryContainer) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "Only INSERT ... VALUES and SELECT are supported on the temporary table " + statement.getTableName() + "."));
      }
      java.util.Vector<String> row = new java.util.Vector<>();
      for (Statement s : statement.getStatements()) {
         int i = 0;
         // Columns are matched by name, ignoring case; a new name is appended as a VARCHAR column
         // of 2000.
         while (i < t.columns.size() && !t.columns.get(i).getName().equalsIgnoreCase(s.getName())) {
            i++;
         }
         if (i == t.columns.size()) {
            t.columns.add(new ColumnInfo(s.getName(), Types.VARCHAR, 2000));
         }
         // The row grows to reach the column's index, leaving gaps as null; with columns A and B,
         // inserting only B gives [null, b].
         row.setSize(Math.max(row.size(), i + 1));
         row.set(i, s.getValue().asString(null));
      }
      t.rows.add(row);
      return new ResultSet(1);
   }

   /** Gives the procedures a stream to read from or write to (the stream:FileStream input of the file procedures). */
   public void setStream(String name, Object stream) {
      streams.put("stream:" + name, stream);
   }

   /** The command a schema script calls by its op name. */
   private static Command command(String op) throws CommandException {
      // Two op names are fixed; any other name is matched against each candidate's source, or its
      // name, ignoring case. A new command is returned on every call.
      if (Strings.equalsIgnoreCase(op, "xeroadoReports")) {
         return new XeroReportSource();
      }
      if (Strings.equalsIgnoreCase(op, "xeroadoOperation")) {
         return new XeroOperation();
      }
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
            // Numbers that do not parse are kept as text. Boolean.valueOf gives true only for
            // "true", ignoring case.
            case Types.DECIMAL: case Types.BIGINT: return new BigDecimal(text);
            case Types.BOOLEAN: return Boolean.valueOf(text);
            case Types.DATE: case Types.TIMESTAMP: return ResultEncoder.temporal(sqlType == Types.DATE ? ColumnDefinition.DATE : ColumnDefinition.DATETIME, text);
            default: return text;
         }
      } catch (NumberFormatException e) {
         return text;
      }
   }
}
