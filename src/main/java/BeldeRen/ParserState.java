package BeldeRen;

/** A part ProcessingContext holds; no first-commit code reads a member of it. */
class ParserState {
}
