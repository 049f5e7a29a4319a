/*
 * Holds a fixed catalog of table and view definitions for five schemas and looks up one entry's
 * options by schema and name. A static initializer creates one list per schema and has a separate
 * add method fill each list. Each definition is a flat string array: the first element is TABLE or
 * VIEW, and key/value pairs follow, such as desc, title and the other: options. getAttributes
 * uppercases the schema and scans that schema's list for an entry whose title pair matches the
 * requested name, ignoring case. It copies the type and all of that entry's pairs into a new
 * Attributes. After class initialization, nothing here changes the catalog, so every later lookup
 * reads the same lists.
 */
package BeldeRen;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Lookups go only through the static getAttributes, and the catalog lives in static state filled
 * when the class is initialized. The instance fields declared further down play no part in that
 * lookup path.
 */
public class XeroTableDefinitions {
	
	/**
	 * Maps an uppercase schema name to the list of definition arrays for that schema. Keys are
	 * stored only in uppercase, so a lookup must uppercase its key first or it finds nothing.
	 * Hashtable rejects null keys, which is why the key passed to getOrDefault is always the
	 * result of toUpperCase and never a raw argument. The ArrayList values are filled during class
	 * initialization and are only read afterwards.
	 */
	private static Hashtable<String, List<String[]>> definitions = new Hashtable<>();

	static {
		// All five lists must exist before any add method runs, because each add method receives
		// its list through definitions.get. If a schema name used on the following lines were
		// missing from this array, get would return null and the first defs.add would throw a
		// NullPointerException. That would surface as a failed class initialization, and every
		// later use of the class would fail too.
		for (String schema : new String[] {"ACCOUNTING", "ASSETS", "FILES", "PAYROLLAUS", "PROJECTS"}) definitions.put(schema, new ArrayList<>());
		// Accounting entries go first. Their option keys include other:sliceColumn,
		// other:sliceTable, other:alwaysSlice and other:autoSlice, and one entry, BankStatement,
		// also has other:sliceForeignKey and other:extraClauses. Each sliceTable value in this
		// list names another title in the same list, so renaming a title means updating every
		// entry that points to it. The entries for BankTransactions, BankTransfers, ContactGroups
		// and Payments carry autoSlice, and their sliceTable is their own title.
		addTableDefinitions(definitions.get("ACCOUNTING"));
		// Asset entries go into their own list, so the same title can appear here and in other
		// schemas without clashing. For example, a lookup of Tenants under ASSETS returns this
		// list's description, not the accounting one.
		addAssetTables(definitions.get("ASSETS"));
		// File entries are filled next. Their lookups never see accounting entries, because
		// getAttributes scans only the list for the requested schema.
		addFileTables(definitions.get("FILES"));
		// Payroll has its own Employees entry with autoSlice and sliceColumn EmployeeID. This
		// differs from the accounting Employees entry, which has sliceColumn EmployeeId and no
		// slice flags. Which of the two a caller gets depends only on the schema argument.
		addPayrollTables(definitions.get("PAYROLLAUS"));
		// Project entries fill the last list. This list also defines a Users entry, separate from
		// the accounting Users, and lookups tell them apart by schema.
		addProjectTables(definitions.get("PROJECTS"));
	}

	/** The attributes of a table or view of a schema ("type" = TABLE or VIEW, then its pairs); empty when it has none. */
	public static Attributes getAttributes(String schema, String table) {
		// A new Attributes is built on every call, so callers never share a result object. It
		// stays empty when the schema is unknown, when no title matches, or when table is null.
		Attributes attributes = new Attributes();
		// Schema names are uppercased with Locale.ROOT so that the result does not depend on the
		// JVM's default locale. Under a Turkish locale, for example, uppercasing "files" would
		// turn the i into a dotted capital I, and the key would no longer match FILES. An unknown
		// schema finds no key, getOrDefault supplies a new empty list, and the loop body never
		// runs. For example, "payrollaus" becomes PAYROLLAUS and selects the payroll list.
		for (String[] d : definitions.getOrDefault(Strings.coalesce(schema, "ACCOUNTING").toUpperCase(Locale.ROOT), new ArrayList<>())) {
			// Keys sit at odd indices and values at the following even index, because index 0 is
			// always the TABLE or VIEW word. The test i + 1 < d.length stops before a key with no
			// value. Every array here has odd length (1 plus two per pair), so all pairs are
			// visited. An array written without its leading type word would shift every key onto
			// an even index, so its title would never be found.
			for (int i = 1; i + 1 < d.length; i += 2) {
				// The key test is case-sensitive and the value test is not, so "bankSUMMARY"
				// matches BankSummary but a key spelled "Title" would not. The title pair can
				// appear anywhere in the array. PaySlips lists it before desc and is still found.
				// If table is null, equalsIgnoreCase returns false, and the call yields empty
				// Attributes instead of throwing.
				if (d[i].equals("title") && d[i + 1].equalsIgnoreCase(table)) {
					// The type is taken from element 0 rather than from a pair, so it is stored
					// under the key "type". No definition array contains a "type" pair that the
					// copy below could collide with.
					attributes.put("type", d[0]);
					// Copies every pair of the matched entry, including title in its stored casing
					// and the full desc text. Example: getAttributes("accounting", "banksummary")
					// finds an 11-element array. Its keys at indices 1, 3, 5, 7 and 9 give type
					// VIEW, the desc, title BankSummary, and the three is-flags, each holding the
					// string "false". Flags stay strings, not booleans, and keys missing from the
					// entry, such as other:sliceColumn here, are simply absent from the result.
					for (int j = 1; j + 1 < d.length; j += 2) attributes.put(d[j], d[j + 1]);
				}
			}
		}
		// The scan does not stop at the first match, so every entry in the list is examined. If
		// two entries in one schema shared a title, put would be called for both in list order,
		// and the result would depend on how Attributes.put handles repeated keys. In these lists
		// each title occurs only once per schema, so at most one entry matches.
		return attributes;
	}
	
	// adds the table and view definitions, each as key/value pairs of its options
	private static void addTableDefinitions(List<String[]> tableDefinitions)
	{
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Allows for the querying, insertion, updating, and deletion of accounts for a Xero organization. Accounts represent the various financial categories used to track and record the organization's financial transactions, such as assets, liabilities, and equity.",
				"title", "Accounts", "other:sliceColumn", "AccountId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "true"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Provides a way to query aged payables for a specific contact. It shows outstanding amounts owed by the organization to its contacts, broken down by aging periods (for example, 30, 60, or 90 days).",
				"title", "AgedPayablesByContact", "other:alwaysSlice", "true", "other:sliceColumn", "ContactId",
				"other:sliceTable", "Contacts", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Allows for querying aged receivables for a contact. It displays amounts owed to the organization by its customers, categorized by aging periods, helping track the overdue invoices.",
				"title", "AgedReceivablesByContact", "other:alwaysSlice", "true", "other:sliceColumn", "ContactId",
				"other:sliceTable", "Contacts", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the monthly balance sheet of a Xero organization. The balance sheet provides a snapshot of the organization's assets, liabilities, and equity at a given point in time.",
				"title", "BalanceSheet", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the transactions listed on a particular bank account. It includes deposits, withdrawals, and other banking activities associated with the organization's accounts.",
				"title", "BankStatement", "other:alwaysSlice", "true", "other:sliceColumn", "BankAccountId",
				"other:sliceTable", "Accounts", "other:sliceForeignKey", "AccountId", "other:extraClauses",
				"WHERE Type = 'BANK'", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Displays a summary of balances and cash movements for each bank account in a Xero organization. It is useful for analyzing cash flow and understanding the financial status of bank accounts.",
				"title", "BankSummary", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Queries, inserts, and updates bank transactions within Xero. Bank transactions include deposits, withdrawals, and other activities that affect the cash accounts of the organization.",
				"title", "BankTransactions", "other:autoSlice", "true", "other:sliceColumn", "BankTransactionId",
				"other:sliceTable", "BankTransactions", "other:isInsertable", "true", "other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the line items associated with bank transactions in Xero. Each row represents a single line item within a bank transaction, including details such as the item description, quantity, unit amount, and tracking categories.",
				"title", "BankTransactionsItems", "other:alwaysSlice", "true", "other:sliceColumn", "BankTransactionId",
				"other:sliceTable", "BankTransactions", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Manages bank transfer records. It allows for querying and editing transfers between accounts, helping track money movements between different bank accounts.",
				"title", "BankTransfers", "other:autoSlice", "true", "other:sliceColumn", "BankTransferId",
				"other:sliceTable", "BankTransfers", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Queries and inserts batch payments in Xero. Batch payments group multiple payments together, making it easier to process large sets of payments to vendors or suppliers.",
				"title", "BatchPayments", "other:sliceColumn", "BatchPaymentId", "other:isInsertable", "true",
				"other:isUpdateable", "false", "other:isDeletable", "true"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the branding themes defined for a Xero organization. Branding themes are used to customize the appearance of invoices, quotes, and other financial documents to align with the organization's branding.",
				"title", "BrandingThemes", "other:sliceColumn", "BrandingThemeId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the budget line items for a Xero organization. It allows users to track and manage detailed budget items within a larger financial plan.",
				"title", "BudgetLines", "other:alwaysSlice", "true", "other:sliceColumn", "BudgetId",
				"other:sliceTable", "Budgets", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries budgets for a Xero organization. Budgets are used to track expected income and expenses over a specified period, providing valuable insight into financial performance.",
				"title", "Budgets", "other:sliceColumn", "BudgetId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Provides a monthly summary of the organization's budget. It compares actual income and expenses against the budgeted amounts, helping organizations track their financial goals.",
				"title", "BudgetSummary", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries Construction Industry Scheme (CIS) settings for contacts in a Xero organization. It is relevant for UK-based organizations involved in construction projects under the CIS tax regime.",
				"title", "ContactCISSettings", "other:alwaysSlice", "true", "other:sliceColumn", "ContactId",
				"other:sliceTable", "Contacts", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Allows for the querying, insertion, updating, and deletion of contact groups. Contact groups enable the categorization of contacts into different segments for easier management and reporting.",
				"title", "ContactGroups", "other:autoSlice", "true", "other:sliceColumn", "ContactGroupId",
				"other:sliceTable", "ContactGroups", "other:isInsertable", "true", "other:isUpdateable", "true",
				"other:isDeletable", "true"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used for querying, inserting, and updating contact records within a Xero organization. Contacts include customers, suppliers, and other entities that the organization interacts with for business transactions.",
				"title", "Contacts", "other:sliceColumn", "ContactId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		

		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Allows for querying credit note allocations within a Xero organization. Credit note allocations are used to match credit notes with invoices or payments.",
				"title", "CreditNoteAllocations", "other:sliceColumn", "CreditNoteId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query, insert, and update credit notes for a Xero organization. Credit notes are used to adjust invoices, typically in cases of overpayment, returns, or errors.",
				"title", "CreditNotes", "other:sliceColumn", "CreditNoteId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the item details associated with credit note line items in Xero. Each row represents a single line item within a credit note, including the item ID, name, and code. These fields are only populated when retrieving individual credit notes by ID.",
				"title", "CreditNotesItems", "other:alwaysSlice", "true", "other:sliceColumn", "CreditNoteId",
				"other:sliceTable", "CreditNotes", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the currencies used in a Xero organization, providing information on the organization's base currency as well as any additional currencies used for multi-currency transactions.",
				"title", "Currencies", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used for querying, inserting, and updating employee records within a Xero organization. Employees are individuals working for the organization and their data includes payroll, tax, and employment information.",
				"title", "Employees", "other:sliceColumn", "EmployeeId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Provides a summary of the changes between a given month and the previous month. It allows quick analysis of financial changes in income, expenses, and key performance indicators.",
				"title", "ExecutiveSummary", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used for querying and inserting the history and notes of bank transactions. This helps maintain historical records of financial activity within Xero.",
				"title", "HistoryBankTransactions", "other:alwaysSlice", "true", "other:sliceColumn",
				"BankTransactionId", "other:sliceTable", "BankTransactions", "other:isInsertable", "true",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Tracks the history and notes for bank transfers within a Xero organization. It provides insights into past transfers between accounts.",
				"title", "HistoryBankTransfers", "other:alwaysSlice", "true", "other:sliceColumn", "BankTransferId",
				"other:sliceTable", "BankTransfers", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query and insert history and notes of batch payments. This helps track historical data on bulk payments made to vendors or suppliers.",
				"title", "HistoryBatchPayments", "other:alwaysSlice", "true", "other:sliceColumn", "BatchPaymentId",
				"other:sliceTable", "BatchPayments", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Queries and maintains the history and notes of contact records. It helps keep track of all actions and updates related to contacts within the Xero organization.",
				"title", "HistoryContacts", "other:alwaysSlice", "true", "other:sliceColumn", "ContactId",
				"other:sliceTable", "Contacts", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Records the history and notes of credit notes issued within Xero. This is used for auditing purposes and tracking past credit note activities.",
				"title", "HistoryCreditNotes", "other:alwaysSlice", "true", "other:sliceColumn", "CreditNoteId",
				"other:sliceTable", "CreditNotes", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query and insert the history of invoices issued within a Xero organization. It records all changes made to invoices over time.",
				"title", "HistoryInvoices", "other:alwaysSlice", "true", "other:sliceColumn", "InvoiceId",
				"other:sliceTable", "Invoices", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query the history and notes of items (products or services) within a Xero organization. This tracks changes and updates made to items used in transactions.",
				"title", "HistoryItems", "other:alwaysSlice", "true", "other:sliceColumn", "ItemId", "other:sliceTable",
				"Items", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query the history and notes of overpayments in Xero. Overpayments occur when a customer pays more than the amount due.",
				"title", "HistoryOverpayments", "other:alwaysSlice", "true", "other:sliceColumn", "OverpaymentId",
				"other:sliceTable", "Overpayments", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the payment history and notes for a Xero organization. It helps track the details of payments made to suppliers or received from customers.",
				"title", "HistoryPayments", "other:alwaysSlice", "true", "other:sliceColumn", "PaymentId",
				"other:sliceTable", "Payments", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the history and notes of prepayments. Prepayments refer to amounts paid in advance for goods or services.",
				"title", "HistoryPrepayments", "other:alwaysSlice", "true", "other:sliceColumn", "PrepaymentId",
				"other:sliceTable", "Prepayments", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query and insert the history and notes of purchase orders within Xero. This helps track the lifecycle of purchase orders.",
				"title", "HistoryPurchaseOrders", "other:alwaysSlice", "true", "other:sliceColumn", "PurchaseOrderId",
				"other:sliceTable", "PurchaseOrders", "other:isInsertable", "true", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the history and notes of repeating invoices in Xero. Repeating invoices are generated automatically for recurring billing.",
				"title", "HistoryRepeatingInvoices", "other:alwaysSlice", "true", "other:sliceColumn",
				"RepeatingInvoiceId", "other:sliceTable", "RepeatingInvoices", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query, insert, and update invoices within Xero. Invoices are sent to customers for payment for goods or services provided.",
				"title", "Invoices", "other:sliceColumn", "InvoiceId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Queries the item details associated with invoice line items in Xero. Each row represents a single line item within an invoice, including the item ID, name, and code. These fields are only populated when retrieving individual invoices by ID.",
				"title", "InvoicesItems", "other:alwaysSlice", "true", "other:sliceColumn", "InvoiceId",
				"other:sliceTable", "Invoices", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Manages items in Xero. Items can be products, services, or other billable units used in transactions.",
				"title", "Items", "other:sliceColumn", "ItemId", "other:isInsertable", "true", "other:isUpdateable",
				"true", "other:isDeletable", "true"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used for querying line items in journals. Journals in Xero are used to record debits and credits for financial transactions.",
				"title", "Journals", "other:sliceColumn", "JournalId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to manage linked transactions, allowing users to associate related transactions in Xero for better tracking and reporting.",
				"title", "LinkedTransactions", "other:sliceColumn", "LinkedTransactionId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "true"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query, insert, and update manual journals. Manual journals are used to record financial transactions that don't follow standard processes.",
				"title", "ManualJournals", "other:sliceColumn", "ManualJournalId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query general organization data in Xero, including company details, settings, and configurations.",
				"title", "Organisation", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query the actions performed on a Xero organization. This includes tax filings, internal reports, and administrative changes.",
				"title", "OrganisationActions", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query the allocation of overpayments within Xero. This helps track excess payments made by customers and how they are applied to outstanding invoices.",
				"title", "OverpaymentAllocations", "other:sliceColumn", "OverpaymentId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query overpayments made within a Xero organization. This helps manage and apply payments that exceed the amount owed.",
				"title", "Overpayments", "other:sliceColumn", "OverpaymentId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query, insert, and delete payment records within Xero. Payments include transactions made to suppliers or received from customers.",
				"title", "Payments", "other:autoSlice", "true", "other:sliceColumn", "PaymentId", "other:sliceTable",
				"Payments", "other:isInsertable", "true", "other:isUpdateable", "false", "other:isDeletable", "true"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query prepayment allocations. Prepayments are amounts paid in advance but not yet invoiced, and this view helps manage their application.",
				"title", "PrepaymentAllocations", "other:sliceColumn", "PrepaymentId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query prepayment records. Prepayments refer to money paid before goods or services are received.",
				"title", "Prepayments", "other:sliceColumn", "PrepaymentId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Used to query a Profit and Loss report for a specified date range, providing insights into the organization's income and expenses over the period. It is used to analyze financial performance and profitability.",
				"title", "ProfitAndLoss", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Used to query, insert, and update purchase orders in Xero. Purchase orders are used to track items or services that the organization intends to buy from suppliers.",
				"title", "PurchaseOrders", "other:sliceColumn", "PurchaseOrderId", "other:isInsertable", "true",
				"other:isUpdateable", "true", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Allows querying and managing quotes for a Xero organization. Quotes are used to provide potential customers with a detailed offer of goods or services at specified prices before an order is placed.",
				"title", "Quotes", "other:sliceColumn", "QuoteID", "other:isInsertable", "true", "other:isUpdateable",
				"true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Allows you to query templates for repeating invoices in Xero. Repeating invoices are automatically generated for regular billing cycles such as monthly or yearly, reducing the need for manual invoicing.",
				"title", "RepeatingInvoices", "other:sliceColumn", "RepeatingInvoiceId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// Table
		tableDefinitions.add(new String[]{"TABLE", "desc",
				"Manages tax rates in Xero. It allows you to query, insert, and update tax rates, which are necessary for calculating tax liabilities on sales and purchases.",
				"title", "TaxRates", "other:sliceColumn", "TaxType", "other:isInsertable", "true", "other:isUpdateable",
				"true", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Allows querying the list of organizations connected to your Xero account. It provides basic information about each tenant organization, such as its name and ID.",
				"title", "Tenants", "other:isInsertable", "false", "other:isUpdateable", "false", "other:isDeletable",
				"false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Enables querying tracking categories, which are used to segment financial transactions for better analysis and reporting. For example, you can track sales by region or department.",
				"title", "TrackingCategories", "other:sliceColumn", "TrackingCategoryId", "other:isInsertable", "false",
				"other:isUpdateable", "false", "other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Provides a trial balance for the Xero organization, showing the debits and credits for all accounts in the general ledger. It's essential for checking the accuracy of financial statements.",
				"title", "TrialBalance", "other:isInsertable", "false", "other:isUpdateable", "false",
				"other:isDeletable", "false"});
		
		// View
		tableDefinitions.add(new String[]{"VIEW", "desc",
				"Allows querying the list of users in a Xero organization. It includes user details like name, role, and access permissions, which are crucial for managing user access to financial data.",
				"title", "Users", "other:sliceColumn", "UserId", "other:isInsertable", "false", "other:isUpdateable",
				"false", "other:isDeletable", "false"});
	}
	

  private Hashtable<String,String> propertyMap = new Hashtable<>();

  private List<String[]> tableDefinitions = new ArrayList<>();

  /**
   * Fills the ASSETS list. The Assets entry carries autoSlice with sliceTable pointing at itself
   * and sliceColumn AssetId. AssetTypes is a TABLE with no slice options at all, so its attributes
   * hold only the type, desc, title and the three flags. Settings and Tenants are views, and each
   * of their three is-flags is "false".
   */
  private static void addAssetTables(List<String[]> defs) {
    // Assets
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages asset records within Xero. It enables querying, inserting, and updating asset data, such as purchase price, asset type, depreciation settings, and more.",
        "title", "Assets",
        "other:autoSlice", "true",
        "other:sliceColumn", "AssetId",
        "other:sliceTable", "Assets",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // AssetTypes
    defs.add(new String[] {
        "TABLE",
        "desc", "Defines asset types in Xero. It enables querying, inserting, and updating different asset categories used in asset management, such as vehicles, property, and equipment.",
        "title", "AssetTypes",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Settings
    defs.add(new String[] {
        "VIEW",
        "desc", "Provides access to asset-related settings within Xero, including default asset settings for the organization. It helps with configuring asset management preferences.",
        "title", "Settings",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations (tenants) connected to your Xero account. It provides basic details about each organization, including ID and status, for asset management.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }

  /**
   * Fills the FILES list. Associations carries alwaysSlice keyed by FileId against Files, and
   * Files is also a title in this list, so that link resolves within the schema. Files is a TABLE
   * whose isInsertable is "false" while its update and delete flags are "true". The type word
   * therefore does not settle which operations an entry allows, and each flag has to be read
   * separately. Folders has no slice options.
   */
  private static void addFileTables(List<String[]> defs) {
    // Associations
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages the associations of files within Xero, including how files are linked to other entities (such as contacts, invoices, or projects). It allows for querying, inserting, and deleting associations between files and records.",
        "title", "Associations",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "FileId",
        "other:sliceTable", "Files",
        "other:isInsertable", "true",
        "other:isUpdateable", "false",
        "other:isDeletable", "true"
    });
    // Files
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages files in Xero. It allows you to query, update, and delete files, such as invoices, receipts, and contracts. It provides functionality for managing digital documents attached to various records.",
        "title", "Files",
        "other:isInsertable", "false",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Folders
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages folders within Xero's file storage system. It allows for the organization and management of files into categories.",
        "title", "Folders",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations (tenants) connected to your Xero account. Each tenant corresponds to a specific Xero organization, enabling access to their data for file management.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }

  /**
   * Fills the PAYROLLAUS list, which forms two slicing chains. The employee pay template, bank
   * account and leave balance views slice on Employees by EmployeeID. The PaySlip line entries
   * slice on PaySlips by PayslipID, and PaySlips in turn slices on PayRuns by PayRunID. All three
   * parent titles are defined in this same list. Most PaySlip line entries are TABLEs that allow
   * insert, update and delete, while PaySlipLeaveEarnings is a VIEW whose three flags are all
   * "false". Pair order differs between entries but does not affect lookup.
   */
  private static void addPayrollTables(List<String[]> defs) {
    // EmployeeBankAccounts
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the bank accounts associated with an employee. It is used to track the employee's payment details and manage their salary or reimbursement payments.",
        "title", "EmployeeBankAccounts",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateDeductions
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the deduction lines of the employee's pay template. It is used to manage and track various types of deductions, such as tax, superannuation, and garnishments.",
        "title", "EmployeePayTemplateDeductions",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateEarnings
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the earnings lines of the employee's pay template. It helps track different types of earnings, such as regular wages, bonuses, and commissions.",
        "title", "EmployeePayTemplateEarnings",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateLeave
    defs.add(new String[] {
        "VIEW",
        "desc", "Allows querying the leave lines in an employee's pay template. Leave lines track the employee's leave entitlements, such as annual, sick, and other leave types.",
        "title", "EmployeePayTemplateLeave",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateReimbursements
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the reimbursement lines in an employee's pay template. Reimbursements cover employee expenses that are paid back by the organization.",
        "title", "EmployeePayTemplateReimbursements",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // EmployeePayTemplateSupers
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the superannuation lines in an employee's pay template. Superannuation refers to the retirement savings the organization is required to contribute to on behalf of the employee.",
        "title", "EmployeePayTemplateSupers",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Employees
    defs.add(new String[] {
        "TABLE",
        "desc", "Allows you to query, insert, and update employee records. Employees are individuals working for the organization, and their data includes payroll, tax, and employment information.",
        "title", "Employees",
        "other:autoSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // LeaveApplications
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages leave applications submitted by employees. It allows for querying, inserting, and updating leave requests for various types of employee leave.",
        "title", "LeaveApplications",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // LeaveBalances
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the leave balance for an employee, showing how much leave they have accrued and used, as well as how much leave is available for future use.",
        "title", "LeaveBalances",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "EmployeeID",
        "other:sliceTable", "Employees",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PayItemsDeductions
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update deductions that are part of the employee's pay items, such as tax, union fees, or other voluntary deductions.",
        "title", "PayItemsDeductions",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update earnings that are part of the employee's pay items, such as regular wages, bonuses, and other forms of compensation.",
        "title", "PayItemsEarnings",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsLeave
    defs.add(new String[] {
        "TABLE",
        "desc", "Allows you to manage leave-related pay items. It is used to query, insert, and update leave accruals, including annual leave and sick leave.",
        "title", "PayItemsLeave",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayItemsReimbursements
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages reimbursement-related pay items. It allows you to track and manage employee expense reimbursements within the payroll system.",
        "title", "PayItemsReimbursements",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PayrollCalendars
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages payroll calendars. It tracks the pay periods (for example, weekly, bi-weekly, or monthly) for the organization, helping to determine payroll schedules.",
        "title", "PayrollCalendars",
        "other:isInsertable", "true",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PayRuns
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update pay runs. A pay run represents the payroll process for a specific pay period and includes all employee payments, deductions, and taxes.",
        "title", "PayRuns",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // PaySlipDeductions
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip deduction line items for employees. It tracks the various deductions applied to an employee's pay, such as tax or superannuation.",
        "title", "PaySlipDeductions",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip earnings line items. It includes details about an employee's earnings, such as salary, wages, bonuses, and commissions.",
        "title", "PaySlipEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipLeaveAccrual
    defs.add(new String[] {
        "TABLE",
        "desc", "Tracks leave accruals on the payslip. It helps manage and report on the amount of leave an employee has accrued over time.",
        "title", "PaySlipLeaveAccrual",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipLeaveEarnings
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the leave earnings line items for a payslip. Leave earnings refer to the pay associated with leave taken by the employee, such as annual leave or sick leave.",
        "title", "PaySlipLeaveEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PaySlipReimbursements
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip reimbursement line items. It tracks reimbursements made to employees for out-of-pocket expenses.",
        "title", "PaySlipReimbursements",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlips
    defs.add(new String[] {
        "VIEW",
        "title", "PaySlips",
        "desc", "Allows querying payslips for a Xero organization. Payslips provide detailed breakdowns of employee pay, deductions, taxes, and other compensations for a specific pay period.",
        "other:sliceColumn", "PayRunID",
        "other:sliceTable", "PayRuns",
        "other:alwaysSlice", "true",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // PaySlipSuperannuations
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip superannuation line items. Superannuation refers to the employer's contribution to an employee's retirement fund.",
        "title", "PaySlipSuperannuations",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipTaxes
    defs.add(new String[] {
        "TABLE",
        "desc", "Tracks tax-related line items in payslips. It includes information on the tax deductions applied to an employee's pay, such as income tax and other levies.",
        "title", "PaySlipTaxes",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // PaySlipTimesheetEarnings
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages payslip timesheet earnings line items. It tracks earnings that are calculated based on time worked, such as hourly wages or overtime.",
        "title", "PaySlipTimesheetEarnings",
        "other:sliceColumn", "PayslipID",
        "other:sliceTable", "PaySlips",
        "other:alwaysSlice", "true",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // SuperFunds
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to manage payroll super funds for employees. It tracks the superannuation funds to which employees are contributing for their retirement savings.",
        "title", "SuperFunds",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations connected to your Xero account. Tenants represent different Xero organizations that the user has access to, each having its own data and configuration.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Timesheets
    defs.add(new String[] {
        "TABLE",
        "desc", "Used to query, insert, and update timesheets for a Xero organization. Timesheets record the hours worked by employees, which are used to calculate pay for hourly workers.",
        "title", "Timesheets",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
  }

  /**
   * Fills the PROJECTS list. Tasks and Time carry alwaysSlice keyed by ProjectId against Projects,
   * which is defined here. Projects itself has a sliceColumn but no sliceTable and no slice flag.
   * Users has only sliceColumn UserId, so a lookup returns that column with no table to slice
   * against.
   */
  private static void addProjectTables(List<String[]> defs) {
    // Projects
    defs.add(new String[] {
        "TABLE",
        "desc", "Manages projects in Xero, allowing you to query, insert, and update project data. Projects can be tracked for revenue, expenses, and time entries, allowing you to manage workflows and budgets.",
        "title", "Projects",
        "other:sliceColumn", "ProjectId",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "false"
    });
    // Tasks
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages tasks associated with projects in Xero. You can query, insert, update, and delete tasks, which include details like task name, description, assigned personnel, and deadlines.",
        "title", "Tasks",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "ProjectId",
        "other:sliceTable", "Projects",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Tenants
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the list of organizations connected to your Xero account. It helps retrieve tenant details associated with project management and tracking.",
        "title", "Tenants",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
    // Time
    defs.add(new String[] {
        "TABLE",
        "desc", "Stores and manages time entries logged against projects and tasks. It allows for querying, inserting, updating, and deleting time records, which are essential for billing and resource management.",
        "title", "Time",
        "other:alwaysSlice", "true",
        "other:sliceColumn", "ProjectId",
        "other:sliceTable", "Projects",
        "other:isInsertable", "true",
        "other:isUpdateable", "true",
        "other:isDeletable", "true"
    });
    // Users
    defs.add(new String[] {
        "VIEW",
        "desc", "Queries the users associated with a specific project in Xero. It helps track who is working on a project and their roles, providing insights into team management and collaboration.",
        "title", "Users",
        "other:sliceColumn", "UserId",
        "other:isInsertable", "false",
        "other:isUpdateable", "false",
        "other:isDeletable", "false"
    });
  }
}
