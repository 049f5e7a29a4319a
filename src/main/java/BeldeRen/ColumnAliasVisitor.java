package BeldeRen;

import java.util.List;

/**
 * Rewrites select lists so every column has an alias. Binary expressions are walked on both sides,
 * and any other composite is cast to SelectBlock.
 */
final class ColumnAliasVisitor extends ConditionVisitor {
   public ColumnAliasVisitor(ConditionVisitor parent, List<Exception> errors) {
      super(parent, errors);
   }

   @Override
   public void visit(Container node, RewriteScope scope, RewriteOptions options) throws Exception {
      if (node instanceof CompositeExpression) {
         if (node instanceof BinaryExpression2) {
            this.visit(((BinaryExpression2)node).left(), scope, options);
            this.visit(((BinaryExpression2)node).right(), scope, options);
         } else {
            (new ConditionRewriter2(this, this.errors, scope, options)).rewrite(node);
            ConditionList<Statement> columns = ((SelectBlock)node).columns();
            ConditionList aliased = new ConditionList();
            int aliasCount = 0;

            // Columns without an alias get generated names c1, c2, ...
            for(Statement column : columns) {
               if (column.hasAlias()) {
                  aliased.add(column);
               } else if (column instanceof LabeledBlock) {
                  // The counter is shared by all column kinds and skips any generated name that an
                  // explicit alias already uses. For example, an explicit "c1" makes the first
                  // unnamed column "c2".
                  do ++aliasCount; while (taken(columns, aliasFor(aliasCount)));
                  aliased.add(new LabeledBlock(column.source(), aliasFor(aliasCount), ((LabeledBlock)column).expression(), true, ((LabeledBlock)column).options(), ((LabeledBlock)column).arguments()));
               } else if (column instanceof Block) {
                  do ++aliasCount; while (taken(columns, aliasFor(aliasCount)));
                  aliased.add(new Block(column.source(), aliasFor(aliasCount), ((Block)column).expression(), ((Block)column).options()));
               } else if (column instanceof NestedBlock) {
                  do ++aliasCount; while (taken(columns, aliasFor(aliasCount)));
                  NestedBlock nested = (NestedBlock)column;
                  aliased.add(new NestedBlock(column.source(), aliasFor(aliasCount), nested.expression(), nested.options(), nested.qualifier()));
               } else {
                  // Unaliased columns of any other kind are kept as they are and use no number.
                  aliased.add(column);
               }
            }

            // The column list is replaced only when at least one alias was generated.
            if (aliasCount > 0) {
               ((SelectBlock)node).setColumns(aliased);
            }

         }
      }
   }

   /** True when an explicit alias already has the generated name. */
   private static boolean taken(ConditionList<Statement> columns, String name) {
      // The comparison ignores case, so an explicit alias "C2" also blocks "c2".
      for (Statement c : columns) if (c.hasAlias() && Strings.equalsIgnoreCase(name, c.getAlias())) return true;
      return false;
   }

   private static String aliasFor(int index) {
      return "c" + index;
   }
}
