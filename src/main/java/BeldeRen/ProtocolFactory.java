/*
 * Builds protocol servers by name, compared without regard to case. Only MYSQL_PROTOCOL is served:
 * the server is configured from the given ServerConfig, registers its providers and is started
 * before it is returned. Every other name, TDS_PROTOCOL included, throws.
 */
package BeldeRen;

class ProtocolFactory extends ProtocolFactoryBase {

  @Override
  public ProtocolServer createServer(String logStart, String innerMessages, ServerConfig header) throws CommandException {
		if (innerMessages.equalsIgnoreCase(MYSQL_PROTOCOL)) {
                    MySqlServer inputProtocol = new MySqlServer();
                    inputProtocol.configure(header);
        
                    inputProtocol.registerProviders();
                    inputProtocol.start(logStart, new ConnectionHandler());
                    return inputProtocol;
		}

		throw ExceptionFactory.create("", Messages.format("The {0} protocol is not supported in this version of {1}.",
                        new Object[] { innerMessages, innerMessages + " Remoting JDBC" }), new Object[] {});
	}
    
    public static String MYSQL_PROTOCOL = "MYSQL";
    public static String TDS_PROTOCOL = "TDS";
}
