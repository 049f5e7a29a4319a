package BeldeRen;

/** The data part a ProcessingContext holds; it keeps nothing. */
class DataHolder {
}
