package BeldeRen;

/** The item type a RowCollector collects. */
class CollectedItem {
}
