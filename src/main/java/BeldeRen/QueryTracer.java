/*
 * Records query execution as a tree of JSON-like nodes and serializes it on demand. The
 * step-logging calls (logOperation, logStep, logMessage, logSlice and their variants) each open a
 * new level, numbered from the inherited operationCounter, either under the current level or in
 * the root's "op" list when none is open, and make it current. Parameter, message and evaluation
 * calls only add data to the open level, while logResultEnd attaches exception, schema and timing
 * details and moves back to the parent. Once the outermost level closes, readingResult flips so
 * later levels are tagged "reading result" until reset runs. rootTrace and currentLevel are read
 * and changed only while the inherited lock is held.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class QueryTracer extends AbstractTracer {
   
   public QueryTracer(int lvl, String sql, boolean tr) {
      super(lvl, sql, tr);
   }
   
   /**
    * Returns before locking when there is nothing to log. Parameters are appended to the current
    * level's "Parameters" array, so repeated calls on one level accumulate entries, and nothing is
    * recorded when no level is open.
    */
   @Override
   protected void logParameters(Operation ops) throws Exception {
      ParameterList collection = (ops == null) ? null : ops.getParameters();
      if (collection == null || collection.size() == 0) {
         return;
      }
      synchronized (lock) {
         if (currentLevel == null) {
            return;
         }
         TraceArray paramsArray = getOrCreateArray(currentLevel.data, "Parameters");
         for (Parameter param : collection) {
            TraceObject entry = new TraceObject();
            entry.put("Name", param.getName());
            entry.put("Value", param.getValue());
            paramsArray.add(entry);
         }
      }
   }
   
   /**
    * These overloads all funnel into logStep or logStepDetailed and differ only in which of
    * operation and container is supplied; a missing container is later looked up from the
    * operation.
    */
   @Override
   protected void logOperation(Operation op, String msg) throws Exception {
      logStep(op, (Container) null, msg);
   }
   
   @Override
   protected void logOperationWithArgs(Operation op, String msg, String[] names, String[] values) throws Exception {
      logStepDetailed(op, (Container) null, msg, names, values);
   }
   
   @Override
   protected void logStep(Container container, String msg) throws Exception {
      logStep((Operation) null, container, msg);
   }
   
   @Override
   protected void logMessage(String msg) throws Exception {
      logStep((Operation) null, (Container) null, msg);
   }
   
   /**
    * The slice number becomes an extra "slice" field on the newly opened level.
    */
   @Override
   protected void logSlice(Operation ops, String msg, int slice) throws Exception {
      logStepDetailed(ops, (Container) null, msg, new String[] {
         "slice"
      }, new String[] {
         Strings.intToString(slice)
      });
   }
   
   /**
    * Closes the current level. An exception is stored under "exception" only when its stack-trace
    * text is non-empty; a result set is summarized only when no exception was passed and this
    * level's id equals the inherited resultOperationId. Elapsed time is written when present and
    * timing is enabled.
    */
   @Override
   protected void logResultEnd(Exception exc, ResultSet rs) throws Exception {
      synchronized (lock) {
         if (currentLevel == null) {
            return;
         }
         if (rs == null || exc != null) {
            if (exc != null) {
               String stackTrace = Strings.stackTraceToString(exc);
               if (!Strings.isNullOrEmpty(stackTrace)) {
                  TraceObject exObj = new TraceObject();
                  exObj.put("type", exc.toString());
                  exObj.put("message", stackTrace);
                  currentLevel.data.put("exception", exObj);
               }
            }
         }
         else if (currentLevel.id == resultOperationId) {
            logResultSet(rs);
         }
         String elapsed = getElapsedTime();
         if (!Strings.isNullOrEmpty(elapsed) && isTimingEnabled()) {
            currentLevel.data.put("execution_time", elapsed);
         }
         // Moving to the parent is what ends a level, so each opened level needs a matching
         // logResultEnd for the nesting to stay correct; reaching null means the top-level step
         // has finished.
         currentLevel = currentLevel.parent;
         if (currentLevel == null) {
            readingResult = true;
         }
      }
   }
   
   /**
    * Plain messages carry ordinal -1, which is only written if SLICE is passed here as the type.
    */
   @Override
   protected void logMessageType(String msg, MessageType type) throws Exception {
      logMessageAt(msg, type, -1);
   }
   
   @Override
   protected void logSliceMessage(int slice, String msg) throws Exception {
      logMessageAt(msg, MessageType.SLICE, slice);
   }
   
   /**
    * Appends one entry per call to the level's "Query_Evaluation_Result" array. With a rank map,
    * one seen set is shared by all ranks, so an element listed under several ranks shows only
    * under the first one the Hashtable enumeration yields, in no defined order; a flat list gets
    * its own set, which removes only repeats within it. "Unsupported_Elements" is left out when no
    * rank or list produced an entry.
    */
   @Override
   protected void logEvaluationResult(EvaluationResult rs, Rank rank) throws Exception {
      synchronized (lock) {
         if (currentLevel == null || rs == null) {
            return;
         }
         TraceObject rsEntry = new TraceObject();
         rsEntry.put("Pushing_Level", rank == null ? null : rank.toString());
         TraceArray rsArray = new TraceArray();
         Hashtable<Rank, List<Object>> rankedData = rs.getMap();
         if (rankedData == null) {
            List<Object> flatData = rs.getList();
            if (flatData != null) {
               TraceObject rankNode = new TraceObject();
               rankNode.put("element", buildElements(flatData, new HashSet<Object>()));
               rsArray.add(rankNode);
            }
         } else {
            HashSet<Object> globalSeen = new HashSet<Object>();
            Enumeration<Rank> keys = rankedData.keys();
            while (keys.hasMoreElements()) {
               Rank key = keys.nextElement();
               List<Object> elements = rankedData.get(key);
               TraceObject entry = new TraceObject();
               if (!hideDetails) {
                  entry.put("rank", key == null ? null : key.toString());
               }
               entry.put("element", buildElements(elements, globalSeen));
               rsArray.add(entry);
            }
         }
         if (!rsArray.isEmpty()) {
            rsEntry.put("Unsupported_Elements", rsArray);
         }
         getOrCreateArray(currentLevel.data, "Query_Evaluation_Result").add(rsEntry);
      }
   }
   
   /**
    * Empty messages are dropped before locking. SLICE messages go to a "slice" array with ordinal
    * and text; INFO and COMMENTS share "info", ACTION and WARNING get their own arrays, and any
    * other type is discarded. A "slice" string set by logSlice on the same level is replaced by
    * this array, since getOrCreateArray overwrites non-array values.
    */
   private void logMessageAt(String msg, MessageType type, int slice) {
      if (Strings.isNullOrEmpty(msg)) {
         return;
      }
      synchronized (lock) {
         if (currentLevel == null) {
            return;
         }
         if (type.equals(MessageType.SLICE)) {
            TraceArray opsArray = getOrCreateArray(currentLevel.data, "slice");
            TraceObject sliceEntry = new TraceObject();
            sliceEntry.put("ordinal", Strings.intToString(slice));
            sliceEntry.put("value", msg);
            opsArray.add(sliceEntry);
         } else {
            String logName = null;
            if (type.equals(MessageType.INFO) || type.equals(MessageType.COMMENTS)) {
               logName = "info";
            } else if (type.equals(MessageType.ACTION)) {
               logName = "action";
            } else if (type.equals(MessageType.WARNING)) {
               logName = "warning";
            }
            if (logName != null) {
               TraceArray opsArray = getOrCreateArray(currentLevel.data, logName);
               opsArray.add(msg);
            }
         }
      }
   }
   
   /**
    * Clears only the phase flag; the tree is kept. ensureRoot calls this whenever it builds a new
    * root.
    */
   @Override
   public void reset() {
      readingResult = false;
   }
   
   /**
    * Returns "" when nothing has been logged. With a traceFormat set, the JSON goes through
    * Strings.applyFormat and the text from Strings.getFormat is returned instead; if either
    * throws, the exception is ignored and the plain JSON is returned.
    */
   @Override
   public String getTrace() {
      String formattedTrace = "";
      synchronized (lock) {
         if (rootTrace == null) {
            return formattedTrace;
         }
         formattedTrace = rootTrace.toJson();
         if (!Strings.isNullOrEmpty(traceFormat)) {
            try {
               String formatName = traceFormat;
               Strings.applyFormat(formattedTrace, formatName, false);
               formattedTrace = Strings.getFormat(formatName);
            } catch (Exception exc) {
            }
         }
         return formattedTrace;
      }
   }
   
   /**
    * The next logged step builds a fresh root through ensureRoot; the inherited operationCounter
    * is not reset here, so level ids keep increasing across clears.
    */
   @Override
   public void clear() throws Exception {
      synchronized (lock) {
         rootTrace = null;
         currentLevel = null;
      }
   }
   
   /**
    * Builds the root lazily, with its traceKey entry holding an empty "op" array that collects
    * top-level steps.
    */
   private void ensureRoot() {
      if (rootTrace != null) {
         return;
      }
      rootTrace = new TraceObject();
      TraceObject opRoot = new TraceObject();
      opRoot.put("op", new TraceArray());
      rootTrace.put(traceKey, opRoot);
      reset();
   }
   
   /**
    * The caller must hold lock and have run ensureRoot, because currentOperations reads rootTrace.
    * The id is the incremented counter, e.g. with operationCounter at 4 the new level gets id 5.
    * "impact" is written only when it differs from defaultImpact and verbose output is on, and
    * "query" only when a container is known.
    */
   private void beginOperation(Container container, String operation) {
      int level = ++operationCounter;
      TraceObject levelData = new TraceObject();
      levelData.put("id", Strings.intToString(level));
      levelData.put("desc", operation);
      levelData.put("phase", readingResult ? "reading result" : "query execution");
      if (impact != defaultImpact && isVerbose()) {
         levelData.put("impact", impact.toString());
      }
      if (container != null) {
         levelData.put("query", container.toString());
      }
      TraceLevel newLevel = new TraceLevel(level, levelData, currentLevel);
      if (currentLevel == null) {
         currentOperations().add(levelData);
      } else {
         TraceArray opsArray = getOrCreateArray(currentLevel.data, "op");
         opsArray.add(levelData);
      }
      currentLevel = newLevel;
   }
   
   /**
    * Rebuilds the traceKey entry or its "op" array if missing or of another type, so top-level
    * steps always have a list to land in.
    */
   private TraceArray currentOperations() {
      TraceObject opRoot = (TraceObject) rootTrace.get(traceKey);
      if (opRoot == null) {
         opRoot = new TraceObject();
         opRoot.put("op", new TraceArray());
         rootTrace.put(traceKey, opRoot);
      }
      Object opsObj = opRoot.get("op");
      if (!(opsObj instanceof TraceArray)) {
         opsObj = new TraceArray();
         opRoot.put("op", opsObj);
      }
      return (TraceArray) opsObj;
   }
   
   private void logStep(Operation operation, Container container, String desc) throws Exception {
      logStepDetailed(operation, container, desc, new String[0], new String[0]);
   }
   
   /**
    * names and values are parallel arrays: name i gets values[i], so values must be at least as
    * long as names. The container is resolved before locking, and the extra fields are written
    * onto the level just opened.
    */
   private void logStepDetailed(Operation operation, Container container, String desc, String[] names, String[] values) throws Exception {
      if (container == null && operation != null) {
         container = getContainer(operation);
      }
      synchronized (lock) {
         ensureRoot();
         beginOperation(container, desc);
         for (int i = 0; i < names.length; i++) {
            currentLevel.data.put(names[i], values[i]);
         }
      }
   }
   
   /**
    * Records only the column schema of the result set, not its rows; a failure while building it
    * is rethrown wrapped in an ApiException with code 393217.
    */
   private void logResultSet(ResultSet rs) throws Exception {
      ColumnInfo[] rsSchema = rs.getSchema();
      try {
         TraceObject rsOps = new TraceObject();
         rsOps.put("Schema", buildSchema(rsSchema));
         currentLevel.data.put("ResultSet", rsOps);
      } catch (Exception ex) {
         throw ExceptionFactory.wrap(ex, new ApiException(393217, "[Tracing info] Getting result set while tracing has been interrupted by exception."));
      }
   }
   
   private TraceArray buildSchema(ColumnInfo[] rsSchema) {
      TraceArray rsSchemaJson = new TraceArray();
      if (rsSchema == null) {
         return rsSchemaJson;
      }
      for (int i = 0; i < rsSchema.length; i++) {
         ColumnInfo columnInfo = rsSchema[i];
         TraceObject elementJson = new TraceObject();
         elementJson.put("TableName", columnInfo.getTableName());
         elementJson.put("TableAlias", columnInfo.getTableAlias());
         elementJson.put("ColumnName", columnInfo.getColumnName());
         elementJson.put("ColumnAlias", columnInfo.getColumnAlias());
         rsSchemaJson.add(elementJson);
      }
      return rsSchemaJson;
   }
   
   /**
    * An element is marked seen before toSql runs, so one that toSql maps to null is still skipped
    * if it appears again; the toString form is added only when details are not hidden.
    */
   private TraceArray buildElements(List<Object> elements, HashSet<Object> seen) throws Exception {
      TraceArray result = new TraceArray();
      if (elements == null) {
         return result;
      }
      ValueConverter valueFormatter = ValueConverter.getInstance();
      for (Object element : elements) {
         if (seen.contains(element)) {
            continue;
         }
         seen.add(element);
         String unsupportedElement = toSql(element, valueFormatter);
         if (unsupportedElement != null) {
            TraceObject elementJson = new TraceObject();
            elementJson.put("SQL", unsupportedElement);
            if (!hideDetails) {
               elementJson.put("Object", element.toString());
            }
            result.add(elementJson);
         }
      }
      return result;
   }
   
   /**
    * An existing value under the key that is not an array is replaced by a new empty array.
    */
   private static TraceArray getOrCreateArray(TraceObject parent, String key) {
      Object existing = parent.get(key);
      if (existing instanceof TraceArray) {
         return (TraceArray) existing;
      }
      TraceArray arr = new TraceArray();
      parent.put(key, arr);
      return arr;
   }
   
   /**
    * Nested TraceObject and TraceArray values serialize recursively; Boolean, Integer, Long,
    * Double and Float are written bare, and every other value, other number types included,
    * becomes a quoted, escaped toString string.
    */
   private static String valueToJson(Object value) {
      if (value == null) {
         return "null";
      }
      if (value instanceof TraceObject) {
         return ((TraceObject) value).toJson();
      }
      if (value instanceof TraceArray) {
         return ((TraceArray) value).toJson();
      }
      if (value instanceof Boolean || value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Float) {
         return value.toString();
      }
      return '"' + escapeJson(value.toString()) + '"';
   }
   
   private static String escapeJson(String value) {
      if (value == null) {
         return "";
      }
      StringBuilder builder = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++) {
         char current = value.charAt(i);
         switch (current) {
            case '\"':
               builder.append("\\\"");
               break;
            case '\\':
               builder.append("\\\\");
               break;
            case '\b':
               builder.append("\\b");
               break;
            case '\f':
               builder.append("\\f");
               break;
            case '\n':
               builder.append("\\n");
               break;
            case '\r':
               builder.append("\\r");
               break;
            case '\t':
               builder.append("\\t");
               break;
            default:
               // Other control characters become \\uXXXX escapes.
               if (current < ' ') {
                  String hex = Strings.toHexString(current, 1, true);
                  builder.append("\\u");
                  // Pads the hex digits to four, e.g. a two-digit result gets two leading zeros.
                  for (int j = hex.length(); j < 4; j++) {
                     builder.append('0');
                  }
                  builder.append(hex);
               } else {
                  builder.append(current);
               }
         }
      }
      return builder.toString();
   }
   
   /**
    * Ordered value list written as a JSON array; items may be strings, null or nested TraceObject
    * and TraceArray values.
    */
   static class TraceArray {
      private final List<Object> items;
      
      private TraceArray() {
         items = new ArrayList<Object>();
      }
      
      public void add(Object value) {
         items.add(value);
      }
      
      public boolean isEmpty() {
         return items.isEmpty();
      }
      
      public String toJson() {
         StringBuilder result = new StringBuilder();
         result.append('[');
         for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
               result.append(',');
            }
            result.append(valueToJson(items.get(i)));
         }
         result.append(']');
         return result.toString();
      }
   }
   
   /**
    * Keeps keys and values in parallel lists so JSON output follows insertion order. put on an
    * existing key replaces the value in its original position; lookups scan linearly, and get
    * returns null both for a missing key and for a stored null.
    */
   static class TraceObject {
      private final List<String> keys;
      
      private final List<Object> values;
      
      private TraceObject() {
         keys = new ArrayList<String>();
         values = new ArrayList<Object>();
      }
      
      public void put(String key, Object value) {
         int existing = keys.indexOf(key);
         if (existing >= 0) {
            values.set(existing, value);
         } else {
            keys.add(key);
            values.add(value);
         }
      }
      
      public Object get(String key) {
         int index = keys.indexOf(key);
         return index >= 0 ? values.get(index) : null;
      }
      
      public String toJson() {
         StringBuilder result = new StringBuilder();
         result.append('{');
         for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
               result.append(',');
            }
            result.append('"').append(escapeJson(keys.get(i))).append('"').append(':');
            result.append(valueToJson(values.get(i)));
         }
         result.append('}');
         return result.toString();
      }
   }
   
   /**
    * Node of the open-level stack: data is the same TraceObject already attached to the tree, so
    * later puts on it show in the output, and parent is where logResultEnd returns.
    */
   static class TraceLevel {
      final int id;
      
      final TraceObject data;
      
      final TraceLevel parent;
      
      TraceLevel(int levelId, TraceObject data, TraceLevel parent) {
         id = levelId;
         this.data = data;
         this.parent = parent;
      }
   }
   
   /**
    * Null until the first step is logged and again after clear.
    */
   private TraceObject rootTrace;
   
   /**
    * Innermost open level, or null when none is open; every data-writing call targets it.
    */
   private TraceLevel currentLevel;
}
