package BeldeRen;

/**
 * Lexer token kinds.
 */
public enum TerminalIdentifier {
    NUMBER, STRING, IDENTIFIER, QUOTED, PARAMETER, SYMBOL, END
}
