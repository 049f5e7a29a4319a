package BeldeRen;

/** The reply to a client command; write() sends it on the connection, a reply with no connection sends nothing. */
abstract class CommandResult {
   protected final ClientBridge connection;

   protected CommandResult(ClientBridge connection) {
      this.connection = connection;
   }

   public void write() throws RuntimeException {
   }

   public void close() throws RuntimeException {
   }

   public abstract long getLength();
}
