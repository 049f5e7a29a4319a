package BeldeRen;

/** A client command as a privilege check sees it: its text and the privilege it needs. */
final class CommandDescriptor {
   private final String name;
   private final CommandType type;

   public CommandDescriptor(String name, CommandType type) {
      this.name = name;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public String getPermission() {
      return type.permission;
   }
}
