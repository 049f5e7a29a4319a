/*
 * Routes each incoming packet to a handler chosen by its command number, using a 127-slot table
 * filled once in the constructor. Command codes without a dedicated handler share one
 * DefaultHandler instance. The five handlers in slots 22 to 26 share one StatementCache. execute
 * sends commands beyond the table, or commands whose slot is empty, to slot 126, which holds the
 * default handler.
 */
package BeldeRen;

final class ExpressionDispatcher implements CommandHandler
{
  private final ClientBridge context;
  private final StatementCache cache = new StatementCache();
  private SessionState catalog;
  /**
   * Indexed directly by command code; slots never assigned (29, 30 and 32 to 125) stay null and
   * are resolved in execute.
   */
  private CommandHandler[] handlers = new CommandHandler[127];

  public ExpressionDispatcher(ClientBridge context, SessionState catalog)
  {
    this.context = context;
    this.catalog = catalog;
    registerHandlers();
  }

  private void registerHandlers()
  {
    DefaultHandler defaultHandler = new DefaultHandler(context, catalog);

    this.handlers[0] = defaultHandler;
    this.handlers[1] = new QueryBlockPlanner(this.context, catalog);
    this.handlers[2] = new UseDatabaseHandler(context, catalog);
    this.handlers[3] = new ListHandler(context, catalog);
    this.handlers[4] = new FieldListCommandHandler(this.context, catalog);

    this.handlers[5] = defaultHandler;
    this.handlers[6] = defaultHandler;
    this.handlers[7] = defaultHandler;
    this.handlers[8] = defaultHandler;
    this.handlers[9] = defaultHandler;
    this.handlers[10] = defaultHandler;
    this.handlers[11] = defaultHandler;
    this.handlers[12] = defaultHandler;
    this.handlers[13] = defaultHandler;
    this.handlers[14] = defaultHandler;
    this.handlers[15] = defaultHandler;
    this.handlers[16] = defaultHandler;
    this.handlers[17] = defaultHandler;
    this.handlers[18] = defaultHandler;
    this.handlers[19] = defaultHandler;
    this.handlers[20] = defaultHandler;
    this.handlers[21] = defaultHandler;
    this.handlers[31] = defaultHandler;

    // These five handlers are given the same cache instance, so statement state stored through one
    // is visible to the others.
    this.handlers[22] = new PermissionCheckingRequestHandler(this.context, catalog, cache);
    this.handlers[23] = new PreparedStatementExecutor(this.context, catalog, cache);
    this.handlers[24] = new ExecuteHandler(this.context, catalog, cache);
    this.handlers[25] = new DeallocateHandler(this.context, catalog, cache);
    this.handlers[26] = new ExecutePreparedHandler(this.context, catalog, cache);
    this.handlers[27] = defaultHandler;
    this.handlers[28] = defaultHandler;
    this.handlers[126] = defaultHandler;
  }

  @Override
  public CommandResult execute(Packet packet) throws Exception
  {
    CommandHandler handler = null;
    // Codes of 127 or more would fall outside the array, so they go to slot 126 instead of being
    // used as an index.
    if (packet.getCommand() >= this.handlers.length)
    {
      handler = this.handlers[126];
    }
    else
    {
      handler = this.handlers[packet.getCommand()];
    }
    // For example, command 40 has no entry, so it reaches this branch and is handled by slot 126,
    // the default handler.
    if (null == handler)
    {
      handler = this.handlers[126];
    }
    return handler.execute(packet);
  }
}
