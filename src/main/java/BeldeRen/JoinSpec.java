/*
 * Stores a join's kind, its right-hand chain, the ON condition, an alias and a hint; every field
 * is fixed at construction.
 */
package BeldeRen;

/**
 * The join of a FROM item to the next one: {@code JOIN next ON condition}.
 */
public class JoinSpec {
    private final JoinType type;
    private final JoinChain next;
    private final Predicate condition;
    private final String alias;
    private final Object hint;

    public JoinSpec(JoinType type, TableReference right, Predicate condition) {
        // A plain table reference is wrapped with JoinChain.of, and alias and hint stay null.
        this(type, JoinChain.of(right), condition, null, null);
    }

    public JoinSpec(JoinType type, JoinChain next, Predicate condition, String alias, Object hint) {
        this.type = type;
        this.next = next;
        this.condition = condition;
        this.alias = alias;
        this.hint = hint;
    }

    public JoinType getType() { return type; }
    /**
     * Same value as getType, under a second name.
     */
    public JoinType getJoinType() { return type; }
    public JoinChain getNext() { return next; }
    public Predicate getCondition() { return condition; }
    public String getAlias() { return alias; }
    public Object getHint() { return hint; }
}
