package BeldeRen;

/**
 * Two columns a join makes equal.
 */
class EqualityPair {
    private final ColumnReference first, second;

    EqualityPair(ColumnReference first, ColumnReference second) {
        this.first = first;
        this.second = second;
    }

    /** The column paired with {@code c}, or null when {@code c} is neither. */
    ColumnReference getOther(ColumnReference c) {
        return EqualityPropagationVisitor.sameColumn(c, first) ? second : EqualityPropagationVisitor.sameColumn(c, second) ? first : null;
    }
}
