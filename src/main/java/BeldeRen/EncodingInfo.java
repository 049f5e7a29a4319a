package BeldeRen;

/** The encoding part a ProcessingContext holds; it keeps nothing. */
class EncodingInfo {
}
