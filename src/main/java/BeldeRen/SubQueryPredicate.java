/*
 * Base for predicates over a sub-query; it keeps the query, set once, for subclasses and callers.
 */
package BeldeRen;

/**
 * A predicate over a sub-query.
 */
public abstract class SubQueryPredicate extends Predicate {
    protected final CompositeExpression query;

    protected SubQueryPredicate(CompositeExpression query) { this.query = query; }

    public CompositeExpression getSubQuery() { return query; }
}
