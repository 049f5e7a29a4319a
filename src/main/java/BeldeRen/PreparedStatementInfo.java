package BeldeRen;

/** A statement prepared by COM_STMT_PREPARE: its database, parsed statement, parameters and the long data sent for them. */
final class PreparedStatementInfo {
   public String catalog;
   public Container statement;
   public ColumnDefinition[] parameters;
   /**
    * All fields are public and start unset until whoever prepares the statement fills them.
    */
   public Object[] longData;
}
