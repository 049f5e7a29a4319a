package BeldeRen;

/**
 * A FROM item.
 */
public class ConditionItem extends TableReference {
    /** True for a derived table or a nested join. */
    public boolean isNested() { return subQuery != null || nested != null || join != null; }

    /** A builder for a FROM item holding {@code item} as a nested join. */
    public static Builder wrap(ConditionItem item) { return new Builder().nested(item); }
}
