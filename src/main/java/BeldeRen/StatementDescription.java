package BeldeRen;

/** The description of a statement: the statement as parsed. */
public class StatementDescription implements ExecutionResult {
   private final ParsedStatement statement;

   public StatementDescription(ParsedStatement statement) {
      this.statement = statement;
   }

   public ParsedStatement getStatement() {
      return statement;
   }

   public DescriptionKind getKind() {
      return DescriptionKind.Statement;
   }
}
