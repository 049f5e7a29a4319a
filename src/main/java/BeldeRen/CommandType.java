package BeldeRen;

/** Client commands that need a privilege, with the privilege. */
enum CommandType {
   COM_FIELD_LIST("SELECT");

   final String permission;

   CommandType(String permission) {
      this.permission = permission;
   }
}
