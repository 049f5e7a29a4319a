package BeldeRen;

/**
 * A literal made from a lexer token.
 */
public class LiteralNode extends Constants {
    public LiteralNode(Token token) {
        super(token.getKind() == TerminalIdentifier.NUMBER ? ValueType.NUMBER : ValueType.STRING, token.getText());
    }
}
