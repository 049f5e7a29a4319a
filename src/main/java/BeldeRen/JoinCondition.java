package BeldeRen;

/**
 * Moves the columns of one table to another: {@code from.c} becomes {@code to.c}.
 */
class JoinCondition extends SubstitutionMap {
    private final TableReference from, to;

    JoinCondition(TableReference from, TableReference to) {
        this.from = from;
        this.to = to;
    }

    @Override
    Expression map(Expression e) {
        if (!(e instanceof ColumnReference) || ((ColumnReference) e).getTable() == null
            || !Strings.equalsIgnoreCase(from.getName(), ((ColumnReference) e).getTable().getName())) return e;
        return new ColumnReference(to, ((ColumnReference) e).getColumnName());
    }
}
