package BeldeRen;

final class UseDatabaseHandler extends BaseDatabaseCommand
{
	public UseDatabaseHandler( ClientConnection connection, DatabaseSession database )
	{
		super( connection, database);
	}

	@Override
	public CommandResult execute( CommandPacket packet ) throws Exception
	{
		connection.log( 2, database.getConnectionId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getArgument() );
		
		final String dbName = packet.getArgument();
		if( database.hasDatabase(dbName) )
		{
			database.getState().currentDatabase = database.getServer().databases.lookup(dbName);
			return new OkResult( database,
							new OkPacket(0, 0, 0, Messages.get("Database Changed.")), false );
		}
		
		final String error = Messages.format( "Unknown database '{0}'.", new Object[]{ dbName } );
		connection.log( 0, database.getConnectionId(), error );
		return new ErrorResult( database, new ErrorPacket( 1049, "42000", error ) );
	}
}
