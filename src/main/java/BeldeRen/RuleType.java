package BeldeRen;

/**
 * Rule kinds, by their {@link QueryContext} names.
 */
final class RuleType {
    static final QueryContext ContradictoryCriteria = QueryContext.ContradictoryCriteria;
}
