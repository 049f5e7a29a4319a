/*
 * Decides pushdown from metadata properties of the schema named by the Schema option, which
 * defaults to "Accounting". process reads UseOptimizedFiltersOnly and loads the metadata catalog
 * for the selected table into fields before handing the composite to the base class. canPushTable,
 * canPushColumn and canPushPredicate then consult those fields. Columns flagged as local filters,
 * or not flagged as optimized when only optimized filters are allowed, are deferred. Slice columns
 * resolve to ultimate-scope replacements.
 */
package BeldeRen;

/**
 * Decides which tables, columns and predicates of a query are handled by the
 * Xero service and which ones are left for local evaluation.
 */
public class OptimizedFilterHandler extends FilterHandler {
	/**
	 * Set in process; when true, tables need other:optimizedorderby and columns need
	 * other:optimizedfilter before they are pushed.
	 */
	private boolean useOptimizedFiltersOnly = false;
	/**
	 * Loaded in process. While it is null, lookups throw, and the callers treat the table or
	 * column as not pushable.
	 */
	private MetadataCatalog metadata;
	private static final String[] REPORT_TYPES = new String[] { "AgedPayablesByContact",
			"AgedReceivablesByContact", "BalanceSheet", "BankStatement",
			"BankSummary", "BudgetSummary", "ExecutiveSummary", "ProfitAndLoss",
			"TrialBalance" };

	private static final String[] TRANSACTION_TYPES = new String[] { "BankTransactions",
			"Contacts", "CreditNoteAllocations", "CreditNotes", "Invoices",
			"LinkedTransactions", "ManualJournals", "OverpaymentAllocations",
			"Overpayments", "Payments", "PrepaymentAllocations", "Prepayments",
			"PurchaseOrders", "Quotes", "EmployeeBankAccounts",
			"EmployeePayTemplateDeductions", "EmployeePayTemplateEarnings",
			"EmployeePayTemplateLeave", "EmployeePayTemplateReimbursements",
			"EmployeePayTemplateSupers", "Employees", "LeaveApplications",
			"LeaveBalances", "PayrollCalendars", "PayRuns", "SuperFunds",
			"Timesheets" };

	@Override
	protected boolean canPushTable(TableNode node, ResolvedTarget target) {
		// Tables in the Assets schema are never pushed, whatever their metadata says.
		String schema = Strings.orDefault(options.getOption("Schema"), "Accounting");
		String table = node.getName();
		if (Strings.sameText("Assets", schema)) {
			return false;
		}
		ObjectMetadata tableMetadata;

		boolean optimizedOrderBy = false;
		try {
			tableMetadata = metadata.lookup(table);
			optimizedOrderBy = Strings.toBoolean(tableMetadata.getProperty("other:optimizedorderby"),
					false);
		} catch (Exception e) {
			return false;
		}

		if (useOptimizedFiltersOnly) {
			if (optimizedOrderBy) {
				return isSupportedTable(tableMetadata);
			} else {
				return false;
			}
		} else {
			return isSupportedTable(tableMetadata);
		}

	}

	@Override
	public HandlerResult rewrite(RewriteRequest rewriteCtx) throws Exception {
		// Queries with ORDER BY or GROUP BY skip the base rewrite entirely and are reported
		// complete as they are.
		if (rewriteCtx.getStatement().getOrderBy() == null
				&& rewriteCtx.getStatement().getGroupBy() == null) {
			return super.rewrite(rewriteCtx);
		}
		return new StatusResult(HandlerStatus.Complete);
	}

	/**
	 * Rejects tables whose other:xpath matches "/", tables for which hasTable() is true but
	 * other:xeroid is not true, and the listed report types. An unreadable xeroid flag counts as
	 * false.
	 */
	private boolean isSupportedTable(ObjectMetadata tableMetadata) {
		boolean hasId = false;
		try {
			hasId = Strings.toBoolean(tableMetadata.getProperty("other:xeroid"),
					false);
		} catch (RuntimeException e) {

		}
		boolean hasTable = tableMetadata.hasTable();

		if (Strings.matchesText(tableMetadata.getProperty("other:xpath"), "/", true)
				|| (hasTable && !hasId)) {
			return false;
		}
		if (Strings.contains(REPORT_TYPES, tableMetadata.getName(),
				true)) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean isPushdownComplete(Expression node) {
		// For the ACCOUNTING and PAYROLLAUS schemas, a query on a listed transaction table marks
		// pushdown complete. The flag is set here but never cleared, so any earlier true value is
		// kept.
		XeroSchema.Kind type = XeroSchema.parse(Strings.orDefault(
				options.getOption("Schema"), "Accounting"));
		String node_name = context.getQuery().getSelect().getTableName();
		if ((type == XeroSchema.Kind.ACCOUNTING || type == XeroSchema.Kind.PAYROLLAUS)
				&& Strings.contains(TRANSACTION_TYPES, node_name, true)) {
			pushdownComplete = true;
		}
		return pushdownComplete;
	}

	@Override
	protected HandlerResult process(CompositeExpression composite) {
		try {
			useOptimizedFiltersOnly = Strings.toBoolean(
					options.getOption("UseOptimizedFiltersOnly"), false);
			String schema = Strings.orDefault(options.getOption("Schema"),
					"Accounting");
			// A failure is ignored, and any field not yet assigned keeps its previous value.
			metadata = AuthProvider.loadMetadata(options, null, schema, context.getQuery().getSelect().getTableName());
		} catch (Exception e) {
		}
		return super.process(composite);
	}

	@Override
	protected boolean canPushColumn(Expression col, ResolvedTarget target) {
		boolean isOptimizedFilter;
		boolean isLocalFilters;
		// For a column reference, other:localfilter defers the column in every mode. With
		// UseOptimizedFiltersOnly true, a column without other:optimizedfilter is also deferred
		// and not pushed. Other expressions go to the base class.
		if (col instanceof ColumnReference) {
			ColumnReference colName = ((ColumnReference) col);
			ObjectMetadata metadata = findMetadata(colName.getName());
			if (metadata == null)
				return false;
			try {
				isOptimizedFilter = Strings.toBoolean(
						metadata.getProperty("other:optimizedfilter"), false);
				isLocalFilters = Strings.toBoolean(
						metadata.getProperty("other:localfilter"), false);
			} catch (Exception e) {
				return false;
			}
			if (isLocalFilters) {
				deferFilter(col);
				return false;
			} else if (useOptimizedFiltersOnly) {
				if (isOptimizedFilter) {
					return true;
				} else {
					deferFilter(col);
					return false;
				}
			} else {
				return true;
			}
		}
		return super.canPushColumn(col, target);
	}

	private ObjectMetadata findMetadata(String col) {
		try {
			return metadata.lookup(col);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected boolean canPushPredicate(Expression col, ResolvedTarget target) {
		if (col instanceof ComparisonPredicate) {
			// A comparison against a value list is never pushed, and the list is marked
			// unsupported. If the left column is pushable, the filter is replaced with an
			// ultimate-scope replacement; canPushColumn may also defer that column.
			if (((ComparisonPredicate) col).getRight() instanceof ValueListOperand) {
				if (((ComparisonPredicate) col).getLeft() instanceof ColumnReference
						&& canPushColumn(((ComparisonPredicate) col).getLeft(),
								target)) {
					replaceFilter(col, new FilterReplacement(
							FilterReplacement.Scope.Ultimate, -1));
				}
				markUnsupported(((ComparisonPredicate) col).getRight(),
						Clause.Where);
				return false;
			}
			if (((ComparisonPredicate) col).getLeft() instanceof ColumnReference) {
				ColumnReference colName = ((ColumnReference) ((ComparisonPredicate) col)
						.getLeft());
				ObjectMetadata columnMetadata = findMetadata(colName.getName());
				if (columnMetadata == null) {
					markUnsupported(col, Clause.Where);
					return false;
				}
				// For example, other:unsupportedoperators "LIKE, >" with operator ">" matches
				// after trimming and marks the comparison unsupported.
				String unsupportedOperators = columnMetadata.getProperty("other:unsupportedoperators");
				if (!Strings.isEmpty(unsupportedOperators)) {
					String[] modeStrings = Strings.split(unsupportedOperators, ",");
					for (String modeString : modeStrings) {
						if (Strings.sameText(modeString.trim(),
								((ComparisonPredicate) col).getOperator())) {
							markUnsupported(col, Clause.Where);
							return false;
						}
					}
				}
			}
		}
		return super.canPushPredicate(col, target);
	}

	@Override
	protected Object resolveFilterValue(ComparisonPredicate comparisonPredicate,
			ColumnInfo columnObj, String columnName) throws CommandException {
		// Slice columns resolve to an ultimate-scope replacement instead of a value.
		TableMetadata tblRef = AuthProvider.resolveTable(options, columnObj.getCatalog(),
				columnObj.getSchema(), columnObj.getTable(), true, false);
		if (isSliceColumn(tblRef, columnName)) {
			return new FilterReplacement(FilterReplacement.Scope.Ultimate, -1);
		}

		Predicate p = context.getQuery().getSelect().getWhere();
		// When the WHERE clause is a top-level AND, any other column except TenantId is dropped
		// from pendingPredicates and yields null.
		boolean isSingle = p instanceof BinaryExpression
				&& ((BinaryExpression) p).getOperator() == LogicalOperator.And;
		if (!isSliceColumn(tblRef, columnName) && isSingle
				&& !Strings.sameText(columnName, "TenantId")) {
			pendingPredicates.remove(comparisonPredicate);
			return null;
		}
		return super.resolveFilterValue(comparisonPredicate, columnObj, columnName);
	}

	/**
	 * TenantId and the table's other:sliceColumn always count as slice columns. JournalNumber on
	 * Journals counts only while no collected comparison filters the slice column.
	 */
	private boolean isSliceColumn(TableMetadata tblRef, String columnName) {
		boolean isPrimaryKey = false;
		String sliceColumnName = Strings.orDefault(tblRef.getProperty("other:sliceColumn"),
				"");
		if (Strings.sameText(sliceColumnName, columnName)
				|| Strings.sameText(columnName, "TenantId")) {
			isPrimaryKey = true;
		} else if (Strings.sameText(tblRef.getName(), "Journals")
				&& Strings.sameText(columnName, "JournalNumber") && !isFiltered(sliceColumnName)) {
			isPrimaryKey = true;
		}
		return isPrimaryKey;
	}

	private boolean isFiltered(String sliceColumnName) {
		for (ComparisonPredicate comp : comparisons) {
			if (comp.getLeft() instanceof ColumnReference
					&& Strings.sameText(sliceColumnName,
							((ColumnReference) comp.getLeft()).getName())) {
				return true;
			}
		}
		return false;
	}

}
