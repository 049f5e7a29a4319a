package BeldeRen;

/** Receives the query translator's events from DelegatingListener. */
public interface QueryCallback extends QueryEventListener {
}
