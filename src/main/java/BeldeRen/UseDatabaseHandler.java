/*
 * Logs the command, then sets the session's current schema to the database named in the packet
 * argument when the session state knows that name, and answers with an OK packet. An unknown name
 * is logged and answered with an error response, and the schema is left unchanged.
 */
package BeldeRen;

final class UseDatabaseHandler extends BaseDatabaseCommand
{
	public UseDatabaseHandler( ClientBridge connection, SessionState database )
	{
		super( connection, database);
	}

	@Override
	public CommandResult execute( Packet packet ) throws Exception
	{
		connection.log( 2, database.getId(), Packet.commandName(packet.getCommand()) + " " + packet.getArgument() );
		
		final String dbName = packet.getArgument();
		if( database.hasDatabase(dbName) )
		{
			database.getSession().currentSchema = database.getCatalog().find(dbName);
			return new OkResult( database,
							new OkPacket(0, 0, 0, Messages.get("Database Changed.")), false );
		}
		
		final String error = Messages.format( "Unknown database '{0}'.", new Object[]{ dbName } );
		connection.log( 0, database.getId(), error );
		return new ErrorResponseWriter( connection, new ServerError( 1049, "42000", error ) );
	}
}
