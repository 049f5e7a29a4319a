/*
 * Stores ordered, multi-valued string items under case-insensitive names and keeps the first
 * spelling seen for display. values holds the lists and names holds the spellings, both keyed by
 * the lower-cased name, so each write touches both maps. set and setAt write, get, getAt and count
 * read, applyOptions copies another item in, and the one-line aliases forward to these.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named, multi-valued item: a request's inputs, a connection's settings or an output row. Names are compared
 * without case; a name set with a trailing '#' appends a value; remove("x*") removes by prefix.
 */
public class ApiClient {
   /**
    * Maps a lower-cased name to the spelling first used for it; putIfAbsent keeps later spellings
    * from replacing it.
    */
   private final LinkedHashMap<String, String> names = new LinkedHashMap<>();
   private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<>();
   /**
    * When false, set ignores names that are not yet present; setAt and applyOptions do not check
    * it.
    */
   private boolean append = true;
   private String namespace = "";

   public String get(String name) {
      ArrayList<String> list = values.get(name.toLowerCase());
      return list == null || list.isEmpty() ? null : list.get(0);
   }

   public String getAt(String name, int index) {
      ArrayList<String> list = values.get(name.toLowerCase());
      // A missing name or an index past the end gives null; a negative index throws.
      return list == null || index >= list.size() ? null : list.get(index);
   }

   public int count(String name) {
      ArrayList<String> list = values.get(name.toLowerCase());
      return list == null ? 0 : list.size();
   }

   public void set(String name, String value) {
      // A call with 'tags#' adds a value to tags, while 'tags' replaces its list with the one
      // value.
      boolean add = name.endsWith("#");
      if (add) {
         name = name.substring(0, name.length() - 1);
      }
      String key = name.toLowerCase();
      if (!append && !values.containsKey(key)) {
         return;
      }
      ArrayList<String> list = values.computeIfAbsent(key, k -> new ArrayList<>());
      names.putIfAbsent(key, name);
      if (!add) {
         list.clear();
      }
      list.add(value);
   }

   public void setAt(String name, String value, int index) {
      ArrayList<String> list = values.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<>());
      names.putIfAbsent(name.toLowerCase(), name);
      // Missing positions up to the index are padded with null, so setAt(x, v, 2) on an empty item
      // gives [null, null, v].
      while (list.size() <= index) {
         list.add(null);
      }
      list.set(index, value);
   }

   public void put(String name, String value) {
      set(name, value);
   }

   public void putAll(Map<String, String> map) {
      for (Map.Entry<String, String> e : map.entrySet()) {
         set(e.getKey(), e.getValue());
      }
   }

   /** Removes a name, or every name starting with the text before a trailing '*'. */
   public void remove(String name) {
      String key = name.toLowerCase();
      if (key.endsWith("*")) {
         String prefix = key.substring(0, key.length() - 1);
         // A call with 'ab*' drops ab, abc and ABD alike, since the keys are lower case; a bare
         // '*' empties the item.
         values.keySet().removeIf(k -> k.startsWith(prefix));
         names.keySet().removeIf(k -> k.startsWith(prefix));
      } else {
         values.remove(key);
         names.remove(key);
      }
   }

   public Iterable<String> names() {
      // Returns a copy, so callers may add or remove names while iterating.
      return new ArrayList<>(names.values());
   }

   /** Resets the item's mode (namespace, append); with clearValues its values go too. */
   public void reset(boolean clearValues) {
      namespace = "";
      append = true;
      if (clearValues) {
         values.clear();
         names.clear();
      }
   }

   /** Copies every value of another item into this one. */
   public void applyOptions(ApiClient other) {
      // Values go in by index and overwrite same-named values position by position: x=[a,b,c]
      // taking x=[d] becomes [d,b,c].
      for (String name : other.names()) {
         for (int i = 0; i < other.count(name); i++) {
            setAt(name, other.getAt(name, i), i);
         }
      }
   }

   public void setConnectionInfo(ApiClient settings) {
      applyOptions(settings);
   }

   /**
    * These aliases forward to get, getAt, count, set, remove or applyOptions; setTenantId and
    * setApiKey write under fixed names.
    */
   public void configure(ApiClient settings) { applyOptions(settings); }
   public void setSettings(ApiClient settings) { applyOptions(settings); }
   public String getField(String name) { return get(name); }
   public String getParameter(String name) { return get(name); }
   public void setField(String name, String value) { set(name, value); }
   public void putField(String name, String value) { set(name, value); }
   public void setParameter(String name, String value) { set(name, value); }
   public void setTenantId(String tenantId) { set("TenantId", tenantId); }
   public void setApiKey(String token) { set("OAuthAccessToken", token); }
   public String getValue(String name) { return get(name); }
   public String getParam(String name) { return get(name); }
   public String getParam(String name, int index) { return getAt(name, index); }
   public int countParams(String name) { return count(name); }
   public void setParam(String name, String value) { set(name, value); }
   public void setInputs(ApiClient inputs) { applyOptions(inputs); }
   public void addAll(ApiClient settings) { applyOptions(settings); }
   public void putAll(ApiClient settings) { applyOptions(settings); }
   public void removeColumns(String pattern) { remove(pattern); }
   public void applySettings(ApiClient settings) { applyOptions(settings); }

   /** The names that match a pattern in which '*' stands for any text. */
   public String[] getNames(String pattern) {
      // The pattern is quoted literally, and each '*' closes the quote, adds .*, and reopens it,
      // so 'user*' becomes \Quser\E.*\Q\E. Both sides are lower case, and matches come back in
      // their first spelling.
      String regex = ("\\Q" + pattern.toLowerCase() + "\\E").replace("*", "\\E.*\\Q");
      return names.keySet().stream().filter(k -> k.matches(regex)).map(names::get).toArray(String[]::new);
   }

   /** When false, only names already present take values. */
   public void setAppend(boolean append) {
      this.append = append;
   }

   public void setStrict(boolean strict) {
      setAppend(!strict);
   }

   public String getNamespace() {
      return namespace;
   }

   /**
    * namespace is only stored, reset and copied; no lookup here reads it.
    */
   public void setNamespace(String namespace) {
      this.namespace = namespace;
   }

   /**
    * The copy takes the values and the namespace, but starts with append on.
    */
   public ApiClient copy() {
      ApiClient c = new ApiClient();
      c.applyOptions(this);
      c.namespace = namespace;
      return c;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      for (String key : values.keySet()) {
         // Prints each list in ArrayList form, for example Name=[a, b].
         sb.append(sb.length() > 0 ? ", " : "").append(names.get(key)).append('=').append(values.get(key));
      }
      return sb.toString();
   }
}
