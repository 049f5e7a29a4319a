/*
 * Adapts AbstractTracer's log hooks to abstract trace methods. Each final log method forwards its
 * arguments unchanged to one subclass method, so subclasses implement only the trace side. The
 * constructor copies the parent's settings into fields under other names once, so later changes to
 * the parent's fields are not seen here. reset, getTrace and clear likewise forward to resetFlag,
 * getTraceOutput and closeWriter.
 */
package BeldeRen;

/** {@link AbstractTracer} under the names XmlTraceListener uses. */
public abstract class TraceListenerBase extends AbstractTracer {
   protected final String outputFile;
   protected final boolean briefOutput;
   /**
    * The operation number expected next; it starts from the parent's resultOperationId, and reset
    * moves it to one past opCount.
    */
   protected int expected;
   protected final String rootElement;
   /**
    * Starts at zero and, in this class, is only read, by reset.
    */
   protected int opCount;

   protected TraceListenerBase(int verbosity, String file, boolean timing) {
      super(verbosity, file, timing);
      // Read after super returns, so these hold whatever the parent constructor set.
      outputFile = traceFormat;
      briefOutput = hideDetails;
      expected = resultOperationId;
      rootElement = traceKey;
   }

   /**
    * Protected aliases of the parent's getters, under the names the trace methods use.
    */
   protected String elapsedTime() { return getElapsedTime(); }
   protected boolean hasTiming() { return isTimingEnabled(); }
   protected boolean hasImpact() { return isVerbose(); }
   protected Container containerOf(Operation op) { return getContainer(op); }

   protected abstract void traceQuery(Operation op, String text, String[] names, String[] values) throws Exception;
   protected abstract void traceQueryText(Operation op, String text) throws Exception;
   protected abstract void traceSliceQuery(Operation op, String text, int slice) throws Exception;
   protected abstract void traceContainer(Container container, String text) throws Exception;
   protected abstract void traceMessage(String text) throws Exception;
   protected abstract void traceEnd(Exception error, ResultSet rs) throws Exception;
   protected abstract void traceMessage(String text, MessageType type) throws Exception;
   protected abstract void traceSlice(int slice, String text) throws Exception;
   protected abstract void traceEvaluation(EvaluationResult result, Rank rank) throws Exception;
   protected abstract void traceParameters(Operation op) throws Exception;
   public abstract void resetFlag();
   public abstract String getTraceOutput();
   public abstract void closeWriter() throws Exception;

   @Override protected final void logParameters(Operation op) throws Exception { traceParameters(op); }
   @Override protected final void logOperation(Operation op, String msg) throws Exception { traceQueryText(op, msg); }
   @Override protected final void logOperationWithArgs(Operation op, String msg, String[] n, String[] v) throws Exception { traceQuery(op, msg, n, v); }
   @Override protected final void logStep(Container container, String msg) throws Exception { traceContainer(container, msg); }
   @Override protected final void logMessage(String msg) throws Exception { traceMessage(msg); }
   @Override protected final void logSlice(Operation op, String msg, int slice) throws Exception { traceSliceQuery(op, msg, slice); }
   @Override protected final void logResultEnd(Exception error, ResultSet rs) throws Exception { traceEnd(error, rs); }
   @Override protected final void logMessageType(String msg, MessageType type) throws Exception { traceMessage(msg, type); }
   @Override protected final void logSliceMessage(int slice, String msg) throws Exception { traceSlice(slice, msg); }
   @Override protected final void logEvaluationResult(EvaluationResult r, Rank rank) throws Exception { traceEvaluation(r, rank); }
   /**
    * Sets the expected operation to the one after the count, for example opCount 4 gives 5, then
    * lets the subclass reset its flag.
    */
   @Override public final void reset() { expected = opCount + 1; resetFlag(); }
   @Override public final String getTrace() { return getTraceOutput(); }
   /**
    * Clearing closes the subclass's writer and can throw.
    */
   @Override public final void clear() throws Exception { closeWriter(); }
}
