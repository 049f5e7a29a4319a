package BeldeRen;

/** Receives the HTTP client's events from CommandWrapper. */
public interface StatementListener extends StatementEvents {
}
