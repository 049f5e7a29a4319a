package BeldeRen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A query trace. The engine opens an operation for each statement it runs and for each query it pushes to the data
 * source ({@link #trace}), adds the statement's parameters and the warnings of its rewrite, and closes each operation
 * with its result schema or its error (and, with timing, its execution time). A pushed query also gets what the source
 * does not take of the statement (evaluation results); a sliced table's queries run inside an operation of their own,
 * each slice numbered. QueryTracer writes the trace as JSON, XmlTraceListener as XML.
 */
public abstract class AbstractTracer {
   protected final Object lock = new Object();
   protected boolean readingResult;
   /** Leaves out the objects and ranks of the evaluation results (Verbosity below 3). */
   protected boolean hideDetails;
   /** The file the trace goes to, if any. */
   protected String traceFormat;
   protected String traceKey = "trace";
   protected int operationCounter;
   /** The operation whose result schema is written: the statement's own. */
   protected int resultOperationId = 1;
   protected WarningLevel impact = WarningLevel.LOW;
   protected final WarningLevel defaultImpact = WarningLevel.LOW;
   private final int verbosity;
   private final boolean timing;
   private final ArrayDeque<Long> starts = new ArrayDeque<Long>();

   protected AbstractTracer(int verbosity, String file, boolean timing) {
      this.verbosity = verbosity;
      this.traceFormat = file;
      this.timing = timing;
      this.hideDetails = verbosity < 3;
   }

   /**
    * The tracer a connection's logging settings ask for, or null: LogModules names the module Trace, or is empty (all
    * modules) with a Logfile. The trace is XML, appended to the Logfile, when the Logfile is an .xml file, else JSON kept
    * in memory. Verbosity (1-5) sets the detail: objects and ranks from 3, execution times from 3, impacts from 4.
    */
   public static AbstractTracer create(String logModules, String logfile, String verbosity) {
      String modules = (";" + Strings.coalesce(logModules, "").replace(" ", "") + ";").toLowerCase();
      if (!modules.contains(";trace;") && (!modules.equals(";;") || Strings.isNullOrEmpty(logfile))) return null;
      int level = (int) Strings.toLong(verbosity, 1);
      if (Strings.coalesce(logfile, "").toLowerCase().endsWith(".xml")) return new XmlTraceListener(level, logfile, level >= 3);
      return new QueryTracer(level, null, level >= 3);
   }

   /**
    * Runs a statement (with the warnings its rewrite left) as an operation of the tracer, if there is one. A statement run
    * inside another operation (a sliced table's parent query) leaves the result schema and the phase to the outer statement.
    */
   public static QueryResult trace(AbstractTracer tracer, Operation op, List<Exception> warnings, Callable<QueryResult> run) throws Exception {
      if (tracer == null) return run.call();
      boolean outer;
      synchronized (tracer.lock) {
         outer = tracer.starts.isEmpty();
         if (outer) tracer.resultOperationId = tracer.operationCounter + 1;
      }
      if (outer) tracer.reset();
      return tracer.run(WarningLevel.LOW, () -> {
         tracer.logOperation(op, "Executing statement");
         tracer.logParameters(op);
         for (Exception w : warnings == null ? new ArrayList<Exception>() : warnings) tracer.logMessageType(Strings.getMessage(w), MessageType.WARNING);
      }, run);
   }

   /**
    * Runs a query that a statement pushes to the data source as an operation of the tracer, if there is one, with what
    * the source does not take of the statement: an evaluation result for each clause (pushing level) that keeps some.
    */
   public static QueryResult trace(AbstractTracer tracer, Container step, QueryWarning kind, Map<Clause, List<Object>> unsupported, Callable<QueryResult> run)
         throws Exception {
      if (tracer == null) return run.call();
      return tracer.run(kind.getLevel(), () -> {
         tracer.logStep(step, kind.getMessage());
         for (Map.Entry<Clause, List<Object>> e : unsupported.entrySet())
            if (!e.getValue().isEmpty()) tracer.logEvaluationResult(new EvaluationResult(null, e.getValue()), new Rank(e.getKey().toString()));
      }, run);
   }

   /** Runs the slices of a sliced table (its parent query, then one query per parent value) as an operation of the tracer, if there is one. */
   public static QueryResult slicing(AbstractTracer tracer, Callable<QueryResult> run) throws Exception {
      return tracer == null ? run.call() : tracer.run(QueryWarning.SYNC_SLICING.getLevel(), () -> tracer.logMessage(QueryWarning.SYNC_SLICING.getMessage()), run);
   }

   /** Runs slice number n of a sliced table (its statement for one parent value) as an operation of the tracer, if there is one. */
   public static QueryResult slice(AbstractTracer tracer, Operation op, int n, Callable<QueryResult> run) throws Exception {
      return tracer == null ? run.call() : tracer.run(QueryWarning.SLICE_EXECUTION.getLevel(), () -> tracer.logSlice(op, QueryWarning.SLICE_EXECUTION.getMessage(), n), run);
   }

   private QueryResult run(WarningLevel level, Opening open, Callable<QueryResult> run) throws Exception {
      synchronized (lock) {
         impact = level;
         starts.push(System.nanoTime());
      }
      open.write();
      QueryResult result;
      try {
         result = run.call();
      } catch (Exception e) {
         end(e, null);
         throw e;
      }
      end(null, result);
      return result;
   }

   private void end(Exception error, QueryResult result) throws Exception {
      logResultEnd(error, result instanceof ResultSet ? (ResultSet) result : null);
      synchronized (lock) {
         starts.poll();
      }
   }

   /** The time the open operation has taken so far. */
   protected String getElapsedTime() {
      Long start = starts.peek();
      return start == null ? "" : ((System.nanoTime() - start) / 1000000) + " ms";
   }

   protected boolean isTimingEnabled() { return timing; }

   protected boolean isVerbose() { return verbosity >= 4; }

   protected Container getContainer(Operation op) { return op.getStatement(); }

   /** The SQL of a statement or expression; other objects as their value text. */
   protected String toSql(Object element, ValueConverter converter) {
      if (element instanceof Container) return SqlWriter.create().write((Container) element).toSql();
      if (element instanceof Statement) return SqlWriter.create().write((Statement) element).toSql();
      return ValueConverter.asString(element, null);
   }

   protected abstract void logParameters(Operation op) throws Exception;

   protected abstract void logOperation(Operation op, String msg) throws Exception;

   protected abstract void logOperationWithArgs(Operation op, String msg, String[] names, String[] values) throws Exception;

   protected abstract void logStep(Container container, String msg) throws Exception;

   protected abstract void logMessage(String msg) throws Exception;

   protected abstract void logSlice(Operation op, String msg, int slice) throws Exception;

   protected abstract void logResultEnd(Exception error, ResultSet rs) throws Exception;

   protected abstract void logMessageType(String msg, MessageType type) throws Exception;

   protected abstract void logSliceMessage(int slice, String msg) throws Exception;

   protected abstract void logEvaluationResult(EvaluationResult result, Rank rank) throws Exception;

   /** What an operation writes when it opens. */
   private interface Opening {
      void write() throws Exception;
   }

   /** Starts the next statement in the "query execution" phase. */
   public abstract void reset();

   public abstract String getTrace();

   public abstract void clear() throws Exception;
}
