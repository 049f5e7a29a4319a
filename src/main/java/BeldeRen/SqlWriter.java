package BeldeRen;

import java.math.BigDecimal;
import java.util.List;

/**
 * Prints a statement tree back to SQL text.
 */
public class SqlWriter {
    /**
     * Every write appends to this one buffer, so toSql returns all text written so far; a
     * statement needs its own writer.
     */
    private final StringBuilder sb = new StringBuilder();
    private final Settings options = new Settings();

    /**
     * Printing options.
     */
    public static class Settings {
        /**
         * Off by default, so parameters print as their names.
         */
        boolean inlineValues;

        /** Prints bound parameters as their values. */
        public Settings setInlineValues(boolean inline) { inlineValues = inline; return this; }
    }

    public static SqlWriter create() { return new SqlWriter(); }

    public Settings getOptions() { return options; }

    public String toSql() { return sb.toString(); }

    public SqlWriter write(Container c) {
        if (c instanceof CompoundSelect) {
            CompoundSelect u = (CompoundSelect) c;
            write(u.getLeft());
            sb.append(u.isAll() ? " UNION ALL " : " UNION ");
            write(u.getRight());
            return tail(u);
        }
        if (c instanceof SelectBlock) {
            SelectBlock s = (SelectBlock) c;
            sb.append(s.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
            items(s.getStatements(), true);
            if (!s.getFromList().isEmpty()) {
                sb.append(" FROM ");
                for (int i = 0; i < s.getFromList().size(); i++) writeTable(sep(i, s.getFromList().get(i)));
            }
            where(s.getWhere());
            if (s.getGroupCount() > 0) {
                sb.append(" GROUP BY ");
                items(s.getGroupBy(), false);
            }
            if (s.getHaving() != null) append(" HAVING ").write(s.getHaving());
            return tail(s);
        }
        if (c instanceof SubqueryContainer) {
            SubqueryContainer i = (SubqueryContainer) c;
            append("INSERT INTO ").writeTable(i.getTable());
            if (!i.getColumnNames().isEmpty()) {
                sb.append(" (");
                for (int k = 0; k < i.getColumnNames().size(); k++) name(sep(k, i.getColumnNames().get(k)));
                sb.append(')');
            }
            return append(" ").write(i.getSourceQuery());
        }
        if (c instanceof InsertContainer) {
            InsertContainer i = (InsertContainer) c;
            append("INSERT INTO ").writeTable(i.getTable()).append(" (");
            // Column names come from the first row's items, which the parser sets to row 0; every
            // row follows that order.
            for (int k = 0; k < i.getStatements().size(); k++) name(sep(k, i.getStatements().get(k)).getName());
            sb.append(") VALUES ");
            for (int r = 0; r < i.getRows().size(); r++) {
                sb.append(r > 0 ? ", (" : "(");
                List<Statement> row = i.getRows().get(r);
                for (int k = 0; k < row.size(); k++) write(sep(k, row.get(k)).getValueNode());
                sb.append(')');
            }
            return this;
        }
        if (c instanceof FilteredContainer) {
            append("UPDATE ").writeTable(c.getTable()).append(" SET ");
            assignments(c.getStatements(), "");
            return where(c.getWhere());
        }
        if (c instanceof DeleteContainer) return append("DELETE FROM ").writeTable(c.getTable()).where(c.getWhere());
        // Any container not matched above is printed as EXEC.
        append("EXEC ").name(c.getTableName()).append(c.getStatements().isEmpty() ? "" : " ");
        assignments(c.getStatements(), "@");
        return this;
    }

    private SqlWriter append(String s) { sb.append(s); return this; }

    /**
     * Writes ", " before every item but the first, and returns the item for inline use.
     */
    private <T> T sep(int i, T item) {
        if (i > 0) sb.append(", ");
        return item;
    }

    private void assignments(List<Statement> list, String prefix) {
        for (int i = 0; i < list.size(); i++) {
            String n = sep(i, list.get(i)).getName();
            sb.append(prefix);
            // The prefix is printed once and stripped from a name that already has it, so "@x" and
            // "x" both print as "@x".
            name(n.startsWith(prefix) ? n.substring(prefix.length()) : n);
            append(" = ").write(list.get(i).getValueNode());
        }
    }

    private SqlWriter where(Predicate p) {
        if (p != null) append(" WHERE ").write(p);
        return this;
    }

    private SqlWriter tail(CompositeExpression q) {
        for (int i = 0; i < q.getOrderBy().size(); i++) {
            OrderItem o = q.getOrderBy().get(i);
            append(i == 0 ? " ORDER BY " : ", ").write(o.getExpression());
            // ASC is the default and is not printed.
            if (o.getDirection() == SortDirection.DESC) sb.append(" DESC");
        }
        // The parser stores -1 for no limit, and an offset of 0 is left out, so limit -1 with
        // offset 5 prints only " OFFSET 5".
        if (q.getLimit() >= 0) sb.append(" LIMIT ").append(q.getLimit());
        if (q.getOffset() > 0) sb.append(" OFFSET ").append(q.getOffset());
        return this;
    }

    private void items(List<?> list, boolean aliases) {
        for (int i = 0; i < list.size(); i++) {
            Statement s = (Statement) sep(i, list.get(i));
            write(s);
            // A SelectColumn prints its own alias in write(Statement), so it is skipped here to
            // avoid a second one.
            if (aliases && s.hasAlias() && !(s instanceof SelectColumn)) append(" AS ").name(s.getAlias());
        }
    }

    public SqlWriter writeTable(TableReference t) {
        if (t.getSubQuery() != null) append("(").write(t.getSubQuery()).append(")");
        else if (t.getNested() != null) append("(").writeTable(t.getNested()).append(")");
        else {
            if (t.getCatalog() != null) name(t.getCatalog()).sb.append('.');
            if (t.getSchema() != null) name(t.getSchema()).sb.append('.');
            name(t.getTableName());
        }
        if (t.getAlias() != null) append(" AS ").name(t.getAlias());
        // This walks the join chain, where each join's next table carries the following join.
        for (JoinSpec j = t.getJoin(); j != null; j = j.getNext().getJoin()) {
            // The enum name prints with underscores as spaces: LEFT_SEMI prints LEFT SEMI JOIN.
            sb.append(' ').append(j.getType().name().replace('_', ' ')).append(" JOIN ");
            writeTable(j.getNext().getFromSource());
            // ON is printed only when the join has a condition.
            if (j.getCondition() != null) append(" ON ").write(j.getCondition());
        }
        return this;
    }

    private SqlWriter name(String n) {
        // A name prints bare only when it matches a plain identifier and is no keyword. Otherwise
        // it is double-quoted with inner quotes doubled: ORDER prints as "ORDER" and my"col as
        // "my""col".
        boolean plain = n.matches("[A-Za-z_#][A-Za-z0-9_]*") && !SqlParser.isKeyword(n);
        sb.append(plain ? n : '"' + n.replace("\"", "\"\"") + '"');
        return this;
    }

    public SqlWriter write(Statement s) {
        if (s == null) return this;
        if (s instanceof SelectColumn) {
            write(((SelectColumn) s).getExpression());
            if (s.getAlias() != null) append(" AS ").name(s.getAlias());
        } else if (s instanceof StarItem) {
            if (((StarItem) s).getTable() != null) name(((StarItem) s).getTable().getName()).sb.append('.');
            sb.append('*');
        } else if (s instanceof ColumnReference && ((ColumnReference) s).getTable() != null) {
            name(((ColumnReference) s).getTable().getName()).append(".").name(((ColumnReference) s).getColumnName());
        } else if (s instanceof ColumnExpression) {
            String n = ((ColumnExpression) s).getColumnName();
            // "*" is never quoted, as in COUNT(*).
            if (n.equals("*")) sb.append(n);
            else name(n);
        } else if (s instanceof Constants) {
            literal(((Constants) s).getResult().getValue());
        } else if (s instanceof ParameterExpression) {
            ParameterExpression p = (ParameterExpression) s;
            // Bound values print inline only when inlineValues is set; otherwise the placeholder
            // text prints, "?" or "@x".
            if (options.inlineValues && p.getBound() != null) literal(p.getBound().getValue());
            else sb.append(p.getParameterName());
        } else if (s instanceof NameExpression) {
            // Printed raw and unquoted: CAST type names and SQL_TSI_ interval units.
            sb.append(s.getName());
        } else if (s instanceof ComparisonPredicate) {
            ComparisonPredicate p = (ComparisonPredicate) s;
            write(p.getLeft());
            sb.append(' ').append(p.getOperator()).append(' ');
            write(p.getRight());
        } else if (s instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) s;
            // AND and OR are always parenthesized so grouping survives the round trip: "a OR b AND
            // c" prints "(a OR (b AND c))".
            append("(").write(b.getLeft()).append(b.getOperator() == LogicalOperator.Or ? " OR " : " AND ").write(b.getRight()).append(")");
        } else if (s instanceof NotExpression) {
            // NOT always wraps its operand in parentheses for the same reason.
            append("NOT (").write(((NotExpression) s).getOperand()).append(")");
        } else if (s instanceof ValueListOperand) {
            Expression[] v = ((ValueListOperand) s).getValues();
            sb.append('(');
            for (int i = 0; i < v.length; i++) write(sep(i, v[i]));
            sb.append(')');
        } else if (s instanceof ExistsExpression) {
            append("EXISTS (").write(((ExistsExpression) s).getQuery()).append(")");
        } else if (s instanceof SubQueryExpression) {
            append("(").write(((SubQueryExpression) s).getSubQuery()).append(")");
        } else if (s instanceof Block) {
            block((Block) s);
        }
        return this;
    }

    private void block(Block b) {
        String n = b.getFunctionName();
        List<Expression> a = b.getArgs();
        // A block carrying an expression prints that instead of the call.
        if (b.expression() != null) {
            write(b.expression());
        } else if (SqlParser.isOperator(n)) {
            if (a.size() == 1) append(n + "(").write(a.get(0)).append(")");
            else append("(").write(a.get(0)).append(" " + n + " ").write(a.get(1)).append(")");
        } else if ("CASE".equals(n)) {
            sb.append("CASE");
            if (a.get(0) != null) append(" ").write(a.get(0));
            int i = 1;
            // This reads the parser's layout: slot 0 is the optional operand, then come WHEN/THEN
            // pairs, and a leftover argument is ELSE.
            for (; i + 1 < a.size(); i += 2) append(" WHEN ").write(a.get(i)).append(" THEN ").write(a.get(i + 1));
            if (i < a.size()) append(" ELSE ").write(a.get(i));
            sb.append(" END");
        } else if ("CAST".equals(n)) {
            append("CAST(").write(a.get(0)).append(" AS ").write(a.get(1)).append(")");
        } else {
            sb.append(n).append('(');
            if (b.getQualifier() != null) sb.append(b.getQualifier()).append(' ');
            for (int i = 0; i < a.size(); i++) write(sep(i, a.get(i)));
            sb.append(')');
        }
    }

    private void literal(Object v) {
        if (v == null) sb.append("NULL");
        else if (v instanceof Boolean) sb.append((Boolean) v ? "TRUE" : "FALSE");
        else if (v instanceof BigDecimal) sb.append(((BigDecimal) v).toPlainString());
        else if (v instanceof Number) sb.append(v);
        else if (v instanceof DateUtils) sb.append('\'').append(((DateUtils) v).format("yyyy-MM-dd HH:mm:ss")).append('\'');
        else sb.append('\'').append(v.toString().replace("'", "''")).append('\'');
    }
}
