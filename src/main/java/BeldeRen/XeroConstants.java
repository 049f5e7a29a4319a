package BeldeRen;

/** Fixed facts of the Xero tables. */
public class XeroConstants {
   /** The tables whose INSERT ... SELECT sends each source row as a record of its own, all in one request (Xero takes a list of them). */
   public static final String[] AGGREGATE_INSERT_TABLES = {"BankTransactions", "BankTransfers", "Contacts", "CreditNotes", "Items", "ManualJournals", "Payments",
         "PurchaseOrders", "Quotes"};
}
