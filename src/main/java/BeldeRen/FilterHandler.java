package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which conditions of a query the engine passes to a table source. The engine asks {@link #start} once per table
 * read, then {@link #accepts} for each condition on that table; what is not accepted is filtered locally (the engine
 * filters all rows again in any case). A table the handler does not take gets every condition it could take without one.
 */
public class FilterHandler {
    protected Connection2 options;
    protected Context context;
    protected boolean pushdownComplete;
    /** The conditions left for local filtering. */
    protected final List<Object> pendingPredicates = new ArrayList<Object>();
    /** The comparisons passed to the source. */
    protected final List<ComparisonPredicate> comparisons = new ArrayList<ComparisonPredicate>();
    private TableReference table;
    /** Set when the handler rules the table's conditions. */
    private boolean tablePushed;

    /** Starts on a table of the context's query; false when the handler leaves the table alone (it gets what it would without one). */
    public boolean start(Context context, TableReference table) throws Exception {
        this.context = context;
        this.options = context.getConnection();
        this.table = table;
        pushdownComplete = false;
        pendingPredicates.clear();
        comparisons.clear();
        process(context.getQuery().getSelect());
        tablePushed = canPushTable(new TableNode(table), null);
        return tablePushed;
    }

    /** True when a condition on the table goes to its source. */
    public boolean accepts(Expression condition) throws Exception {
        if (!tablePushed) return true;
        if (!canPushPredicate(condition, null)) {
            deferFilter(condition);
            return false;
        }
        if (condition instanceof ComparisonPredicate && ((ComparisonPredicate) condition).getLeft() instanceof ColumnExpression) {
            ComparisonPredicate p = (ComparisonPredicate) condition;
            String name = ((ColumnExpression) p.getLeft()).getColumnName();
            pendingPredicates.add(p);
            resolveFilterValue(p, column(name), name);
            pendingPredicates.remove(p);
            comparisons.add(p);
        }
        return true;
    }

    /** True when the query's ORDER BY goes to the source too: the handler takes it (rewrite says Complete) and each item is a column it may pass. */
    public boolean acceptsOrderBy(CompositeExpression query) throws Exception {
        if (!tablePushed || query.getOrderBy().isEmpty() || rewrite(new RewriteRequest(query)).getStatus() != HandlerStatus.Complete) return false;
        for (OrderItem o : query.getOrderBy()) if (!canPushColumn(o.getExpression(), null)) return false;
        return true;
    }

    /** True when the source applies all the conditions it takes, so it may also apply the LIMIT. */
    public boolean isComplete(Predicate where) { return !tablePushed || isPushdownComplete(where); }

    private ColumnInfo column(String name) throws Exception {
        ColumnInfo[] cols = options.getColumns(table.getCatalog(), table.getSchema(), table.getTableName());
        if (cols != null) for (ColumnInfo c : cols) if (Strings.equalsIgnoreCase(name, c.getName())) return c.relabel(table.getTableName(), table.getAlias(), c.getLabel());
        return new ColumnInfo(0, table.getCatalog(), table.getSchema(), table.getTableName(), table.getAlias(), name, null, java.sql.Types.OTHER, 0, 0, 0, 0,
            false, false, false, true, true, false, false, null, null, null);
    }

    protected HandlerResult process(CompositeExpression query) { return new StatusResult(HandlerStatus.Continue); }

    protected boolean canPushTable(TableNode node, ResolvedTarget target) { return true; }

    /** Complete when the source may take the query's ORDER BY; the engine sorts the rows again in any case. */
    protected HandlerResult rewrite(RewriteRequest request) throws Exception { return new StatusResult(HandlerStatus.Continue); }

    protected boolean isPushdownComplete(Expression node) { return true; }

    protected boolean canPushColumn(Expression column, ResolvedTarget target) { return column instanceof ColumnExpression; }

    /** A condition goes down when each column it reads may. */
    protected boolean canPushPredicate(Expression condition, ResolvedTarget target) {
        if (condition instanceof ColumnExpression) return canPushColumn(condition, target);
        boolean[] ok = {true};
        try {
            condition.mapChildren(x -> { ok[0] &= x instanceof ColumnExpression ? canPushColumn(x, target) : canPushPredicate(x, target); return x; });
        } catch (Exception e) {
            return false;
        }
        return ok[0];
    }

    /** The value the source filters a comparison's column by (a replacement when the source slices by it); null when it takes the comparison as written. */
    protected Object resolveFilterValue(ComparisonPredicate comparison, ColumnInfo column, String columnName) throws CommandException {
        return comparison.getRight();
    }

    protected void deferFilter(Object condition) { if (!pendingPredicates.contains(condition)) pendingPredicates.add(condition); }

    protected void replaceFilter(Expression condition, FilterReplacement replacement) { pendingPredicates.remove(condition); }

    protected void markUnsupported(Expression node, Clause clause) { deferFilter(node); }
}
