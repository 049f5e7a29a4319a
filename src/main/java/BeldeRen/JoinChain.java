/*
 * Holds a FROM item together with its join and the query parts built with it. The builder fills a
 * private chain, and build copies that chain into a new one, so later builder calls don't change a
 * chain already built.
 */
package BeldeRen;

/**
 * A FROM item with the chain of its joins: {@code source JOIN next ON ... JOIN ...}.
 */
public class JoinChain extends ConditionItem {
    private Object columns, distinct, limit, groupBy, having, orderBy, setOp, flags;

    JoinChain() {
    }

    static JoinChain of(TableReference t) {
        // A null or an existing chain comes back as it is; any other reference is copied into a
        // new chain.
        if (t == null || t instanceof JoinChain) return (JoinChain) t;
        JoinChain c = new JoinChain();
        c.copyFrom(t);
        return c;
    }

    /** This item without its join. */
    public TableReference getFromSource() {
        JoinChain c = new JoinChain();
        c.copyFrom(this);
        // Works on a copy, so this chain keeps its join.
        c.join = null;
        return c;
    }

    public Object getColumns() { return columns; }
    public Object getDistinct() { return distinct; }
    public Object getLimit() { return limit; }
    public Object getGroupBy() { return groupBy; }
    public Object getHaving() { return having; }
    public Object getOrderBy() { return orderBy; }
    public Object getSetOp() { return setOp; }
    public Object getFlags() { return flags; }

    public static ChainBuilder builder(Object columns, Object distinct, Object limit) {
        ChainBuilder b = new ChainBuilder();
        b.c.columns = columns;
        b.c.distinct = distinct;
        b.c.limit = limit;
        return b;
    }

    public static ChainBuilder builderFrom(TableReference source) { return new ChainBuilder().setFromSource(source); }

    /**
     * Builds a chain node from a source and a join.
     */
    public static class ChainBuilder {
        private final JoinChain c = new JoinChain();

        public ChainBuilder setFromSource(TableReference s) {
            // The join is saved and put back because copyFrom may replace it with the source's
            // join; restoring it lets setJoin come before setFromSource.
            JoinSpec j = c.join;
            if (s != null) c.copyFrom(s);
            c.join = j;
            return this;
        }
        public ChainBuilder setJoin(JoinSpec j) { c.join = j; return this; }
        public ChainBuilder setGroupBy(Object v) { c.groupBy = v; return this; }
        public ChainBuilder setHaving(Object v) { c.having = v; return this; }
        public ChainBuilder setOrderBy(Object v) { c.orderBy = v; return this; }
        public ChainBuilder setSetOp(Object v) { c.setOp = v; return this; }
        public ChainBuilder setFlags(Object v) { c.flags = v; return this; }

        public JoinChain build() {
            JoinChain r = new JoinChain();
            r.copyFrom(c);
            // The query fields are assigned after copyFrom, so the built chain carries the
            // builder's values for them.
            r.columns = c.columns; r.distinct = c.distinct; r.limit = c.limit; r.groupBy = c.groupBy;
            r.having = c.having; r.orderBy = c.orderBy; r.setOp = c.setOp; r.flags = c.flags;
            return r;
        }
    }
}
