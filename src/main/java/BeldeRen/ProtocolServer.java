package BeldeRen;

/** A running remoting server. */
interface ProtocolServer {
   /**
    * Stopping the server may throw any exception.
    */
   void shutdown() throws Exception;

   int getListeningPort();
}
