package BeldeRen;

/** The outcome of a statement: its counts for the OK packet, or the reply of its own (rows, a prepared statement's id). */
final class ExecutionOutcome {
   long rowCount;
   long insertId;
   int warningCount;
   java.util.function.Function<ClientBridge, CommandResult> response;
}
