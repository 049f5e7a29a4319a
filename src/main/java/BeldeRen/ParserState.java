package BeldeRen;

/** The parser-state part a ProcessingContext holds; it keeps nothing. */
class ParserState {
}
