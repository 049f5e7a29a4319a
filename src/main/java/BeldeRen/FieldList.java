package BeldeRen;

/** The columns of a table that COM_FIELD_LIST answers with. */
final class FieldList {
   final ColumnDefinition[] columns;

   public FieldList(ColumnDefinition[] columns) {
      this.columns = columns;
   }
}
