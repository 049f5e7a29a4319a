/*
 * Turns a CREATE DATABASE or CREATE SCHEMA text into a name, an IF NOT EXISTS flag and an ordered
 * list of name-value properties, or builds the same kind of node from an existing Database. parse
 * first matches the whole trimmed text with one pattern, then scans its property tail with a
 * second, and getUrl searches the resulting list.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** CREATE DATABASE [IF NOT EXISTS] name [property = 'value' …], parsed; DBURL is the connection string of its provider. */
final class CreateDatabaseNode {
   /**
    * Group 1 is the IF NOT EXISTS clause, group 2 is the name without its optional backquotes, and
    * group 3 is the whole property tail; a doubled quote inside a value stays part of that value.
    */
   private static final Pattern CREATE = Pattern.compile("create\\s+(?:database|schema)\\s+(if\\s+not\\s+exists\\s+)?`?(\\w+)`?((?:\\s*,?\\s*\\w+\\s*=\\s*'(?:[^']|'')*')*)",
         Pattern.CASE_INSENSITIVE);
   private static final Pattern PROPERTY = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^']|'')*)'");
   private final boolean ifNotExists;
   private final String name;
   private final List<NameValuePair> properties = new ArrayList<>();

   private CreateDatabaseNode(boolean ifNotExists, String name) {
      this.ifNotExists = ifNotExists;
      this.name = name;
   }

   /** The node of a CREATE DATABASE text; null for other text. */
   public static CreateDatabaseNode parse(String sql) {
      Matcher m = CREATE.matcher(sql.trim());
      if (!m.matches()) return null;
      CreateDatabaseNode node = new CreateDatabaseNode(m.group(1) != null, m.group(2));
      // Undoes the quote doubling, so owner = 'O''Neil' stores O'Neil.
      for (Matcher p = PROPERTY.matcher(m.group(3)); p.find(); ) node.add(p.group(1), p.group(2).replace("''", "'"));
      return node;
   }

   public static CreateDatabaseNode of(Database database) {
      CreateDatabaseNode node = new CreateDatabaseNode(false, database.getName());
      if (database.getUrl() != null) node.add("DBURL", database.getUrl());
      return node;
   }

   private void add(String name, Object value) {
      NameValuePair p = new NameValuePair();
      p.name = name;
      p.value = value;
      properties.add(p);
   }

   public boolean ifNotExists() {
      return ifNotExists;
   }

   public String getDatabaseName() {
      return name;
   }

   public int getPropertyCount() {
      return properties.size();
   }

   public NameValuePair getProperty(int i) {
      return properties.get(i);
   }

   public String getUrl() {
      // The match is case-insensitive; when DBURL appears twice, the first one wins.
      for (NameValuePair p : properties) if (p.name.equalsIgnoreCase("DBURL")) return (String) p.value;
      return null;
   }
}
