package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a statement with an EXISTS sub-query that selects {@code DISTINCT *}.
 */
class DistinctChecker {
    private boolean passed;

    void check(Container c) throws Exception {
        for (CompositeExpression q : existsQueries(c)) passed |= q.isDistinct() && q.getStatements().size() == 1 && q.getStatements().get(0) instanceof StarItem;
    }

    boolean passed() { return passed; }

    /** The sub-queries of the EXISTS predicates of a statement, at any depth. */
    static List<CompositeExpression> existsQueries(Container c) throws Exception {
        final List<CompositeExpression> r = new ArrayList<CompositeExpression>();
        for (CompositeExpression b : StatementRewriter.blocks(c))
            StatementRewriter.replace(b.getWhere(), null, new SubstitutionMap() {
                @Override
                Expression map(Expression e) {
                    if (e instanceof ExistsExpression) r.add(((ExistsExpression) e).getQuery());
                    return e;
                }
            });
        return r;
    }
}
