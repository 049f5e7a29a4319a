package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds to a select block's WHERE clause the comparisons implied by the column equalities of its
 * inner-join conditions.
 */
class EqualityPropagationVisitor extends ConditionVisitor
{
	public EqualityPropagationVisitor(RewriteVisitor qc, List<Exception> visitorExceptions)
	{
		super(qc, visitorExceptions);
	}

	@Override
	public void visit(Container cont, RewriteScope scope, VisitContext p) throws Exception
	{
		// Non-composite containers are left alone. Binary composites are walked down to their
		// select blocks.
		if (!(cont instanceof CompositeExpression))
			return;

		if (cont instanceof BinaryExpression2)
		{
			visit(((BinaryExpression2) cont).getLeft(), scope, p);
			visit(((BinaryExpression2) cont).getRight(), scope, p);

			return;
		}

		SelectBlock c = (SelectBlock) cont;

		// The block's conditions are rewritten first, so the joins and WHERE below are read after
		// that pass.
		new ConditionRewriter2(this, context, scope, p).process(c);

		// Nothing is propagated without a FROM clause or when there are no joins.
		if (c.getFrom() == null)
			return;

		ConditionList<JoinSpec> conds = c.getJoins();

		if (conds == null || conds.size() == 0)
			return;

		c.setWhere(rewriteWhere(conds, c.getWhere()));
	}

	private Predicate rewriteWhere(ConditionList<JoinSpec> joinList, Predicate whereNew)
	{
		List<EqualityPair> eqPairs = collectEqualities(joinList);

		if (eqPairs.isEmpty())
			return whereNew;

		// Push the join equalities down to the WHERE level.
		return substituteEqualities(whereNew, eqPairs);
	}

	private static Predicate substituteEqualities(Predicate where, List<EqualityPair> eqPairs)
	{
		if (where == null)
			return null;

		// OR and NOT nodes are rebuilt from their rewritten children.
		if (where instanceof BinaryExpression)
		{
			BinaryExpression bin = (BinaryExpression) where;

			// A binary node with any other operator falls through to the AND handling at the end.
			if (bin.getOperator() == LogicalOperator.Or)
			{
				Predicate newLeft = substituteEqualities((Predicate) bin.getLeft(), eqPairs);
				Predicate newRight = substituteEqualities((Predicate) bin.getRight(), eqPairs);

				return new BinaryExpression(newLeft, LogicalOperator.Or, newRight);
			}
		}
		else if (where instanceof NotExpression)
		{
			Predicate newChild = substituteEqualities((Predicate) ((NotExpression) where).getOperand(), eqPairs);

			return new NotExpression(newChild);
		}

		// closeOverEqualities ANDs derived conditions onto the predicate, e.g.
		// A.id = 5 with the join equality A.id = B.id yields B.id = 5;
		// pushIntoBranches then handles OR and NOT nodes below the AND nodes.
		return pushIntoBranches(closeOverEqualities(where, eqPairs), eqPairs);
	}

	private static Predicate closeOverEqualities(Predicate where, List<EqualityPair> eqPairs)
	{
		Predicate result = where;
		boolean changed = true;

		// Repeats until a pass adds nothing, so derived conditions feed further equalities. For
		// example, A.x = 1 with A.x = B.y and B.y = C.z yields B.y = 1 in one pass and C.z = 1 in
		// the next. Each addition names a column not yet constrained, so the loop ends.
		while (changed)
		{
			changed = false;

			// Collected anew each pass, so conditions added in the previous pass serve as sources.
			List<ComparisonPredicate> inPredicates = new ArrayList<>();
			collectInPredicates(result, inPredicates);

			for (EqualityPair ep : eqPairs)
				for (ComparisonPredicate peq : inPredicates)
				{
					// A comparison of a boundary column with a constant or a value list
					ColumnReference boundaryColRef = (ColumnReference) peq.getLeft();
					Expression compVal = peq.getRight();

					// Given the boundary column taken from the predicate,
					// lookup the other boundary column.
					ColumnReference otherColRef = ep.getOther(boundaryColRef);
					if (otherColRef == null)
						continue;

					// The operator and the right-hand value are reused from the source comparison,
					// so IN and NOT IN lists carry over unchanged.
					ComparisonPredicate newPred = new ComparisonPredicate(
						new ColumnReference(otherColRef.getTable(), otherColRef.getColumnName()),
						peq.getOperator(), null, compVal, null);

					// Now let us check WHERE-conditions (result) if they
					// already constrain the column of newPred
					if (!isAlreadyConstrained(result, newPred))
					{
						// A null WHERE becomes the derived condition itself.
						result = result != null
							? new BinaryExpression(result, LogicalOperator.And, newPred)
							: newPred;

						changed = true;
					}
				}
		}

		return result;
	}

	/**
	 * Returns the AND node itself when neither side changed, so unchanged subtrees keep their
	 * identity.
	 */
	private static Predicate pushIntoBranches(Predicate where, List<EqualityPair> eqPairs)
	{
		if (where instanceof BinaryExpression)
		{
			BinaryExpression bin = (BinaryExpression) where;

			if (bin.getOperator() == LogicalOperator.And)
			{
				Predicate np1 = pushIntoBranches((Predicate) bin.getLeft(), eqPairs);
				Predicate np2 = pushIntoBranches((Predicate) bin.getRight(), eqPairs);

				if (np1 != bin.getLeft() || np2 != bin.getRight())
					return new BinaryExpression(np1, LogicalOperator.And, np2);

				return where;
			}
			else if (bin.getOperator() == LogicalOperator.Or)
				return substituteEqualities(where, eqPairs);
		}
		else if (where instanceof NotExpression)
			return substituteEqualities(where, eqPairs);

		return where;
	}

	private static List<EqualityPair> collectEqualities(ConditionList<JoinSpec> joinList)
	{
		ArrayList<EqualityPair> eqPairs = new ArrayList<>();

		for (JoinSpec join : joinList)
		{
			// Only inner joins are considered
			if (join.getJoinType() != JoinType.INNER)
				continue;

			collectEqualityPairs(join.getCondition(), eqPairs);
		}

		return eqPairs;
	}

	/**
	 * Walks a WHERE-predicate tree and collects simple column equality pairs
	 * (both operands are column references on different, named tables) into
	 * {@code eqPairs}.  Only descends into AND nodes; equality predicates that
	 * appear under OR or NOT are skipped because they are not guaranteed true.
	 */
	private static void collectEqualityPairs(Predicate where, List<EqualityPair> eqPairs)
	{
		if (where == null)
			return;

		if (where instanceof ComparisonPredicate)
		{
			ComparisonPredicate cp = (ComparisonPredicate) where;

			if (cp.getOperator() == ComparisonOperator.EQUAL
					&& cp.getLeft() instanceof ColumnReference
					&& cp.getRight() instanceof ColumnReference)
			{
				ColumnReference col1 = (ColumnReference) cp.getLeft();
				ColumnReference col2 = (ColumnReference) cp.getRight();

				// Must have a table reference on both sides
				if (col1.getTable() != null && col2.getTable() != null)
				{
					// Only pair up columns from different tables (i.e. a join predicate)
					if (!Strings.textEquals(col1.getTable().getName(), col2.getTable().getName()))
						eqPairs.add(new EqualityPair(col1, col2));
				}
			}
		}
		else if (where instanceof BinaryExpression)
		{
			BinaryExpression bin = (BinaryExpression) where;

			// Only descend into AND: conditions joined by OR or NOT are not
			// guaranteed to be true, so equalities found there must not be
			// pushed into the WHERE clause.
			if (bin.getOperator() == LogicalOperator.And)
			{
				collectEqualityPairs((Predicate) bin.getLeft(), eqPairs);
				collectEqualityPairs((Predicate) bin.getRight(), eqPairs);
			}
		}
	}

	/**
	 * Walks a WHERE-predicate and collects comparisons of a table-qualified
	 * column with a constant, and IN / NOT IN predicates on such a column with
	 * an explicit value list. Only descends into AND nodes.
	 */
	private static void collectInPredicates(Predicate where, List<ComparisonPredicate> inPreds)
	{
		if (where == null)
			return;

		if (where instanceof ComparisonPredicate)
		{
			ComparisonPredicate cp = (ComparisonPredicate) where;

			if (cp.getLeft() instanceof ColumnReference && ((ColumnReference) cp.getLeft()).getTable() != null)
			{
				// this is a comparison that uses a table-qualified column on the left side
				if (cp.getRight() instanceof Constants)
				{
					// A comparison with a constant, i.e. TABLE.COLUMN = 8
					inPreds.add(cp);
				}
				else if ((cp.getOperator() == ComparisonOperator.IN || cp.getOperator() == ComparisonOperator.NOT_IN)
					&& cp.getRight() instanceof ValueListOperand)
				{
					// we have IN ( 1, 2, 3) predicate here with an explicit (static) value list
					inPreds.add(cp);
				}
			}
		}
		else if (where instanceof BinaryExpression)
		{
			BinaryExpression bin = (BinaryExpression) where;

			if (bin.getOperator() == LogicalOperator.And)
			{
				collectInPredicates((Predicate) bin.getLeft(), inPreds);
				collectInPredicates((Predicate) bin.getRight(), inPreds);
			}
		}
	}

	/**
	 * Columns match only when both are table-qualified with equal table names. An unqualified
	 * column never matches, not even itself.
	 */
	protected static boolean sameColumn(ColumnReference col1, ColumnReference col2)
	{
		if (col1 == null || col2 == null)
			return false;
		if (!Strings.textEquals(col1.getColumnName(), col2.getColumnName()))
			return false;

		String tp1 = col1.getTable() != null ? col1.getTable().getName() : null;
		String tp2 = col2.getTable() != null ? col2.getTable().getName() : null;

		if (tp1 != null && tp2 != null)
			return Strings.textEquals(tp1, tp2);
		else
			return false;
	}

	/**
	 * Descends through AND and OR nodes but not NOT. Any comparison on the same column counts,
	 * whatever its operator or value.
	 */
	private static boolean isAlreadyConstrained(Predicate where, ComparisonPredicate plain)
	{
		if (where == null)
			return false;

		if (where instanceof ComparisonPredicate)
		{
			ComparisonPredicate ccp = (ComparisonPredicate) where;

			if (!(ccp.getLeft() instanceof ColumnReference))
				return false;

			return sameColumn((ColumnReference) ccp.getLeft(), (ColumnReference) plain.getLeft());
		}
		else if (where instanceof BinaryExpression)
		{
			BinaryExpression bin = (BinaryExpression) where;
			return isAlreadyConstrained((Predicate) bin.getLeft(), plain)
				|| isAlreadyConstrained((Predicate) bin.getRight(), plain);
		}

		return false;
	}
}
