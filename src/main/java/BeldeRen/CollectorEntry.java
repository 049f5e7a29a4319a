package BeldeRen;

/** An entry a RowCollector makes for its list. */
class CollectorEntry {
}
