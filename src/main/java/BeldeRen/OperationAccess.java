package BeldeRen;

/** The check a procedure or a table write that changes data makes first: a Readonly connection refuses it. */
public class OperationAccess {
   public static void check(CommandContext ctx, String procedure, String action) throws CommandException {
      check((XeroConnection) ctx.getAttribute("connection"), procedure, action);
   }

   public static void check(XeroConnection connection, String procedure, String action) throws CommandException {
      if (!Strings.equalsIgnoreCase(action, "select") && connection != null && Strings.toBoolean(connection.getProperty("Readonly"), false)) {
         throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 0, "The connection is read-only: {0} ({1}) is not allowed.", procedure, action);
      }
   }
}
