/*
 * Turns correlated scalar subqueries in a SELECT list into LEFT joins against grouped derived
 * tables. rewrite walks into both sides of a BinaryExpression2, runs ConditionRewriter2 over the
 * SELECT, then, for each aliased item whose subquery qualifies, strips the inner WHERE, groups the
 * inner query by its correlated columns, joins it to the outer FROM under a NESTED_QUERYn alias
 * and replaces the item with a reference to the joined column. collectCorrelated decides which
 * subqueries qualify and gathers the grouping columns; buildCountCase handles COUNT results.
 */
package BeldeRen;

import java.util.List;

public class NestedQueryRewriter extends ConditionVisitor {
    /**
     * Numbers join aliases from 1 and is never reset within an instance, e.g. the second rewritten
     * subquery joins as NESTED_QUERY2.
     */
    private int aliasCounter = 1;

    public NestedQueryRewriter(ConditionVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void rewrite(Container container, RewriteScope scope, ExprOptions options)
            throws Exception {
        // Anything other than a composite expression is left unchanged; a BinaryExpression2 has
        // its two sides rewritten separately.
        if (!(container instanceof CompositeExpression))
            return;
        if (container instanceof BinaryExpression2) {
            BinaryExpression2 set = (BinaryExpression2) container;
            rewrite(set.getFirst(), scope, options);
            rewrite(set.getSecond(), scope, options);
            return;
        }

        SelectBlock select = (SelectBlock) container;

        ConditionRewriter2 cr = new ConditionRewriter2(this, errors, scope, options);
        cr.process(select);

        // Outer queries with a non-empty GROUP BY keep their subqueries as they are.
        if (select.getGroupBy() != null) {
            if (select.getGroupBy().size() > 0)
                return;
        }

        ConditionList items = select.getItems();
        for (int j = 0; j < items.size(); j++) {
            Statement statement = (Statement) items.get(j);
            if (!(statement instanceof AliasedStatement))
                continue;
            AliasedStatement select_expr = (AliasedStatement) statement;

            SubqueryWrapper subquery = (SubqueryWrapper) select_expr.getExpression();
            CompositeExpression inner = subquery.getQuery();

            TableReference outer_table = select.getTable();
            TableReference inner_table = inner.getTable();

            ConditionList<Statement> separated_conditions = new ConditionList<Statement>();
            // A subquery is left in place when it has HAVING, any ORDER BY, a limit of 0 or more,
            // or a WHERE that collectCorrelated rejects; otherwise separated_conditions now holds
            // its correlated inner columns.
            if (inner.getHaving() != null || inner.getOrderBy().size() > 0 || inner.getLimit() >= 0
                    || !collectCorrelated(inner.getWhere(), inner_table, separated_conditions))
                continue;

            ConditionList inner_items = inner.getItems();
            Statement first_item = (Statement) inner_items
                    .get(0);

            String alias = null;
            if (select_expr.hasAlias())
                alias = select_expr.getAlias();

            boolean is_count = false;
            // COUNT and COUNT_BIG are flagged because an unmatched LEFT join yields NULL where a
            // count should read 0.
            if (isAggregate(first_item)) {
                Block first_block = (Block) first_item;
                if (Strings.equalsIgnoreCase("COUNT", first_block.getFunctionName())
                        || Strings.equalsIgnoreCase("COUNT_BIG", first_block
                        .getFunctionName()))
                    is_count = true;

                if (alias == null) alias = first_item.getName(); // named, so that the outer query can read it
                if (alias != null) {
                    // the outer alias replaces the alias of the aggregate
                    first_block = new Block(first_block.getFunctionName(), alias,
                            first_block.getArgs(), first_block.getQualifier(), first_block
                            .getSuffix());
                    inner_items.set(0, first_block);
                } else
                    alias = first_item.getAlias();
            } else {
                // wrap the first column in MAX
                ConditionList args = new ConditionList();
                // A non-aggregate first column is wrapped in MAX so the grouped derived table
                // still returns one value per correlated key.
                args.add(inner_items.get(0));

                // simply use alias from the first column if original alias is not
                // defined
                if (alias == null)
                    alias = Block.makeAlias("MAX", args);

                Block aggregated = new Block("MAX", alias, args);
                inner_items.set(0, aggregated);
            }

            // detach condition and add correlated conditions to the list.
            // Later they will be converted to join
            Predicate predicate = inner.getWhere();
            // The WHERE is kept in predicate to become the join condition, and cleared so the
            // inner query no longer filters on outer columns.
            inner.setWhere(null);

            // Each correlated column is both selected and grouped on, e.g. a WHERE of i.k = o.k
            // adds i.k to the select list and GROUP BY so the join can match on it.
            inner_items.addAll(separated_conditions);
            for (int i = 0; i < separated_conditions.size(); i++)
                inner.getGroupBy().add(separated_conditions.get(i));

            if (inner.getGroupCount() > 0) {
                // full key grouping... just drop this
                inner.setHaving(null);
            }

            String join_alias = "NESTED_QUERY" + (aliasCounter++);
            TableReference joined_table = new TableReference.Builder(inner)
                    .alias(join_alias).build();
            // The old WHERE is transformed with a JoinCondition mapping the inner table to the
            // join alias, and the result becomes the LEFT join's condition.
            Predicate new_predicate = StatementRewriter
                    .transform(predicate, null, new JoinCondition(
                            inner_table, TableReference.named(join_alias).build()));

            // LEFT keeps outer rows that have no matching group.
            select.setFrom(StatementRewriter.join(outer_table, joined_table,
                    JoinType.LEFT, false, false, new_predicate));

            Statement new_item;
            if (is_count)
                new_item = buildCountCase(join_alias, alias);
            else
                new_item = new ColumnReference(TableReference.named(join_alias).build(), alias);

            items.set(j, new_item);
        }
    }

    /**
     * True only for a Block whose function name ConstantEvaluator lists as aggregate.
     */
    private boolean isAggregate(Statement expr) {
        if (expr instanceof Block) {
            Block function = (Block) expr;
            if (ConstantEvaluator.isAggregateFunction(function.getFunctionName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects the columns of the given table that the condition, an AND of equalities between a column of that table
     * and a column of another, compares; false if none or if the condition is anything else.
     */
    private boolean collectCorrelated(Expression where, TableReference table,
                                      ConditionList<Statement> list) {
        if (where instanceof BinaryExpression) {
            BinaryExpression cmd = (BinaryExpression) where;
            if (cmd.getOperator() != LogicalOperator.And || !collectCorrelated(cmd.getLeft(), table, list))
                return false;
            if (!collectCorrelated(cmd.getRight(), table, list))
                return false;
        } else if (where instanceof LiteralExpression)
            return false;
        else if (where instanceof ParameterExpression)
            return false;
        else if (where instanceof NotExpression) {
            return false;
        } else if (where instanceof ComparisonPredicate) {
            ComparisonPredicate condition = (ComparisonPredicate) where;
            // Only column = column equalities pass; literals, parameters, NOT and any other node
            // kinds return false.
            if (condition.getOperator() != ComparisonOperator.EQUAL || !(condition.getLeftOperand() instanceof ColumnReference)
                    || !(condition.getRightOperand() instanceof ColumnReference))
                return false;
            // Exactly one of the two columns must belong to the inner table, matched by
            // case-insensitive table name: t.a = o.b adds t.a, t.a = t.b adds two and fails, o.a =
            // x.b adds none and fails; columns without a table reference never count.
            int found = list.size();
            if (condition.getLeftOperand() instanceof ColumnReference) {
                if (((ColumnReference) condition.getLeftOperand()).getTableRef() != null) {
                    ColumnReference column = (ColumnReference) condition.getLeftOperand();
                    if (Strings.equalsIgnoreCase(table.getName(), column.getTableRef().getName()))
                        list.add(column);
                }
            }

            if (condition.getRightOperand() instanceof ColumnReference) {
                if (((ColumnReference) condition.getRightOperand()).getTableRef() != null) {
                    ColumnReference column = (ColumnReference) condition.getRightOperand();
                    if (Strings.equalsIgnoreCase(table.getName(), column.getTableRef().getName()))
                        list.add(column);
                }
            }
            if (list.size() != found + 1)
                return false;
        } else
            return false;

        if (list.isEmpty())
            return false;

        return true;
    }

    /**
     * Builds a CASE named by alias over the joined column, with args laid out as a null slot, the
     * IS NOT NULL test, the column and the constant 0, so an outer row whose LEFT join found
     * nothing reads 0.
     */
    private Block buildCountCase(String join_alias, String alias) {
        ConditionList args = new ConditionList();

        ColumnReference column = new ColumnReference(TableReference.named(join_alias).build(),
                alias);
        ComparisonPredicate predicate = new ComparisonPredicate(column,
                ComparisonOperator.IS_NOT, Constants.nullValue());

        args.add(null);
        args.add(predicate);
        args.add(column);
        args.add(new Constants(new EvalResult(ValueType.NUMBER, "0")));

        return new Block("CASE", alias, args);
    }
}
