package BeldeRen;

/** The events of the query translator, received by DelegatingListener. */
public interface QueryEventListener {
   /**
    * Every event except onComplete, onMessage, onTable and onAggregate names its origin first.
    */
   void onTableReference(String origin, String catalog, int level, String referencedTable);
   void onFulltextWord(String origin, String columnName, String word);
   /**
    * Marks the end of a translation and carries nothing.
    */
   void onComplete();
   void onJoinAvoided(String origin, String singleTable, int foreignKeys, String avoidedJoin);
   void onMessage(int eventId, String message);
   void onQueryFragment(String origin, String fragment);
   void onFulltextSearch(String origin, String fulltext, String alias, String mode);
   void onFulltextMode(String origin, String alias, String mode);
   void onAliasMode(String origin, String alias, String mode);
   void onTable(String table);
   void onColumnReference(String origin, String column, String detail, String extra);
   /**
    * The aggregate's kind comes first and a flags word comes last.
    */
   void onAggregate(int kind, String function, int argumentCount, String argument, String max, String resultType, String resultName, int flags);
}
