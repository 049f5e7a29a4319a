package BeldeRen;

/** The history note insert worker XeroRequest runs: HistoryUrlBuilder. */
public class XeroHistorySender extends HistoryUrlBuilder {
}
