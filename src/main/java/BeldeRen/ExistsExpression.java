/*
 * An EXISTS predicate over one sub-query; getQuery exposes the query field inherited from
 * SubQueryPredicate.
 */
package BeldeRen;

/**
 * {@code EXISTS (sub-query)}.
 */
public class ExistsExpression extends SubQueryPredicate {
    public ExistsExpression(CompositeExpression query) { super(query); }

    public CompositeExpression getQuery() { return query; }
}
