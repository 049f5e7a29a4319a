package BeldeRen;

/**
 * A value expression.
 */
public abstract class Expression extends Statement {
    /** Maps a child expression to its replacement. */
    public interface Mapper { Expression map(Expression e) throws Exception; }

    public boolean isConstant() { return false; }

    @Override
    public Expression getValueNode() { return this; }

    /** Returns this node with each child replaced by {@code m.map(child)}; the same node when nothing changed. */
    public Expression mapChildren(Mapper m) throws Exception { return this; }

    /** Evaluates a constant expression. */
    public EvalResult evaluate() {
        try {
            return EvalResult.of(new Evaluator(null, null).eval(this, null));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new EngineCheckedException(e);
        }
    }

    protected static Expression map(Mapper m, Expression e) throws Exception { return e == null ? null : m.map(e); }
}
