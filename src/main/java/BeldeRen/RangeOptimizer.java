/*
 * Simplifies query conditions by merging redundant range comparisons of one column against
 * constants. visit walks composite expressions down to each select block, first lets a
 * ConditionRewriter2 process nested blocks with this visitor, then rebuilds the block's condition
 * only when it is a pure AND tree or a pure OR tree. collectRanges flattens that tree into
 * CriteriaEntry items while a RangeChecker decides which of two bounds survives; one pass handles
 * lower bounds, a second handles upper bounds on the first pass's output, and combineCriteria
 * rebuilds the predicate from what remains.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 *<p>Optimizes the criteria for the range, such as
 *<code>
 *column &gt; value1 and column  &gt; value2
 *=&gt;
 *column &gt; value1 (if value1 &gt; value2)
 *</code>
 */
public class RangeOptimizer extends ConditionVisitor {

  /**
   * Supplies the table whose column metadata sizes the comparisons, for every block this visitor
   * reaches.
   */
  private final Container rootCriteria;

  /** Creates new instance of RangeOptimizer */
  public RangeOptimizer(ConditionVisitor next,
                        List<Exception> exceptions, Container rootCriteria) {
    super(next, exceptions);
    this.rootCriteria = rootCriteria;
  }


  /**
   *<p>Visits to optimize the range for top-level criteria tree.
   */
  @Override
  public void visit(Container expr, RewriteScope scope
                  , SqlDialect dialect) throws Exception {
    if (!(expr instanceof CompositeExpression)) {
      return;
    }
    // Binary composites are only split so each side is visited; they are not rewritten themselves.
    if (expr instanceof BinaryExpression2) {
      BinaryExpression2 bexpr = (BinaryExpression2)expr;
      visit(bexpr.getLeft(), scope, dialect);
      visit(bexpr.getRight(), scope, dialect);
      return;
    }
    // Any composite that is not a BinaryExpression2 is treated as a SelectBlock from here on.
    SelectBlock block = (SelectBlock)expr;

    //Step 1, recurse to visit sub blocks
    ConditionRewriter2 recurser = new ConditionRewriter2(
      this, exceptions, scope, dialect);
    recurser.rewrite(block);

    //Step 2, reassemble criteria
    Predicate criteria = block.getCondition();
    // A missing condition or a single comparison has nothing to merge with.
    if (criteria == null || criteria instanceof ComparisonPredicate) {
      return;
    }
    LogicalOperator combinedOp = LogicalOperator.Unknown;
    if (hasOnlyOperator(criteria, LogicalOperator.And)) {
      combinedOp = LogicalOperator.And;
    } else if (hasOnlyOperator(criteria, LogicalOperator.Or)) {
      combinedOp = LogicalOperator.Or;
    }
    // Mixed trees such as a > 1 AND (a > 2 OR b < 3) are left alone, because dropping one bound in
    // favour of another only holds when one operator joins every comparison.
    if (combinedOp == LogicalOperator.Unknown) {
      return;
    }

    boolean changed = false;
    ArrayList<CriteriaEntry> entries = new ArrayList<CriteriaEntry>();
    ArrayList<ComparisonOperator> ops = new ArrayList<ComparisonOperator>();

    //Step 2.1 optimize the range for '>' and '>='
    ops.add(ComparisonOperator.BIGGER);
    ops.add(ComparisonOperator.BIGGER_EQUAL);
    if (collectRanges(criteria, ops, new BiggerRangeChecker(), entries,
        combinedOp, scope, dialect)) {
      // The rebuilt predicate feeds the upper-bound pass below, so both passes can change the same
      // condition.
      criteria = combineCriteria(entries, combinedOp);
      changed = true;
    }
    //Step 2.2 optimize the range for '<' and '<='
    entries.clear();
    ops.clear();

    ops.add(ComparisonOperator.SMALLER);
    ops.add(ComparisonOperator.SMALLER_EQUAL);
    if (collectRanges(criteria, ops, new SmallerRangeChecker(), entries,
        combinedOp, scope, dialect)) {
      criteria = combineCriteria(entries, combinedOp);
      changed = true;
    }
    // The block is touched only when a merge happened; otherwise it keeps its original predicate
    // object.
    if (changed) {
      block.setCondition(criteria);
    }
  }

  /**
   * Returns true for a lone comparison or for a binary tree whose every node uses op, checked
   * recursively; children that are not predicates pass unchecked, and any other predicate type
   * returns false.
   */
  private boolean hasOnlyOperator(Predicate criteria, LogicalOperator op) {
    if (criteria instanceof BinaryExpression) {
      BinaryExpression con = (BinaryExpression)criteria;
      if (op != con.getOperator()) {
        return false;
      }
      Expression left = con.getLeft();
      if (left instanceof Predicate &&
         !hasOnlyOperator((Predicate)left, op)) {
        return false;
      }
      Expression right = con.getRight();
      if (right instanceof Predicate &&
         !hasOnlyOperator((Predicate)right, op)) {
        return false;
      }
    }
    return criteria instanceof BinaryExpression || criteria instanceof ComparisonPredicate;
  }

  /**
   *<p>Collects the top-level ranges of the known columns for the given operators
   */
  private boolean collectRanges(Expression criteria,
      ArrayList<ComparisonOperator> ops, RangeChecker comparer,
      ArrayList<CriteriaEntry> entries, LogicalOperator presentOp,
      RewriteScope scope, SqlDialect dialect) {

    // Leaves are handled left to right in tree order, and each leaf ends up in entries unless it
    // was merged away, because combineCriteria rebuilds the condition from entries alone.
    if (criteria instanceof ComparisonPredicate) {
      ComparisonPredicate comp = (ComparisonPredicate)criteria;
      ComparisonOperator op = comp.getOperator();

      boolean combined = false;
      boolean reduced = false;
      String col = null;
      CriteriaEntry preConstant = null;
      if (containsOperator(op, ops)) {
        Expression left = comp.getLeft();
        if (left instanceof ColumnReference) {
          col = ((ColumnReference)left).getColumnName();
          Expression right = comp.getRight();
          // Only column-operator-constant comparisons are marked top level, which makes them the
          // only merge candidates.
          if (right instanceof Constants && right.isConstant()) {
            preConstant = new CriteriaEntry(comp, col, true);
            // Scans newest first and stops at the first same-column entry that merges, so each
            // column keeps one bound per pass; columns match on the left sides' text, ignoring
            // case.
            for (int i = entries.size() - 1; i >= 0; i--) {
              CriteriaEntry entry = entries.get(i);
              if (!entry.isTopLevel()) {
                continue;
              }
              if (!Strings.equalsIgnoreCase(left.toString(), entry.getCriterion().getLeft().toString())) {
                continue;
              }
              if (!containsOperator(entry.getCriterion().getOperator(), ops)) {
                continue;
              }
              //Combine the ranges of the column
              try {
                int size = findColumnSize(col, scope, dialect);
                // True removes the older entry and lets the new one be appended below, so it moves
                // to the end; false sets reduced and the new comparison is discarded. For a > 3
                // after a > 5 under AND, if compare does not order 3 GREATER than 5, merge returns
                // false and only a > 5 remains.
                if (comparer.merge(comp, entry.getCriterion(), size, presentOp)) {
                  entries.remove(i);
                } else {
                  reduced = true;
                }
                combined = true;
                break; //No duplicate column
              } catch (Exception pe) {
                //Not comparable, try the next entry
              }
            }
          }
        }
      }
      // Non-candidate leaves are added with topLevel false, and a null column name when the left
      // side is not a column, so they carry into the rebuilt condition unchanged.
      if (!reduced) {
	if (preConstant != null) {
          entries.add(preConstant);
	} else {
	  entries.add(new CriteriaEntry(comp, col, false));
	}
      }
      return combined;
    }
    if (criteria instanceof BinaryExpression) {
      BinaryExpression bin = (BinaryExpression)criteria;
      boolean lcomb = collectRanges(
        bin.getLeft(), ops, comparer, entries, presentOp, scope, dialect);
      boolean rcomb = collectRanges(
        bin.getRight(), ops, comparer, entries, presentOp, scope, dialect);
      return lcomb || rcomb;
    }
    return false;
  }

  /**
   * Sizes come from rootCriteria's table, not the block being rewritten. An ignored table yields
   * -99 without a lookup; an unknown column throws, which collectRanges catches so that pair is
   * simply not merged.
   */
  private int findColumnSize(String col, RewriteScope scope, SqlDialect dialect) throws Exception {
    TableReference tref = rootCriteria.getTable();
    String tname = tref.getTableName();
    if (StatementRewriter.isIgnored(tname, dialect)) {
      return -99;
    }
    for (ColumnMeta meta: scope.getColumnMetas(
        tref.getCatalog(), tref.getSchema(), tname)) {
      if (Strings.equalsIgnoreCase(col, meta.getName())) {
        return meta.getSize();
      }
    }
    throw ExceptionFactory.create("The column meta is not found!");
  }


  private boolean containsOperator(ComparisonOperator op, ArrayList<ComparisonOperator> ops) {
    for (int i = 0; i < ops.size(); i++) {
      if (op == ops.get(i)) {
        return true;
      }
    }
    return false;
  }

  private Predicate combineCriteria(ArrayList<CriteriaEntry> entries, LogicalOperator combinedOp) {
    List<ComparisonPredicate> comps = new ArrayList<ComparisonPredicate>();
    for (int i = 0; i < entries.size(); i++) {
      CriteriaEntry entry = entries.get(i);
      comps.add(entry.getCriterion());
    }
    // Entries keep their collected order, so a replaced bound appears where it was last appended.
    return ConstantEvaluator.combine(comps, combinedOp);
  }

  /**
   * Handles > and >=: apart from equal constants, under AND the new comparison wins only when its
   * constant orders GREATER, and under OR it wins unless it does.
   */
  class BiggerRangeChecker extends RangeChecker {
    public BiggerRangeChecker() {
      this.strictOrder = true;
      this.mergeBounds = true;
    }

    @Override
    public boolean merge(ComparisonPredicate comp1, ComparisonPredicate comp2,
                         int size, LogicalOperator combinedOp) throws Exception {
      Order order = compare(comp1.getRight(), comp2.getRight(), size);
      if (order == Order.NOT_COMPARABLE) {
        throw ExceptionFactory.create("The criteria can't be compared!");
      }

      //return true, comp1 replaces comp2
      //return false, comp2 is kept and comp1 is dropped
      if (combinedOp == LogicalOperator.And) {
        if (order == Order.GREATER) {
          return true;
        } else if (order == Order.EQUAL) {
          // Equal constants under AND: strict > wins over >=, e.g. a > 5 replaces a >= 5;
          // identical operators keep the existing entry.
          ComparisonOperator op1 = comp1.getOperator();
          ComparisonOperator op2 = comp2.getOperator();
          if (op1 == ComparisonOperator.BIGGER &&
              op2 == ComparisonOperator.BIGGER_EQUAL) {
            return true;
          } else if (op1 == ComparisonOperator.BIGGER_EQUAL &&
              op2 == ComparisonOperator.BIGGER) {
            return false;
          } else {
            return false; //Duplicate
          }
        } else {
          return false;
        }
      } else if (combinedOp == LogicalOperator.Or) {
        if (order == Order.GREATER) {
          return false;
        } else if (order == Order.EQUAL) {
          // Equal constants under OR: >= wins over > because it also admits the shared value.
          ComparisonOperator op1 = comp1.getOperator();
          ComparisonOperator op2 = comp2.getOperator();
          if (op1 == ComparisonOperator.BIGGER &&
              op2 == ComparisonOperator.BIGGER_EQUAL) {
            return false;
          } else if (op1 == ComparisonOperator.BIGGER_EQUAL &&
              op2 == ComparisonOperator.BIGGER) {
            return true;
          } else {
            return false; //Duplicate
          }
        } else {
          return true;
        }
      } else {
        // Only AND and OR reach here, since visit returns early on any other combined operator.
        throw ExceptionFactory.create("Not Supported!");
      }
    }
  }

  /**
   * Mirror of the lower-bound checker for < and <=: apart from equal constants, under AND the new
   * comparison wins unless its constant orders GREATER, under OR only when it does.
   */
  class SmallerRangeChecker extends RangeChecker {
    public SmallerRangeChecker() {
      this.strictOrder = true;
      this.mergeBounds = true;
    }

    @Override
    public boolean merge(ComparisonPredicate comp1, ComparisonPredicate comp2,
                         int size, LogicalOperator combinedOp) throws Exception {
      Order order = compare(comp1.getRight(), comp2.getRight(), size);
      if (order == Order.NOT_COMPARABLE) {
        throw ExceptionFactory.create("The criteria can't be compared!");
      }

      //return true, comp1 replaces comp2
      //return false, comp2 is kept and comp1 is dropped
      if (combinedOp == LogicalOperator.And) {
        if (order == Order.GREATER) {
          return false;
        } else if (order == Order.EQUAL) {
          // Equal constants under AND: strict < replaces <=, e.g. a < 5 beats a <= 5.
          ComparisonOperator op1 = comp1.getOperator();
          ComparisonOperator op2 = comp2.getOperator();
          if (op1 == ComparisonOperator.SMALLER &&
              op2 == ComparisonOperator.SMALLER_EQUAL) {
            return true;
          } else if (op1 == ComparisonOperator.SMALLER_EQUAL &&
              op2 == ComparisonOperator.SMALLER) {
            return false;
          } else {
            return false; //Duplicate
          }
        } else {
          return true;
        }
      } else if (combinedOp == LogicalOperator.Or) {
        if (order == Order.GREATER) {
          return true;
        } else if (order == Order.EQUAL) {
          // Equal constants under OR: <= replaces < because it admits the shared value.
          ComparisonOperator op1 = comp1.getOperator();
          ComparisonOperator op2 = comp2.getOperator();
          if (op1 == ComparisonOperator.SMALLER &&
              op2 == ComparisonOperator.SMALLER_EQUAL) {
            return false;
          } else if (op1 == ComparisonOperator.SMALLER_EQUAL &&
              op2 == ComparisonOperator.SMALLER) {
            return true;
          } else {
            return false; //Duplicate
          }
        } else {
          return false;
        }
      } else {
        throw ExceptionFactory.create("Not Supported!");
      }
    }
  }

  /**
   * Holds one collected comparison; topLevel marks the column-versus-constant ones that may be
   * merged, and columnName is null when the left side is not a column.
   */
  class CriteriaEntry {
    private ComparisonPredicate criterion;
    private String columnName;
    private boolean topLevel;

    public CriteriaEntry(ComparisonPredicate criterion, String columnName, boolean topLevel) {
      this.criterion = criterion;
      this.columnName = columnName;
      this.topLevel = topLevel;
    }

    public ComparisonPredicate getCriterion() {
      return criterion;
    }

    public String getColumnName() {
      return columnName;
    }

    public boolean isTopLevel() {
      return topLevel;
    }
  }
}
