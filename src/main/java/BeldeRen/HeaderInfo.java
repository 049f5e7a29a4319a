package BeldeRen;

/** The header part a ProcessingContext holds; it keeps nothing. */
class HeaderInfo {
}
