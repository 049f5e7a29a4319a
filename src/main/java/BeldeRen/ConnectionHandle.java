package BeldeRen;

/** A connection as the statement executors hold it: its settings. */
public interface ConnectionHandle {
   String getProperty(String name);
}
