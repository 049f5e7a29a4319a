package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree utilities of the rewrite rules: mapping the nodes of a statement, joining FROM items, and the checks the rules share.
 */
final class StatementRewriter {
    private StatementRewriter() {
    }

    /** The statement with each node (bottom-up) replaced by the map's replacement; the same statement when nothing changed. */
    @SuppressWarnings("unchecked")
    static <T extends Statement> T replace(T s, Statement parent, SubstitutionMap map) throws Exception {
        if (s instanceof SelectColumn) {
            SelectColumn c = (SelectColumn) s;
            Expression e = replace(c.getExpression(), s, map);
            if (e == c.getExpression()) return s;
            return (T) (s instanceof AliasedStatement ? new AliasedStatement(e, c.getAlias()) : new SelectColumn(c.getTable(), c.getAlias(), e));
        }
        if (!(s instanceof Expression)) return s;
        Expression e = ((Expression) s).mapChildren(x -> replace(x, s, map));
        Expression r = map.map(e);
        if (r == null || r == e) return (T) e;
        if (e.hasAlias() && !r.hasAlias()) r.setAlias(e.getAlias());
        return (T) r;
    }

    static <T extends Statement> T transform(T s, Statement parent, SubstitutionMap map) throws Exception { return replace(s, parent, map); }
    static <T extends Statement> T substitute(T s, Statement parent, SubstitutionMap map) throws Exception { return replace(s, parent, map); }
    static Object rewrite(Statement s, Statement parent, Normalizer n) throws Exception { return replace(s, parent, n); }

    /** Rewrites the WHERE and HAVING of each block of a statement with the map. */
    static void replaceConditions(Container root, SubstitutionMap map) throws Exception {
        for (CompositeExpression b : blocks(root)) {
            b.setWhere(replace(b.getWhere(), null, map));
            if (b.getHaving() != null) b.setHaving(replace(b.getHaving(), null, map));
        }
    }

    /** The SELECT blocks of a statement: the branches of set operations and the blocks of all sub-queries. */
    static List<CompositeExpression> blocks(Container c) {
        List<CompositeExpression> r = new ArrayList<CompositeExpression>();
        if (c instanceof CompoundSelect) {
            r.addAll(blocks(((CompoundSelect) c).getLeft()));
            r.addAll(blocks(((CompoundSelect) c).getRight()));
            return r;
        }
        if (c instanceof SelectBlock) r.add((SelectBlock) c);
        if (c != null) for (CompositeExpression q : ConditionRewriter2.subQueries(c, false)) r.addAll(blocks(q));
        return r;
    }

    /** A join condition with only column equalities, which stays in ON. */
    static boolean isTrivial(Predicate p) {
        if (p == null) return true;
        if (p instanceof BinaryExpression && ((BinaryExpression) p).getOperator() == LogicalOperator.And)
            return isTrivial((Predicate) ((BinaryExpression) p).getLeft()) && isTrivial((Predicate) ((BinaryExpression) p).getRight());
        return p instanceof ComparisonPredicate && ((ComparisonPredicate) p).getOperator() == ComparisonOperator.EQUAL
            && ((ComparisonPredicate) p).getLeft() instanceof ColumnExpression && ((ComparisonPredicate) p).getRight() instanceof ColumnExpression;
    }

    /** {@code left} with {@code right} joined at the end of its join chain. */
    static JoinChain join(TableReference left, TableReference right, JoinType type, boolean natural, boolean using, Predicate on) {
        JoinSpec j = left.getJoin();
        JoinSpec spec = j == null ? new JoinSpec(type, right, on)
            : new JoinSpec(j.getType(), join(j.getNext(), right, type, natural, using, on), j.getCondition(), j.getAlias(), j.getHint());
        return JoinChain.builderFrom(left).setJoin(spec).build();
    }

    /** True when a block is not a plain SELECT whose FROM may be rewritten: a set operation, or grouped or paged. */
    static boolean cannotRewrite(Container c, Correlation correlation) {
        if (!(c instanceof SelectBlock)) return true;
        SelectBlock s = (SelectBlock) c;
        return s.getLimit() >= 0 || s.getGroupCount() > 0 || s.getHaving() != null;
    }

    /** True when a condition reads a column of the first table (the outer one) while the second differs from it. */
    static boolean isCorrelated(Predicate p, ConditionList<TableReference> tables) throws Exception {
        String outer = tables.get(0).getName();
        if (p == null || Strings.equalsIgnoreCase(outer, tables.get(1).getName())) return false;
        boolean[] found = {false};
        replace(p, null, new SubstitutionMap() {
            @Override
            Expression map(Expression e) {
                found[0] |= e instanceof ColumnReference && ((ColumnReference) e).getTable() != null
                    && Strings.equalsIgnoreCase(outer, ((ColumnReference) e).getTable().getName());
                return e;
            }
        });
        return found[0];
    }

    /** The engine's own tables, which have no metadata. */
    static boolean isIgnored(String table, SqlDialect dialect) { return "#DUMMY".equalsIgnoreCase(table); }

    /** True for an unqualified column (not {@code *}). */
    static boolean isUnqualified(Expression e) {
        return e instanceof ColumnExpression && !"*".equals(((ColumnExpression) e).getColumnName())
            && !(e instanceof ColumnReference && ((ColumnReference) e).getTable() != null);
    }

    /** The conjuncts of an AND tree. */
    static List<Expression> conjuncts(Expression e, List<Expression> out) {
        if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == LogicalOperator.And) {
            conjuncts(((BinaryExpression) e).getLeft(), out);
            conjuncts(((BinaryExpression) e).getRight(), out);
        } else if (e != null) out.add(e);
        return out;
    }
}
