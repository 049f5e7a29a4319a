package BeldeRen;

/** A statement an adapter prepared: whether it is a query, the connection's statement, its result columns and parameters. */
final class AdapterQuery {
   private final boolean select;
   private Object statement;
   private ColumnInfo[] columns;
   private Parameter[] parameters;

   public AdapterQuery(boolean select) {
      this.select = select;
   }

   public boolean isSelect() {
      return select;
   }

   public Object getStatement() {
      return statement;
   }

   public void setStatement(Object statement) {
      this.statement = statement;
   }

   public ColumnInfo[] getColumns() {
      return columns;
   }

   public void setColumns(ColumnInfo[] columns) {
      this.columns = columns;
   }

   public Parameter[] getParameters() {
      return parameters;
   }

   public void setParameters(Parameter[] parameters) {
      this.parameters = parameters;
   }
}
