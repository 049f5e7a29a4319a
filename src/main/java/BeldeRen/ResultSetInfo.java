package BeldeRen;

/** The result-set part a ProcessingContext holds; it keeps nothing. */
class ResultSetInfo {
}
