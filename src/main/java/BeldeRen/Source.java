package BeldeRen;

/** A command that serves a view's rows: it configures the request and runs the fetch, whose rows come back through processRow. */
public interface Source extends Command, CommandCallback {
   String describe();

   void configure(CommandContext context) throws CommandException;

   void processRow(ApiClient row) throws CommandException;

   @Override
   default void execute(CommandContext context) throws CommandException {
      configure(context);
   }

   @Override
   default void finish(ApiClient row) throws CommandException {
      processRow(row);
   }
}
