package BeldeRen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A JSON document read through a {@link ConnectionHelper}, whose values are found by JSON paths such as $.a.b[0] (0-based). */
public class JsonDocument {
    private static final Pattern STEP = Pattern.compile("\\[(\\d+)]|\\.?([^.\\[\\]]+)");
    private final ConnectionHelper helper;

    private JsonDocument(ConnectionHelper helper) {
        this.helper = helper;
    }

    public static JsonDocument parse(String json) {
        ConnectionHelper helper = new ConnectionHelper();
        helper.connectTo(json);
        return new JsonDocument(helper);
    }

    public static JsonDocument fromHelper(ConnectionHelper helper) { return new JsonDocument(helper); }

    /** The text of the value at the path (JSON text for an object or array), or null when it is JSON null or absent. */
    public Object extract(String path) {
        StringBuilder xpath = new StringBuilder("/json");
        Matcher m = STEP.matcher(path.trim().replaceFirst("^\\$", ""));
        while (m.find()) xpath.append('/').append(m.group(1) == null ? m.group(2) : "[" + (Integer.parseInt(m.group(1)) + 1) + "]");
        if (!helper.hasXPath(xpath.toString())) return null;
        helper.setXPath(xpath.toString());
        return helper.getNodeType() == 5 ? null : helper.getValue();
    }
}
