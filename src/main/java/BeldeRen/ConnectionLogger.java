package BeldeRen;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Where a connection's messages go, by level (0 errors, 1-2 information, 3 and up details). */
public interface ConnectionLogger {
    /** Writes to the "BeldeRen" java.util.logging logger. */
    ConnectionLogger DEFAULT = (level, category, format, args) -> Logger.getLogger("BeldeRen")
        .log(level < 1 ? Level.SEVERE : level < 3 ? Level.INFO : Level.FINE, category + " " + Strings.format(format, args));

    void log(int level, LogCategory category, String format, Object... args);
}
