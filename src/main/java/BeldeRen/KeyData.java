package BeldeRen;

/** The key part a ProcessingContext holds; it keeps nothing. */
class KeyData {
}
