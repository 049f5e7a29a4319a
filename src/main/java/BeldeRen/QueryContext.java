/*
 * Rewrite rule kinds as bare enum constants with no fields or methods, so each constant carries
 * only its name.
 */
package BeldeRen;

/**
 * The kinds of rewrite rule.
 */
public enum QueryContext {
    AnnotateTableName, CombineCriteria, CorrelatedSubQuery, CriteriaWithSubQuery, DeduplicateInListValues, Distinct, DummyTable,
    EmptyGroupBy, ExpandAsterisk, FormulaAlias, TransformLikeToEquals, SemiAntiJoinIN, SemiAntiJoinEXISTS, ContradictoryCriteria,
    DistinctLimitNormalizer, AppendNestedQueryTableName
}
