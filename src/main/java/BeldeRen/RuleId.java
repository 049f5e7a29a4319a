package BeldeRen;

/**
 * Rule kinds, by their {@link QueryContext} names.
 */
final class RuleId {
    static final QueryContext DistinctLimitNormalizer = QueryContext.DistinctLimitNormalizer;
    static final QueryContext AppendNestedQueryTableName = QueryContext.AppendNestedQueryTableName;
}
