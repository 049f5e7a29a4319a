package BeldeRen;

/** A result column as the MySQL protocol describes it (ColumnDefinition41), with its MySQL type code. */
final class ColumnDefinition {
   static final int TINY = 1, SHORT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, NULL = 6, TIMESTAMP = 7, LONGLONG = 8, DATE = 10, TIME = 11,
         DATETIME = 12, NEWDECIMAL = 246, BLOB = 252, VAR_STRING = 253;
   static final int NOT_NULL = 1, PRI_KEY = 2, BINARY = 128;
   final String schema, table, orgTable, name, orgName;
   final int type, length, flags, decimals;

   public ColumnDefinition(String schema, String table, String orgTable, String name, String orgName, int type, int length, int flags, int decimals) {
      this.schema = schema;
      this.table = table;
      this.orgTable = orgTable;
      this.name = name;
      this.orgName = orgName;
      this.type = type;
      this.length = length;
      this.flags = flags;
      this.decimals = decimals;
   }

   /** A text column, as parameters and server-made results describe theirs. */
   public ColumnDefinition(String name) {
      this("", "", "", name, name, VAR_STRING, 1024, 0, 0);
   }

   /** Writes the definition into the buffer as one packet; a field list answer adds an empty default value. */
   public void write(PacketBuffer b, boolean fieldList) {
      boolean binary = type == BLOB && (flags & BINARY) != 0;
      b.lenString("def").lenString(schema).lenString(table).lenString(orgTable).lenString(name).lenString(orgName).int1(0x0c)
            .int2(binary || type < VAR_STRING && type != BLOB ? 63 : 45).int4(length).int1(type).int2(flags).int1(decimals).int2(0);
      if (fieldList) b.int1(0xFB);
      b.end();
   }
}
