package BeldeRen;

/**
 * The example: opens a Xero connection from the connection string given first and runs the SQL given second, printing
 * the rows (tab-separated, with a header, binary values in base64, dates in ISO form) or the affected count; an error
 * prints "error: ..." and exits with 1. Closing the connection ends its query trace.
 * <pre>java -cp target/classes BeldeRen.XeroQuery "OAuthAccessToken=...;InitiateOAuth=OFF" "SELECT Name FROM Accounts"</pre>
 */
public class XeroQuery {
   public static void main(String[] args) throws Exception {
      if (args.length != 2) {
         System.err.println("usage: XeroQuery <connection string> <sql>");
         System.exit(2);
      }
      XeroConnection connection = null;
      QueryResult result;
      try {
         connection = new XeroConnection(args[0]);
         result = connection.getQueryEngine().prepare(connection, QueryPlanner.REWRITE, args[1]).execute(new ParameterList());
      } catch (CommandException e) {
         System.err.println("error: " + e.getMessage());
         if (connection != null) {
            connection.close();
         }
         System.exit(1);
         return;
      }
      if (result.getAffectedRows() >= 0) {
         System.out.println(result.getAffectedRows() + " row(s) affected");
         connection.close();
         return;
      }
      StringBuilder line = new StringBuilder();
      for (ColumnInfo column : result.getColumns()) {
         line.append(line.length() > 0 ? "\t" : "").append(column.getLabel());
      }
      System.out.println(line);
      while (result.next()) {
         line.setLength(0);
         for (int i = 0; i < result.getColumnCount(); i++) {
            Object value = result.getValue(i);
            line.append(i > 0 ? "\t" : "").append(value instanceof byte[] ? Strings.encodeBytes((byte[]) value) : value instanceof DateUtils ? value.toString().replace(' ', 'T') : value);
         }
         System.out.println(line);
      }
      result.close();
      connection.close();
   }
}
