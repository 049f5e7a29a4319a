package BeldeRen;

/**
 * One step of a PathMatcher pattern: "name" (also matching "prefix:name"), "*" (any node) or "**" (any depth),
 * then optionally "[n]" (the n-th node seen at that level) and "[@attr='value']" (a node with that attribute value).
 */
class NodeMatcher {
   private String name, attribute, value;
   private int count;

   public NodeMatcher() {
      reset();
   }

   public void reset() {
      name = "";
      attribute = null;
      value = null;
      count = -1;
   }

   /** Parses a step; 0 when it is well formed, else 1. */
   public int parse(String pattern) {
      reset();
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*([^\\[\\]@\\s]*)\\s*(?:\\[(\\d+)\\])?\\s*(?:\\[?@([^=\\]\\s]+)(?:\\s*=\\s*'([^']*)')?\\]?)?\\s*").matcher(pattern);
      if (!m.matches() || m.group(1).isEmpty() && m.group(3) == null) {
         return 1;
      }
      name = m.group(1);
      count = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
      attribute = m.group(3);
      value = m.group(4);
      return 0;
   }

   public boolean isDeep() { return name.equals("**"); }
   public boolean isWildcard() { return name.equals("*"); }
   public boolean hasPath() { return !name.isEmpty() && !isDeep() && !isWildcard(); }
   public String getPath() { return name; }
   public boolean hasCount() { return count >= 0; }
   public int getCount() { return count; }
   public boolean hasTemplate() { return attribute != null; }

   /** Whether the node has the attribute (with the value, when one is given), by its name or after its prefix. */
   public boolean matchesTemplate(FilterStateHolder node) {
      TextBuffer found = new TextBuffer();
      boolean has = node.findValue(attribute, found) || node.findAliasStripped(attribute, found);
      return has && (value == null || found.equals(value));
   }

   public boolean matchesSegment(FilterStateHolder node) {
      String text = node.getText();
      return !hasPath() || text.equals(name) || text.endsWith(":" + name);
   }

   public boolean matchesExact(FilterStateHolder node) {
      return matchesSegment(node) && (!hasTemplate() || matchesTemplate(node));
   }
}
