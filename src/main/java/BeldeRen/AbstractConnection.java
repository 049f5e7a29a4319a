/*
 * Parses the JSON text given through setUrl into a tree of LinkedHashMap, ArrayList, String,
 * BigDecimal, Boolean and null values, and lets a caller move a cursor over that tree. connect()
 * builds the tree with a recursive reader that shares the position pos and puts the cursor on the
 * root. setXPath then moves the cursor, and the getters read the cursor node or its children.
 * setUrl and connect must come before any path or value call, and each new connect() puts the
 * cursor back on the root.
 */
package BeldeRen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection to a JSON document: the "URL" is the JSON text, connect() reads it into a tree. An XPath such as
 * "/json/a/b/[2]/c" selects a node from the root "json": a name selects an object member, "[n]" the n-th child
 * (1-based); empty steps are skipped. Node types: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public abstract class AbstractConnection {
    /**
     * find returns this when a path selects nothing, so a JSON null that is present (held as Java
     * null) still counts as found.
     */
    private static final Object MISSING = new Object();
    private final ConnectionConfig settings;
    private boolean enabled = true;
    private String url;
    /**
     * The index of the next character of url; read, next and charAt all move it, and invalid()
     * reports it.
     */
    private int pos;
    /**
     * root is the parsed document; node is the cursor that the getters read.
     */
    private Object root, node;

    protected AbstractConnection(ConnectionConfig config) {
        this.settings = config == null ? new ConnectionConfig() : config;
    }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setUrl(String url) { this.url = url; }

    /** "Name=value" sets a setting and returns ""; "Name" returns its value. */
    public String config(String setting) {
        // Only the first '=' splits, so "a=b=c" sets a to "b=c"; the name and the value are both
        // trimmed.
        int eq = setting.indexOf('=');
        if (eq < 0) return settings.getProperty(setting.trim());
        settings.setProperty(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
        return "";
    }

    /** Reads the document; fails on text that is not one JSON value. */
    public void connect() {
        if (!enabled) throw new IllegalStateException("The connection is not enabled.");
        pos = 0;
        root = node = read();
        while (pos < url.length() && Character.isWhitespace(url.charAt(pos))) pos++;
        // Text after the first value, such as "1 2", is refused.
        if (pos < url.length()) throw invalid();
    }

    public boolean hasXPath(String path) { return find(path) != MISSING; }

    public void setXPath(String path) {
        Object n = find(path);
        if (n == MISSING) throw new IllegalArgumentException("No JSON node at " + path);
        node = n;
    }

    public int getNodeType() { return type(node); }

    public int getChildCount() { return children(node).size(); }

    public int getChildType(int index) { return type(children(node).get(index)); }

    public String getChildValue(int index) { return text(children(node).get(index)); }

    /** The text of a string, number or boolean node; the JSON text of an object or array. */
    public String getValue() { return text(node); }

    private Object find(String path) {
        Object n = MISSING;
        // Example: "/json/a/[2]" on {"a":[5,6]} steps to the root, then to member a, then to 6. A
        // path with no steps, or one whose first step is not json, selects nothing.
        for (String step : path.split("/")) {
            if (step.isEmpty()) continue;
            if (n == MISSING) {
                if (!step.equals("json")) return MISSING;
                n = root;
            } else if (step.matches("\\[\\d+]")) {
                List<Object> c = children(n);
                int i = Integer.parseInt(step.substring(1, step.length() - 1));
                if (i < 1 || i > c.size()) return MISSING;
                // On an object, [n] counts members in the order they appeared, because children
                // lists the values of the LinkedHashMap.
                n = c.get(i - 1);
            } else {
                if (!(n instanceof Map) || !((Map<?, ?>) n).containsKey(step)) return MISSING;
                n = ((Map<?, ?>) n).get(step);
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> children(Object n) {
        // An object's values are copied into a new list on each call; a string, number, boolean or
        // null has no children.
        return n instanceof List ? (List<Object>) n : n instanceof Map ? new ArrayList<>(((Map<String, Object>) n).values()) : Collections.emptyList();
    }

    private static int type(Object n) {
        // Java null, which is the parsed JSON null, fails every test and gives 5.
        return n instanceof Map ? 0 : n instanceof List ? 1 : n instanceof String ? 2 : n instanceof Number ? 3 : n instanceof Boolean ? 4 : 5;
    }

    private static String text(Object n) {
        if (n instanceof String) return (String) n;
        if (n instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            // sb.length() > 1 holds once anything follows the brace, so a comma goes before every
            // entry but the first; {"a":"x","b":[1,null]} comes back as that same text.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) n).entrySet()) sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (n instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object v : (List<?>) n) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        // Numbers print through BigDecimal.toString, so 1e3 in the source comes back as 1E+3; null
        // gives "null".
        return String.valueOf(n);
    }

    private static String json(Object n) { return n instanceof String ? quote(n) : text(n); }

    private static String quote(Object s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toString().toCharArray()) sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    private Object read() {
        char c = next();
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char end = c == '{' ? '}' : ']', sep;
            // If the next character does not close the container, pos steps back so the first
            // element is read from its start; {} and [] return empty.
            if (next() != end) {
                pos--;
                do {
                    if (c == '[') list.add(read());
                    else {
                        Object key = read();
                        if (!(key instanceof String) || next() != ':') throw invalid();
                        // A repeated key replaces the earlier value but keeps the earlier key's
                        // position.
                        map.put((String) key, read());
                    }
                } while ((sep = next()) == ',');
                // A trailing comma such as [1,] fails before this point: read() then meets ] and
                // parses an empty word as a number.
                if (sep != end) throw invalid();
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            while ((c = charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = charAt(pos++);
                    if (c == 'u') c = (char) Integer.parseInt(url.substring(pos, pos += 4), 16);
                    else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
                sb.append(c);
            }
            return sb.toString();
        }
        // next() has already taken the first character of the literal, so pos backs up by one;
        // letters, digits and + - . are gathered, so -12.5e3 is read as one word.
        int start = --pos;
        while (pos < url.length() && (Character.isLetterOrDigit(url.charAt(pos)) || "+-.".indexOf(url.charAt(pos)) >= 0)) pos++;
        String word = url.substring(start, pos);
        if (word.equals("null")) return null;
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        try {
            return new BigDecimal(word);
        } catch (NumberFormatException e) {
            // A word that is neither a keyword nor a number, such as nul or an empty word, is
            // invalid JSON.
            throw invalid();
        }
    }

    private char next() {
        while (pos < url.length() && Character.isWhitespace(url.charAt(pos))) pos++;
        // Reading past the end, as with an unterminated string or a missing bracket, throws
        // through charAt.
        return charAt(pos++);
    }

    private char charAt(int i) {
        if (i >= url.length()) throw invalid();
        return url.charAt(i);
    }

    private IllegalArgumentException invalid() { return new IllegalArgumentException("Invalid JSON at position " + pos + "."); }
}
