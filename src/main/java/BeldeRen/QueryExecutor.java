package BeldeRen;

/** What is done with a planned statement: COM_QUERY runs it (ListHandler), COM_STMT_PREPARE keeps it (StatementCache). */
interface QueryExecutor {
   /**
    * plan holds the prepared statement's database, parsed statement and parameters.
    */
   ExecutionOutcome execute(int sessionId, String query, PreparedStatementInfo plan) throws Exception;
}
