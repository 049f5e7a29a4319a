package BeldeRen;

import java.util.HashMap;
import java.util.Map;

/**
 * The query translator behind DelegatingListener: translate(String) parses a query with the SQL engine's parser and
 * gives it back as the engine writes it (SqlWriter), telling the listener what it holds: each table (onTable, and
 * onTableReference with the statement kind, catalog (or schema) and sub-query depth), each column (onColumnReference with its table
 * and its SQL), each WHERE clause (onQueryFragment), then onComplete. Settings: Tracing (onMessage(0) gets the query and
 * its translation), Caching (a query translated before is answered from the cache, without events), Validating (a query
 * that does not parse is an error; else it comes back unchanged, and onMessage(1) gets the parser's message).
 */
public class QueryTranslator extends ComponentBase {
   private final Map<String, String> cache = new HashMap<String, String>();

   public QueryTranslator(QueryEventListener events, Object owner) {
      super("QueryTranslator", events, owner);
   }

   public void setTracing(boolean value) { set("Tracing", value); }
   public void setCaching(boolean value) { set("Caching", value); }
   public void setValidating(boolean value) { set("Validating", value); }

   public String translate(String query) throws EngineCheckedException {
      QueryEventListener listener = (QueryEventListener) events;
      boolean caching = Strings.toBoolean(get("Caching"), false);
      if (caching && cache.containsKey(query)) return cache.get(query);
      Container statement;
      try {
         statement = ExpressionHolder.parse(query, ParserOptions.defaults()).getContainer();
      } catch (CommandException e) {
         if (Strings.toBoolean(get("Validating"), false)) throw error(1, Strings.getMessage(e));
         listener.onMessage(1, Strings.getMessage(e));
         return query;
      }
      String sql = SqlWriter.create().write(statement).toSql();
      if (Strings.toBoolean(get("Tracing"), false)) listener.onMessage(0, query + " => " + sql);
      try {
         walk(listener, statement, statement.getType().toString(), 0);
      } catch (Exception e) {
         throw error(2, Strings.getMessage(e));
      }
      listener.onComplete();
      if (caching) cache.put(query, sql);
      return sql;
   }

   private void walk(QueryEventListener listener, Container c, String origin, int level) throws Exception {
      if (c instanceof CompoundSelect) {
         walk(listener, ((CompoundSelect) c).getLeft(), origin, level);
         walk(listener, ((CompoundSelect) c).getRight(), origin, level);
         return;
      }
      for (TableReference t : c.from) table(listener, t, origin, level);
      if (c.getWhere() != null) listener.onQueryFragment(origin, SqlWriter.create().write(c.getWhere()).toSql());
      for (Expression e : Rel.expressions(c)) expression(listener, e, origin, level);
   }

   private void table(QueryEventListener listener, TableReference t, String origin, int level) {
      if (t.getTableName() != null) {
         listener.onTable(t.getTableName());
         listener.onTableReference(origin, t.getCatalog() != null ? t.getCatalog() : t.getSchema(), level, t.getTableName());
      }
      if (t.getNested() != null) table(listener, t.getNested(), origin, level);
      if (t.getJoin() != null) table(listener, t.getJoin().getNext(), origin, level);
   }

   private void expression(QueryEventListener listener, Expression e, String origin, int level) throws Exception {
      if (e == null) return;
      if (e instanceof ColumnExpression) {
         TableReference t = e instanceof ColumnReference ? ((ColumnReference) e).getTable() : null;
         listener.onColumnReference(origin, ((ColumnExpression) e).getColumnName(), t == null ? null : t.getName(), SqlWriter.create().write(e).toSql());
      }
      if (e instanceof SubQueryExpression) walk(listener, ((SubQueryExpression) e).getSubQuery(), origin, level + 1);
      if (e instanceof SubQueryPredicate) walk(listener, ((SubQueryPredicate) e).getSubQuery(), origin, level + 1);
      e.mapChildren(x -> {
         expression(listener, x, origin, level);
         return x;
      });
   }
}
