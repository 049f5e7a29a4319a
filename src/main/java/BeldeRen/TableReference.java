/*
 * Describes one FROM item as plain fields, built through Builder. Builder fills a working
 * JoinChain and copies it into a new JoinChain on each build. An item is a named table, a derived
 * table or a nested join, and its JoinSpec can link it to the next item, forming a chain. The
 * fields are protected with only getters, so changes go through a builder or copyFrom.
 */
package BeldeRen;

/**
 * A FROM item: a table, a derived table (sub-query) or a nested join, with an optional join to the next item.
 */
public class TableReference implements TableInfo {
    protected String catalog, schema, tableName, alias;
    protected CompositeExpression subQuery;
    protected TableReference nested;
    protected JoinSpec join;
    protected Object indexHint, ignoreHint, forceHint, tableOptions;
    protected boolean withoutRowid;

    protected TableReference() {
    }

    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getTableName() { return tableName; }
    public String getAlias() { return alias; }
    /** The name the table is known by in the query: its alias, else its name. */
    public String getName() { return alias != null ? alias : tableName; }
    public CompositeExpression getSubQuery() { return subQuery; }
    public TableReference getNested() { return nested; }
    public JoinSpec getJoin() { return join; }
    public boolean isSubquery() { return subQuery != null; }
    /**
     * Plain means no sub-query, no nested join and no following join; an item with an alias or
     * hints still counts as plain.
     */
    public boolean isPlainTable() { return subQuery == null && nested == null && join == null; }
    public Object getIndexHint() { return indexHint; }
    public Object getIgnoreHint() { return ignoreHint; }
    public Object getForceHint() { return forceHint; }
    public Object getTableOptions() { return tableOptions; }
    public boolean getWithoutRowid() { return withoutRowid; }

    /** This item as a FROM source. */
    public JoinChain toSource() { return JoinChain.of(this); }

    /**
     * A bare table with no catalog, schema or alias; for example, forName("o") gives an item whose
     * getName is o.
     */
    public static TableReference forName(String name) { return named(name).build(); }

    public static Builder named(String name) { return builder(null, null, name); }

    /**
     * Each builder starts with these three names; alias, join and the hints are set afterwards,
     * before build.
     */
    public static Builder builder(String catalog, String schema, String table) {
        Builder b = new Builder();
        b.t.catalog = catalog;
        b.t.schema = schema;
        b.t.tableName = table;
        return b;
    }

    /**
     * Copies each field by reference, so the copy shares o's sub-query, nested item and join.
     */
    protected void copyFrom(TableReference o) {
        catalog = o.catalog; schema = o.schema; tableName = o.tableName; alias = o.alias; subQuery = o.subQuery;
        nested = o.nested; join = o.join; indexHint = o.indexHint; ignoreHint = o.ignoreHint; forceHint = o.forceHint;
        tableOptions = o.tableOptions; withoutRowid = o.withoutRowid;
    }

    @Override
    public String toString() { return SqlWriter.create().writeTable(this).toSql(); }

    /**
     * Builds table references.
     */
    public static class Builder {
        /**
         * The working item the setters fill; each build copies it, so one builder can make several
         * items, though they share any objects set on it.
         */
        protected final JoinChain t = new JoinChain();

        public Builder() {
        }

        /** A derived table. */
        public Builder(CompositeExpression query) { t.subQuery = query; }

        public Builder alias(String alias) { t.alias = alias; return this; }
        public Builder join(JoinSpec join) { t.join = join; return this; }
        public Builder nested(TableReference nested) { t.nested = nested; return this; }
        public Builder indexHint(Object h) { t.indexHint = h; return this; }
        public Builder ignoreHint(Object h) { t.ignoreHint = h; return this; }
        public Builder forceHint(Object h) { t.forceHint = h; return this; }
        public Builder tableOptions(Object o) { t.tableOptions = o; return this; }
        public Builder withoutRowid(boolean w) { t.withoutRowid = w; return this; }

        /**
         * Returns a fresh copy rather than t, so later setter calls leave items already built
         * unchanged.
         */
        public JoinChain build() {
            JoinChain r = new JoinChain();
            r.copyFrom(t);
            return r;
        }
    }
}
