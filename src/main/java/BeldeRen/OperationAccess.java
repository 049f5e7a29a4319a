package BeldeRen;

/** The check a procedure that changes data makes first: a Readonly connection refuses it. */
public class OperationAccess {
   public static void check(CommandContext ctx, String procedure, String action) throws CommandException {
      XeroConnection connection = (XeroConnection) ctx.getAttribute("connection");
      if (!Strings.equalsIgnoreCase(action, "select") && connection != null && Strings.toBoolean(connection.getProperty("Readonly"), false)) {
         throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 0, "The connection is read-only: {0} ({1}) is not allowed.", procedure, action);
      }
   }
}
