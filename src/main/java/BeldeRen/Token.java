package BeldeRen;

/**
 * A lexer token.
 */
public class Token {
    private final TerminalIdentifier kind;
    private final String text;

    public Token(TerminalIdentifier kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public TerminalIdentifier getKind() { return kind; }
    public String getText() { return text; }

    /** True for a symbol or keyword token with this text (case-insensitive). */
    public boolean is(String s) { return kind != TerminalIdentifier.STRING && kind != TerminalIdentifier.QUOTED && text.equalsIgnoreCase(s); }

    @Override
    public String toString() { return text; }
}
