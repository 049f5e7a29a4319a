package BeldeRen;

/** The rewrite {@link Context} as sub-query rules take it. */
public interface ExpressionNode {
}
