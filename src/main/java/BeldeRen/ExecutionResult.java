package BeldeRen;

/** An executor's description of a statement or of its parameters. */
public interface ExecutionResult {
   DescriptionKind getKind();
}
