package BeldeRen;

/** A description that tells nothing more than its kind (a metadata statement takes no parameters). */
public class EmptyDescription implements ExecutionResult {
   private final DescriptionKind kind;

   public EmptyDescription(DescriptionKind kind) {
      this.kind = kind;
   }

   public DescriptionKind getKind() {
      return kind;
   }
}
