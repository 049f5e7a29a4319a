package BeldeRen;

/** The statement a table command runs for: the context attribute "query". */
public class QueryCommand extends ExpressionHolder {
   private final Container target;

   public QueryCommand(Container target) {
      super(target);
      this.target = target;
   }

   public Container getTarget() {
      return target;
   }

   public Container getContainer() {
      return target;
   }

   /** The statement as a query (its WHERE, ORDER BY, LIMIT and OFFSET), or null for another kind of statement. */
   public CompositeExpression getSelect() {
      return target instanceof CompositeExpression ? (CompositeExpression) target : null;
   }

   /** The statement as the INSERT, UPDATE or DELETE it is (its assignments and WHERE). */
   public Container getInsertClause() {
      return target;
   }

   public Container getUpdateClause() {
      return target;
   }

   public Container getDeleteClause() {
      return target;
   }

   public WriteMode getWriteMode() {
      return target instanceof InsertContainer ? WriteMode.INSERT : WriteMode.UPDATE;
   }
}
