package BeldeRen;

/**
 * Qualifies the unqualified columns of an expression with a table.
 */
class AliasMapper {
    SubstitutionMap mapTo(final TableReference table) {
        return new SubstitutionMap() {
            @Override
            Expression map(Expression e) {
                return StatementRewriter.isUnqualified(e) ? new ColumnReference(table, ((ColumnExpression) e).getColumnName()) : e;
            }
        };
    }
}
