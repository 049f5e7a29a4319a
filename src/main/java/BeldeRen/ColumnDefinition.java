package BeldeRen;

/** A result column as the MySQL protocol describes it (ColumnDefinition41): its name, scale (decimals) and MySQL type code. */
final class ColumnDefinition extends ResultColumn {
   static final int TINY = 1, SHORT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, NULL = 6, TIMESTAMP = 7, LONGLONG = 8, DATE = 10, TIME = 11,
         DATETIME = 12, NEWDECIMAL = 246, BLOB = 252, VAR_STRING = 253;
   static final int NOT_NULL = 1, PRI_KEY = 2, BINARY = 128;
   final String schema, table, orgTable, orgName;
   final int type, length, flags;

   public ColumnDefinition(String schema, String table, String orgTable, String name, String orgName, int type, int length, int flags, int decimals) {
      this.schema = schema;
      this.table = table;
      this.orgTable = orgTable;
      this.orgName = orgName;
      this.type = type;
      this.length = length;
      this.flags = flags;
      setName(name);
      setScale(decimals);
      setType(new MySqlDialect().getTypeMap().getName(getJavaType()));
   }

   @Override
   public int getSqlType() {
      return type;
   }

   /** The java.sql.Types code of the MySQL type. */
   @Override
   public int getJavaType() {
      switch (type) {
         case TINY: return java.sql.Types.TINYINT;
         case SHORT: return java.sql.Types.SMALLINT;
         case LONG: return java.sql.Types.INTEGER;
         case LONGLONG: return java.sql.Types.BIGINT;
         case FLOAT: return java.sql.Types.REAL;
         case DOUBLE: return java.sql.Types.DOUBLE;
         case NEWDECIMAL: return java.sql.Types.DECIMAL;
         case DATE: return java.sql.Types.DATE;
         case TIME: return java.sql.Types.TIME;
         case DATETIME: case TIMESTAMP: return java.sql.Types.TIMESTAMP;
         case BLOB: return (flags & BINARY) != 0 ? java.sql.Types.LONGVARBINARY : java.sql.Types.LONGVARCHAR;
         case NULL: return java.sql.Types.NULL;
         default: return java.sql.Types.VARCHAR;
      }
   }

   /** A text column, as parameters and server-made results describe theirs. */
   public ColumnDefinition(String name) {
      this("", "", "", name, name, VAR_STRING, 1024, 0, 0);
   }

   /** Writes the definition into the buffer as one packet; a field list answer adds an empty default value. */
   public void write(PacketBuffer b, boolean fieldList) {
      boolean binary = type == BLOB && (flags & BINARY) != 0;
      b.lenString("def").lenString(schema).lenString(table).lenString(orgTable).lenString(getName()).lenString(orgName).int1(0x0c)
            .int2(binary || type < VAR_STRING && type != BLOB ? 63 : 45).int4(length).int1(type).int2(flags).int1(getScale()).int2(0);
      if (fieldList) b.int1(0xFB);
      b.end();
   }
}
