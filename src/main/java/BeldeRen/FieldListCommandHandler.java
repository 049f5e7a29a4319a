package BeldeRen;

final class FieldListCommandHandler extends BaseDatabaseCommand {

    public FieldListCommandHandler(CommandService service, CommandListener eventListener) {
        super(service, eventListener);
    }

    @Override
    public CommandResponse execute(CommandRequest request) throws Exception {
        this.connection.log(
                2,
                this.database.getId(),
                CommandRequest.getCommandName(request.getCommandCode()) + " "
                        + request.getArgument());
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
                    this.database,
                    ErrorCodes.ACCESS_DENIED.toError(error));
        }

        FieldListBuilder fieldListBuilder = new FieldListBuilder(
                this.database);
        fieldListBuilder.setSchema(schema);
        fieldListBuilder.setTable(table);
        fieldListBuilder.setColumns(this.database.getMetadata().getSchema(schema).getColumns());
        return new FieldListResponse(
                this.database,
                (FieldList) fieldListBuilder.build());
    }
}
