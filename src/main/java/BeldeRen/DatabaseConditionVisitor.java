package BeldeRen;

import java.util.ArrayList;

/**
 * Checks the databases a statement's tables name. Mode 1 (no cross-database provider): a table of another database than the
 * statement's is refused. Mode 3 (a cross-database provider takes the statement): the tables' databases are collected.
 */
final class DatabaseConditionVisitor extends ConditionVisitor {
   private final int mode;
   private String databaseName;
   private final java.util.List<String> databases = new ArrayList<>();

   public DatabaseConditionVisitor(Object parent, int mode) {
      super((RewriteVisitor) parent, new ArrayList<Exception>());
      this.mode = mode;
   }

   public void setDatabaseName(String databaseName) {
      this.databaseName = databaseName;
   }

   public java.util.List<String> getDatabases() {
      return databases;
   }

   @Override
   public void visit(Container c, RewriteScope s, VisitState x) throws Exception {
      for (TableReference t : c.from) visit(t);
   }

   private void visit(TableReference t) throws Exception {
      for (; t != null; t = t.getJoin() == null || t.getJoin().getNext() == null ? null : t.getJoin().getNext().getFromSource()) {
         if (t.getSubQuery() != null) visit(t.getSubQuery(), null, (VisitState) null);
         visit(t.getNested());
         String db = t.getCatalog() != null ? t.getCatalog() : t.getSchema();
         if (db == null) continue;
         if (!databases.contains(db)) databases.add(db);
         if (databaseName == null) databaseName = db;
         if (mode == 1 && !db.equalsIgnoreCase(databaseName))
            throw new UnsupportedQueryException(Messages.get("The Query on multiple databases is not supported."));
      }
   }
}
