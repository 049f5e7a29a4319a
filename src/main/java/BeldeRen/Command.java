package BeldeRen;

/** A unit of work run in a CommandContext: a table request, an API call, a procedure. */
public interface Command {
   void execute(CommandContext context) throws CommandException;

   /** The name a schema script calls the command by ("" when no script calls it). */
   default String getName() {
      return "";
   }

   default String getDescription() {
      return getName();
   }

   default String getPrefix() {
      return getName();
   }

   default String getPath() {
      return getName();
   }

   default String getNamespace() {
      return getName();
   }

   default String getContentPrefix() {
      return getName();
   }

   default String getSuffix() {
      return getName();
   }

   default String getContentType() {
      return getName();
   }
}
