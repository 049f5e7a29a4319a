package BeldeRen;

/** Fixed facts of the Xero tables. */
public class XeroConstants {
   /** The line-item tables: an INSERT ... SELECT into one of them sends all its rows in one request. */
   public static final String[] AGGREGATE_INSERT_TABLES = {"BankTransactionsItems", "CreditNotesItems", "InvoicesItems"};
}
