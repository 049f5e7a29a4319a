package BeldeRen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses a session's SQL: its @@ system variables, @ user variables and session functions become their values, then the engine's parser reads it. */
final class QueryParser {
   private static final Pattern VARIABLE = Pattern.compile(
         "(?:@@(?:(?:session|global|local)\\.)?(\\w+)|\\b(database|schema|user|current_user|session_user|system_user|connection_id|version)\\s*\\(\\s*\\)|@(\\w+))"
               + "(\\s*(?:,|$|\\bfrom\\b|\\blimit\\b))?|'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|`[^`]*`", Pattern.CASE_INSENSITIVE);
   private static final Pattern SELECT = Pattern.compile("(?is).*\\bselect\\b");
   private final SessionState state;
   private String query;

   public QueryParser(SessionState state) {
      this.state = state;
   }

   public ExpressionHolder parse(String sql) throws Exception {
      query = expand(sql.trim().replaceAll(";+\\s*$", ""));
      return ExpressionHolder.parse(query, new MySqlDialect().getOptions());
   }

   /** The text of the statement last parsed, with the session's values in, as it runs on the database the criteria name. */
   public IExpressionVisitor rewrite(DatabaseCriteria criteria) {
      String text = query;
      return () -> text;
   }

   /** Puts each @@variable's, @user variable's and session function's value in the text, quoted text aside; a bare one in the select list keeps its text as the column's name. */
   String expand(String sql) throws Exception {
      Matcher m = VARIABLE.matcher(sql);
      StringBuilder out = new StringBuilder();
      while (m.find()) {
         if (m.group(1) == null && m.group(2) == null && m.group(3) == null) continue;
         String value = m.group(1) != null ? variable(m.group(1)) : m.group(3) != null ? state.getSession().variables.get("@" + m.group(3)) : function(m.group(2).toLowerCase());
         if (value == null && m.group(1) != null) throw ExceptionFactory.create("MySQL", "Unknown system variable '{0}'", m.group(1));
         String literal = value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
         if (m.group(4) != null) literal += (selectItem(sql.substring(0, m.start())) ? " AS `" + m.group().substring(0, m.group().length() - m.group(4).length()) + "`" : "") + m.group(4);
         m.appendReplacement(out, Matcher.quoteReplacement(literal));
      }
      return m.appendTail(out).toString();
   }

   /** Whether a value after this text is an item of a select list: after its SELECT, DISTINCT or a comma, outside brackets, before its FROM. */
   private static boolean selectItem(String before) {
      Matcher select = SELECT.matcher(before);
      if (!select.lookingAt()) return false;
      String list = before.substring(select.end());
      return list.matches("(?is)\\s*(distinct\\s*)?|.*,\\s*") && !list.matches("(?is).*\\bfrom\\b.*")
            && list.replaceAll("[^(]", "").length() == list.replaceAll("[^)]", "").length();
   }

   /** The value of a session function: DATABASE()/SCHEMA(), the USER() family, CONNECTION_ID(), VERSION(). */
   private String function(String name) {
      switch (name) {
         case "database": case "schema": return state.hasCurrentDatabase() ? state.getCurrentDatabase() : null;
         case "connection_id": return state.getId();
         case "version": return variable("version");
         default: return state.getSession().user.getName() + "@" + state.getSession().user.getHost();
      }
   }

   /** The session's value of a system variable, else the server's; null when there is no such variable. */
   String variable(String name) {
      String value = state.getSession().variables.get(name);
      if (value == null) value = state.getServer().providers.find(SystemVariablesProvider.class).get(name);
      return value;
   }
}
