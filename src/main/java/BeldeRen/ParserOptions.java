package BeldeRen;

/**
 * Options of the SQL parser.
 */
public class ParserOptions {
    /** The characters that open a quoted identifier. */
    String identifierQuotes = "\"`[";

    public static ParserOptions defaults() { return new ParserOptions(); }
}
