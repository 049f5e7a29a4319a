package BeldeRen;

/**
 * The options of a connection that change how queries are rewritten, and how dates are written in them.
 */
public interface QuerySettings {
    /** The text of a named option, or null. */
    String getOption(String name);

    default boolean getFlag(String name, boolean defaultValue) { return Strings.toBoolean(getOption(name), defaultValue); }

    default QuerySettings getDateConverter() { return this; }

    /** The SQL text of a date-time value. */
    default String convert(DateUtils date) { return date.format("yyyy-MM-dd HH:mm:ss"); }
}
