/*
 * Handles a COM_FIELD_LIST request. It logs the command, picks the schema and checks the session
 * user's permission for the command on that schema. It then returns either an access-denied error
 * response or a field list built for the requested table.
 */
package BeldeRen;

final class FieldListCommandHandler extends BaseDatabaseCommand {

    public FieldListCommandHandler(ClientBridge service, SessionState eventListener) {
        super(service, eventListener);
    }

    @Override
    public CommandResult execute(Packet request) throws Exception {
        this.connection.log(
                2,
                this.database.getId(),
                Packet.commandName(request.getCommand()) + " "
                        + request.getArgument());
        // Without a current schema, it falls back to INFORMATION_SCHEMA, and both the permission
        // check and the column list use that schema name.
        String schema = this.database.getSession().currentSchema != null ? this.database.getSession().currentSchema.getName()
                : "INFORMATION_SCHEMA";
        String table = request.getArgument();
        CommandDescriptor command = new CommandDescriptor(
                "COM_FIELD_LIST " + request.getArgument(),
                CommandType.COM_FIELD_LIST);
        if (!PermissionChecker.forSchema(
                this.database.getServer().catalog,
                this.database.getServer().catalog.getSchema(schema)).isGranted(
                this.database.getSession().user.getName(),
                command.getPermission())) {
            // The message nests a second formatted sentence, giving for example "Access denied for
            // user 'u'@'h'. The user u does not have the permission for " followed by the
            // command's name.
            String error = Messages.format(
                    "Access denied for user '{0}'@'{1}'. {2}",
                    new Object[]{
                            this.database.getSession().user.getName(),
                            this.database.getSession().user.getHost(),
                            Messages.format("The user {0} does not have the permission for {1}",
                                    new Object[]{
                                            this.database.getSession().user.getName(),
                                            command.getName()})});
            this.connection.log(
                    0, this.database.getId(), error);
            return new ErrorResponseWriter(
                    this.connection,
                    ServerError.ACCESS_DENIED.withMessage(error));
        }

        FieldListBuilder fieldListBuilder = new FieldListBuilder(
                this.database);
        fieldListBuilder.setSchema(schema);
        fieldListBuilder.setTable(table);
        // The builder gets the columns of the whole schema along with the table name set above.
        fieldListBuilder.setColumns(this.database.getMetadata().getSchema(schema).getColumns());
        return new FieldListResponse(
                this.database,
                (FieldList) fieldListBuilder.build());
    }
}
