/*
 * Holds object metadata keyed by name, case-insensitively; adding a second entry with the same
 * name replaces the first, and looking up an unknown name throws.
 */
package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/** The metadata of a table and of its columns, by name. */
public class MetadataCatalog {
    private final Map<String, ObjectMetadata> entries = new TreeMap<String, ObjectMetadata>(String.CASE_INSENSITIVE_ORDER);

    public MetadataCatalog add(ObjectMetadata m) {
        entries.put(m.getName(), m);
        return this;
    }

    public ObjectMetadata lookup(String name) throws CommandException {
        ObjectMetadata m = entries.get(name);
        if (m == null) throw ExceptionFactory.create("SQL", "No metadata for {0}.", name);
        return m;
    }
}
