package BeldeRen;

/** Makes the remoting server for a protocol name. */
abstract class ProtocolFactoryBase {
   /**
    * Failure to make the server is reported as a CommandException.
    */
   public abstract ProtocolServer createServer(String name, String protocol, ServerConfig config) throws CommandException;
}
