/*
 * Rewrites IN and EXISTS sub-queries in the WHERE of a select into joins on its FROM clause. visit
 * walks into both sides of compound selects, skips what StatementRewriter cannot rewrite and runs
 * ConditionRewriter2. It then hands the FROM reference, the WHERE and the join conditions to
 * rewriteSubQuery through one-element arrays that are overwritten in place. rewriteSubQuery
 * recurses through AND and NOT and marks a consumed sub-query predicate by setting its slot to
 * null. refineByCondition and refineSemiJoin turn a semi join into an inner join when the joined
 * columns are single-column primary keys read by lookupUsableColumns.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

final class SemiJoinNormalizer extends ConditionVisitor
  {
    private final AliasMapper aliasMapper;
    private final JoinType joinType;
    /**
     * Kind of normalization requested; it decides which sub-query forms rewriteSubQuery accepts.
     */
    private final QueryContext semiJoinKind;

    public SemiJoinNormalizer(QueryContext _kind, ConditionVisitor _visitor, List<Exception> _exceptions)
    {   super(_visitor, _exceptions);
        this.aliasMapper = new AliasMapper();

        // Both branches choose LEFT_SEMI, so every kind starts as a semi join; anti joins come
        // only from the NOT branch of rewriteSubQuery.
        if(_kind == QueryContext.SemiAntiJoinIN || _kind == QueryContext.SemiAntiJoinEXISTS)
            this.joinType = JoinType.LEFT_SEMI;
        else
            this.joinType = JoinType.LEFT_SEMI;

        this.semiJoinKind = _kind;
    }


     @Override public void visit(Container _container, RewriteScope _scope, Correlation _correlation) throws Exception
       {
         // Only composite expressions are normalized; anything else is left untouched.
         if(false == _container instanceof CompositeExpression)
             return;

          if(_container instanceof CompoundSelect)
          {
              // Each side of a compound select is normalized on its own, and the compound itself
              // is not changed further.
              visit(((CompoundSelect)_container).getLeft(), _scope, _correlation);
              visit(((CompoundSelect)_container).getRight(), _scope, _correlation);
            return;
          }

          // Statements that StatementRewriter reports as not rewritable under this correlation are
          // left as they are.
          boolean harvestSubQueries = StatementRewriter.cannotRewrite(_container, _correlation);
          if(harvestSubQueries)
              return;

          // ConditionRewriter2 processes the container before any sub-query rewriting, with this
          // normalizer passed to it as visitor.
          final ConditionRewriter2 rewriter = new ConditionRewriter2(this, this.exceptions, _scope, _correlation);
          rewriter.rewrite(_container);


          // Any other composite reaching this point is treated as a SelectBlock.
          final SelectBlock select = (SelectBlock)_container;
          final ConditionList<Statement> selectList = select.getSelectList();
          final Predicate predicate = select.getWhere();
          final TableReference fromClause = select.getFromClause();
          if(fromClause == null) // query without a FROM clause
              return;

          final ConditionList<TableReference> from = select.getFromList();

          // One-element arrays let rewriteSubQuery replace the FROM reference, the WHERE and both
          // join conditions in place.
          final TableReference[] t =
               {
                   fromClause
               };

          final Predicate pred[] =
               {
                   predicate
               };

          final Expression[] expr =
          {
                  null, null
          };

          this.rewriteSubQuery(selectList, t, pred, joinType, expr, _scope, _correlation);

          
          final TableReference newTableRef = t[0];
          Predicate newPredicate = pred[0];
          // A changed WHERE is remapped through aliasMapper onto a table named by the new
          // reference's alias, so its remaining column references follow the rewritten table.
          if(newPredicate != select.getWhere())
          {
              final String oldAlias = newTableRef.getAlias();
              newPredicate =  StatementRewriter.replace(newPredicate, null, this.aliasMapper.mapTo(TableReference.named(oldAlias).build()));
          }

          // The rewritten reference, which now carries the joins, replaces the first FROM entry.
          from.set(0, newTableRef);
          select.setFromList(from);
          select.setWhere(newPredicate);
                                    

          // Join conditions taken from an IN sub-query fill only empty slots, so ones already on
          // the select are kept; the slots stay null unless an IN rewrite ran.
          if(null == select.getLeftJoinCondition())
             select.setLeftJoinCondition(expr[0]);
          if(null == select.getRightJoinCondition())
             select.setRightJoinCondition(expr[1]);
       }

     /**
      * Upgrades LEFT_SEMI to INNER only when each table has exactly one primary key column and the
      * joined columns are those keys. For orders.id IN (SELECT id FROM customers), where id is the
      * sole key of both tables, it returns INNER. A null scope, another join type, a failed lookup
      * or a composite key keeps joinType2.
      */
     private JoinType refineSemiJoin(TableReference _tableLeft, ColumnReference _columnLeft, TableReference _tableRight, ColumnReference _columnRight, RewriteScope _scope, JoinType joinType2)
     {
         if(_scope == null)
             return joinType2;
         if(joinType2 != JoinType.LEFT_SEMI)
             return joinType2;

         ArrayList<ColumnInfo> columnsLeft = lookupUsableColumns(_scope, null, _tableLeft.getSchema(), _tableLeft.getTableName());
         if(columnsLeft == null || columnsLeft.size() != 1)
             return joinType2;

         ArrayList<ColumnInfo> columnsRight = lookupUsableColumns(_scope, null, _tableRight.getSchema(), _tableRight.getTableName());
         if(columnsRight == null || columnsRight.size() != 1)
             return joinType2;

         if(Strings.namesEqual(_columnLeft.getColumnName(), columnsLeft.get(0).getName())
            && Strings.namesEqual(_columnRight.getColumnName(), columnsRight.get(0).getName()))
             return JoinType.INNER;

         return joinType2;
     }

    /** Returns INNER when an equality between columns in the condition allows the semi join to become an inner join. */
     private JoinType refineByCondition(Expression _expr, RewriteScope _scope, TableReference _tableLeft, TableReference _tableRight, JoinType joinType)
     {
         if(_expr instanceof ComparisonPredicate)
         {
             final ComparisonPredicate pred = (ComparisonPredicate)_expr;
             if(pred.getLeft() instanceof ColumnReference == false || pred.getRight() instanceof ColumnReference == false)
                 return joinType;
             if(pred.getOperator() != ComparisonOperator.EQUAL)
                 return joinType;

             final ColumnReference col1 = (ColumnReference)pred.getLeft();
             final ColumnReference col2 = (ColumnReference)pred.getRight();

             // If the first column belongs to the right table by alias, the columns are swapped so
             // each is checked against its own table's key; otherwise col1 is taken as the left
             // one.
             if(col1.getTable() != null && Strings.namesEqual(col1.getTable().getAlias(), _tableRight.getAlias()))
                 return refineSemiJoin(_tableLeft, col2, _tableRight, col1, _scope, joinType);

              return refineSemiJoin(_tableLeft, col1, _tableRight, col2, _scope, joinType);
         }

         // For AND, one side proving INNER is enough; OR and any other expression keep the given
         // join type.
         if(_expr instanceof BinaryExpression && ((BinaryExpression)_expr).getOperator() == LogicalOperator.And)
         {
             final Expression left = ((BinaryExpression)_expr).getLeft();
             final Expression right = ((BinaryExpression)_expr).getRight();
             if(this.refineByCondition(left, _scope, _tableLeft, _tableRight, joinType) == JoinType.INNER)
                 return JoinType.INNER;
             if(this.refineByCondition(right, _scope, _tableLeft, _tableRight, joinType) == JoinType.INNER)
                 return JoinType.INNER;
         }

         return joinType;
     }

    private ArrayList<ColumnInfo> lookupUsableColumns(RewriteScope _scope, final String _catalog, final String _schema, final String _table)
     {
         // Keeps only primary key columns and stays null when getColumns throws, which
         // refineSemiJoin treats as having no usable key.
         ArrayList<ColumnInfo> columns = null;

         try
         {
             final ColumnInfo allColumns[] = _scope.getColumns(_catalog, _schema, _table);
             columns = new ArrayList<ColumnInfo>();
             for(ColumnInfo c : allColumns)
                 if(c.isPrimaryKey())
                     columns.add(c);
         }
         catch(Exception _e) { }

         return columns;
     }

     /** Turns IN and EXISTS sub-queries of the condition into joins of the FROM clause. */
    private void rewriteSubQuery(ConditionList<Statement> selectList,
                                 TableReference[] fromClause,
                                 Predicate[] predicate,
                                 JoinType joinType,
                                 Expression[] _joinCondition,
                                 RewriteScope _scope,
                                 Correlation _correlation) throws Exception
    {
        final Predicate filter = predicate[0];
        // Only IN with a sub-query on its right is rewritten here; other comparisons fall through
        // and leave predicate[0] unchanged.
        if(filter instanceof UnaryPredicate
                || filter instanceof ComparisonPredicate)
        {
            final TableReference tableRefMain = fromClause[0];
            final ComparisonPredicate pred = (ComparisonPredicate) filter;

            if( /* IN */ (pred.getOperator() == ComparisonOperator.IN && pred.getRight() instanceof SubQueryExpression && (this.semiJoinKind == QueryContext.SemiAntiJoinIN || this.semiJoinKind == QueryContext.CriteriaWithSubQuery))
                )
            {
                final SubQueryExpression subPredicate = (SubQueryExpression) pred.getRight();
                final CompositeExpression c = subPredicate.getSubQuery();

                // Every check must hold: no aggregate or ORDER BY in the sub-query, plain tables
                // on both sides with different names, and a column both left of IN and as the
                // first sub-query item. A sub-query left join condition is allowed only for an
                // INNER join. Any failure throws an ApiException built by ExceptionFactory.
                boolean inRewritable = true;
                {
                    inRewritable = inRewritable && !ClauseChecker.hasAggregate(c.getSelectList());
                    inRewritable = inRewritable && c.getOrderBy().size() == 0;
                    inRewritable = inRewritable && c.getFromClause().isPlainTable();
                    inRewritable = inRewritable && !(StatementRewriter.cannotRewrite(c, Correlation.nest(_correlation, c)));

                    inRewritable = inRewritable && tableRefMain.isPlainTable();
                    inRewritable = inRewritable && !Strings.namesEqual(tableRefMain.getName(), c.getFromClause().getName());
                    inRewritable = inRewritable && (pred.getLeft() instanceof ColumnReference);
                    inRewritable = inRewritable && (c.getSelectList().get(0) instanceof ColumnReference);
                    inRewritable = inRewritable && (c.getLeftJoinCondition() == null || (c.getLeftJoinCondition() != null && joinType == JoinType.INNER));
                }

                if(inRewritable == false)
                    throw ExceptionFactory.create(new ApiException.Builder().errorCode(0).category(ErrorCode.SQL)
                            .message("Normalization is not supported for the SQL statement '{0}'.",
                            new Object[]{c.toString()}).property("exception.code", "Normalization No Support Exception").build());

                String mainTableName = tableRefMain.getName();
                String subTableName = c.getFromClause().getName();


                // The sub-query table is aliased by its own name, while the two alias-free
                // builders name the tables that column references are mapped onto.
                final TableReference subTableRef = TableReference
                        .builder(c.getFromClause().getCatalog(), c.getFromClause().getSchema(), c.getFromClause().getTableName())
                        .alias(subTableName).build();
                final TableReference tableRefMain_aliased = TableReference
                        .builder(tableRefMain.getCatalog(), tableRefMain.getSchema(),  mainTableName)
                        .build();
                final TableReference subTableRef_aliased = TableReference
                        .builder(subTableRef.getCatalog(), tableRefMain.getSchema(), subTableName)
                        .build();


                // x IN (SELECT y FROM s WHERE w) becomes the ON condition main.x = s.y, joined by
                // AND to w mapped onto s when the sub-query has a WHERE.
                final ComparisonPredicate equalPred = new ComparisonPredicate(
                        /* first argument */ StatementRewriter.replace(pred.getLeft(), pred, this.aliasMapper.mapTo(tableRefMain_aliased)),
                        /* this operator */ ComparisonOperator.EQUAL,
                        pred.getQuantifier(),
                        /* second argument */ StatementRewriter.replace((Expression) c.getSelectList().get(0), null, this.aliasMapper.mapTo(subTableRef_aliased))
                );

                joinType = this.refineSemiJoin(tableRefMain, (ColumnReference) pred.getLeft(), c.getFromClause(), (ColumnReference) c.getSelectList().get(0), _scope, joinType);

                final JoinSpec joinSpec = new JoinSpec(
                        joinType,
                        /* right */subTableRef,
                        /* on */c.getWhere() == null ? equalPred : new BinaryExpression(equalPred, LogicalOperator.And, StatementRewriter.replace(c.getWhere(), null, this.aliasMapper.mapTo(subTableRef_aliased))));


                // Rebuilds the main table with the join attached, aliased by its name, keeping its
                // hints, table options and without-rowid setting.
                fromClause[0] = TableReference.builder(
                        tableRefMain.getCatalog(),
                        tableRefMain.getSchema(),
                        tableRefMain.getTableName())
                        .alias(mainTableName)
                        .join(joinSpec)
                        .indexHint(tableRefMain.getIndexHint())
                        .ignoreHint(tableRefMain.getIgnoreHint())
                        .forceHint(tableRefMain.getForceHint())
                        .tableOptions(tableRefMain.getTableOptions())
                        .withoutRowid(tableRefMain.getWithoutRowid())
                        .build();

                // Null marks the predicate as consumed by the join, so callers drop it from the
                // WHERE.
                predicate[0] = null;

                // The sub-query's own join conditions are passed up for visit to place on the
                // outer select.
                _joinCondition[0] = c.getLeftJoinCondition();
                _joinCondition[1] = c.getRightJoinCondition();

                // Outer select items are remapped onto the main table, and an item is replaced
                // only when replace returned a different object.
                for(int i = 0; i < selectList.size(); ++i)
                {
                    final Statement stmt = selectList.get(i);
                    final Statement copy = StatementRewriter.replace(stmt, null, this.aliasMapper.mapTo(tableRefMain_aliased));
                    if(copy != stmt)
                    {
                        selectList.set(i, copy);
                    }
                }
                return;
           } /* IN */
      } else if(filter instanceof SubQueryPredicate && (this.semiJoinKind == QueryContext.SemiAntiJoinEXISTS || this.semiJoinKind == QueryContext.CriteriaWithSubQuery)) {
            final SubQueryPredicate subPredicate = (SubQueryPredicate) filter;
            final CompositeExpression c = subPredicate.getSubQuery();

            final ConditionList<TableReference> tables = new ConditionList<TableReference>();

            final TableReference tableRefMain = fromClause[0];

            final TableReference tableRefMain_Table = tableRefMain;
            final TableReference mainTable = TableReference.named(tableRefMain_Table.getTableName()).alias(tableRefMain_Table.getAlias()).build();
            tables.add(mainTable);

            final TableReference tableRefSub_Table = c.getFromClause();
            final TableReference subTable = TableReference.named(tableRefSub_Table.getTableName()).alias(tableRefSub_Table.getAlias()).build();
            tables.add(subTable);

            // Correlation is checked against the main and sub tables, each named by table name and
            // alias; an uncorrelated EXISTS fails the checks below.
            final boolean isCorrelated = StatementRewriter.isCorrelated(c.getWhere(), tables);

            boolean existsRewritable = true;
            {
                existsRewritable = existsRewritable && false == ClauseChecker.hasAggregate(c.getSelectList());
                existsRewritable = existsRewritable && c.getOrderBy().size() == 0;
                existsRewritable = existsRewritable && c.getFromClause().isPlainTable();
                existsRewritable = existsRewritable && !(StatementRewriter.cannotRewrite(c, Correlation.nest(_correlation, c)));
                existsRewritable = existsRewritable && isCorrelated;
            }

            if(existsRewritable == false)
                throw ExceptionFactory.create(new ApiException.Builder().errorCode(0).category(ErrorCode.SQL)
                        .message("Normalization is not supported for the SQL statement '{0}'.",
                        new Object[]{c.toString()}).property("exception.code", "Normalization No Support Exception").build());

            // The sub-query WHERE serves both for the inner-join test and as the join condition,
            // and the EXISTS predicate is then consumed.
            joinType = this.refineByCondition(c.getWhere(), _scope, tableRefMain, c.getFromClause(), joinType);

            fromClause[0] = StatementRewriter.join(tableRefMain, c.getFromClause(), joinType, false, false, c.getWhere());
            predicate[0] = null;
        } else if(filter instanceof BinaryExpression && ((BinaryExpression) filter).getOperator() == LogicalOperator.And) {
            // Both halves are rewritten against the same FROM slot, so a second sub-query joins
            // onto the result of the first.
            final Expression left = ((BinaryExpression) filter).getLeft();
            final Predicate leftPredicate[] = {(Predicate)left};
            final Expression right = ((BinaryExpression) filter).getRight();
            final Predicate rightPredicate[] = {(Predicate)right};

            this.rewriteSubQuery(selectList, fromClause, leftPredicate, joinType, _joinCondition, _scope, _correlation);
            this.rewriteSubQuery(selectList, fromClause, rightPredicate, joinType, _joinCondition, _scope, _correlation);

            // When one half is consumed, the other remains as the predicate; when both are
            // consumed, the result is null. Two unchanged halves keep the original AND, and
            // otherwise a new AND is built. For a IN (...) AND b > 1, only b > 1 remains.
            if(leftPredicate[0] != null && rightPredicate[0] == null) {
                predicate[0] = leftPredicate[0];
                return;
            } else if(rightPredicate[0] != null && leftPredicate[0] == null)  {
                predicate[0] = rightPredicate[0];
                return;
            } else if(leftPredicate[0] == null) {
                predicate[0] = null;
                return;
            }

            if(leftPredicate[0] == left && rightPredicate[0] == right)
                return;

            predicate[0] = new BinaryExpression(leftPredicate[0], ((BinaryExpression) filter).getOperator(), rightPredicate[0]);
            return;
        } else if(filter instanceof NotExpression) {
        	
        	final Expression child = ((NotExpression) filter).getOperand();
        	// NOT is handled only under a semi join and around a predicate; its operand is
        	// rewritten as LEFT_ANTI, which refineSemiJoin never turns into INNER.
        	if(joinType != JoinType.LEFT_SEMI || child instanceof Predicate == false)
        		return;
        	
        	final Predicate predicates[] = {(Predicate)child};
        	
        	this.rewriteSubQuery(selectList, fromClause, predicates, JoinType.LEFT_ANTI, _joinCondition, _scope, _correlation);       	
        	
        	// A changed operand replaces the whole NOT, so a NOT EXISTS turned into an anti join
        	// leaves null.
        	if(predicates[0] != child)
        	{
        		predicate[0] = predicates[0]; 
        		return;
        	}
        	
        	return;
        }
    }
  }
