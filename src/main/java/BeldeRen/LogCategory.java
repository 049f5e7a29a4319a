package BeldeRen;

/** What a log line is about. */
public enum LogCategory {
    FUNCTION
}
