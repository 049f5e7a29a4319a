package BeldeRen;

/** The base of the statement executors: the connection and the converter that may take a request first. */
public abstract class AbstractExecutor implements StatementExecutor {
   protected ConnectionHandle handle;
   protected StatementConverter objectConverter;

   protected AbstractExecutor(ConnectionHandle handle, StatementConverter objectConverter) {
      this.handle = handle;
      this.objectConverter = objectConverter;
   }
}
