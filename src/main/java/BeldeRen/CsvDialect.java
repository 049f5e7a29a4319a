/*
 * Holds the delimiter characters of a delimited-text dialect, classifies single characters against
 * them and escapes values for output. A field holding 0 is unset: reset zeroes all seven fields,
 * isUnset checks for that, and the row-terminator and secondary-quote lookups fall back to
 * defaults on 0. The character tests nest, and escapeInto uses the widest of them, isSpecial.
 */
package BeldeRen;

public class CsvDialect extends DialectBase {

    private char rowTerminator;
    private char quoteChar;
    private char commentChar;
    private char fieldSeparator;
    private char recordSeparator;
    private char escapeChar;
    /**
     * While this is 0, getSecondaryQuoteChar returns quoteChar instead, so a dialect with a single
     * quote character matches it through both getters.
     */
    private char secondaryQuoteChar;

    public CsvDialect() {
        reset();
    }

    /**
     * The constructor calls this, so a new dialect reports isUnset() true until a setter stores a
     * nonzero character.
     */
    public void reset() {
        rowTerminator = 0;
        quoteChar = 0;
        commentChar = 0;
        fieldSeparator = 0;
        recordSeparator = 0;
        escapeChar = 0;
        secondaryQuoteChar = 0;
    }

    public char getEscapeChar() {
        return escapeChar;
    }

    public void setEscapeChar(char escapeChar) {
        this.escapeChar = escapeChar;
    }

    public char getRecordSeparator() {
        return recordSeparator;
    }

    public void setRecordSeparator(char recordSeparator) {
        this.recordSeparator = recordSeparator;
    }

    public char getCommentChar() {
        return commentChar;
    }

    public void setCommentChar(char commentChar) {
        this.commentChar = commentChar;
    }

    public char getFieldSeparator() {
        return fieldSeparator;
    }

    public void setFieldSeparator(char fieldSeparator) {
        this.fieldSeparator = fieldSeparator;
    }

    public char getQuoteChar() {
        return quoteChar;
    }

    public void setQuoteChar(char quoteChar) {
        this.quoteChar = quoteChar;
    }

    public char getRowTerminator() {
        return rowTerminator;
    }

    public void setRowTerminator(char rowTerminator) {
        this.rowTerminator = rowTerminator;
    }

    public char getSecondaryQuoteChar() {
        return (secondaryQuoteChar == 0) ? getQuoteChar() : secondaryQuoteChar;
    }

    public void setSecondaryQuoteChar(char secondaryQuoteChar) {
        this.secondaryQuoteChar = secondaryQuoteChar;
    }

    /**
     * Matches the row terminator, both quote characters and the record separator, but not the
     * field separator. isIgnorable adds the comment character, isSkippable adds the field
     * separator, and isSpecial adds the escape character on top of those.
     */
    public boolean isFieldDelimiter(char cCandidate) {
        return this.isRowTerminator(cCandidate)
                || cCandidate == this.getQuoteChar()
                || cCandidate == this.getRecordSeparator()
                || cCandidate == this.getSecondaryQuoteChar();
    }

    public boolean isUnset() {
        return (rowTerminator == 0 && quoteChar == 0 && commentChar == 0 && fieldSeparator == 0 && recordSeparator == 0 && escapeChar == 0 && secondaryQuoteChar == 0);
    }

    public boolean isIgnorable(char cCandidate) {
        return (isCommentChar(cCandidate) || isFieldDelimiter(cCandidate));
    }

    public boolean isSkippable(char cCandidate) {
        return isFieldSeparator(cCandidate) || isIgnorable(cCandidate);
    }

    public boolean isRowTerminator(char cCandidate) {
        // if row terminator is set to the default values, we allow both '\n' and '\r'
        return (cCandidate == this.getRowTerminator()) || (this.getRowTerminator() == 0 && (cCandidate == '\r' || cCandidate == '\n'));
    }

    public boolean isEscape(char cCandidate) {
        return cCandidate == this.getEscapeChar();
    }

    public boolean isCommentChar(char cCandidate) {
        return cCandidate == this.getCommentChar();
    }

    public boolean isFieldSeparator(char cCandidate) {
        return cCandidate == this.getFieldSeparator();
    }

    /**
     * Unset fields hold 0, so a '\0' candidate matches here whenever any field is unset. With a 0
     * row terminator it also matches through isRowTerminator.
     */
    public boolean isSpecial(char cCandidate) {
        return (this.isRowTerminator(cCandidate)
                || cCandidate == this.getQuoteChar()
                || cCandidate == this.getRecordSeparator()
                || cCandidate == this.getEscapeChar()
                || cCandidate == this.getCommentChar()
                || cCandidate == this.getFieldSeparator()
                || cCandidate == this.getSecondaryQuoteChar());
    }

    /**
     * Appends value to buffer and puts the escape character before each character that isSpecial
     * accepts. For example, with ',' as field separator and '/' as escape, "a,b" becomes "a/,b".
     * Because the escape character is itself special, "a/b" becomes "a//b". A null value appends
     * nothing.
     */
    public void escapeInto(String value, StringBuilder buffer) {
        if (value == null) {
            return;
        }

        for (int i = 0, iMax = value.length(); i < iMax; i++) {
            char c = value.charAt(i);

            if (this.isSpecial(c)) {
                // With no escape character a delimiter cannot be marked, so the method throws on
                // the first special character it meets; the characters before it are already in
                // buffer.
                if (this.getEscapeChar() == 0) {
                    String message = "A delimiter is present in the document (" + c
                            + "), but no release character has been set, "
                            + "or this standard does not support it. If the standard allows "
                            + "for a release character, define it, or remove the delimiter ("
                            + c + ") from the values to translate this document.";
                    throw new EngineCheckedException(1099, message);
                }

                buffer.append(this.getEscapeChar());
            }

            buffer.append(c);
        }
    }

    /**
     * Copies the base-class state through copyCommon first, then reads the other dialect's private
     * fields directly.
     */
    public void copyFrom(CsvDialect dialect) {
        super.copyCommon(dialect);

        rowTerminator = dialect.rowTerminator;
        quoteChar = dialect.quoteChar;
        commentChar = dialect.commentChar;
        fieldSeparator = dialect.fieldSeparator;
        recordSeparator = dialect.recordSeparator;
        escapeChar = dialect.escapeChar;
        secondaryQuoteChar = dialect.secondaryQuoteChar;
    }
}
