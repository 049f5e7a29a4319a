package BeldeRen;

/** The names on a JSON reader's element stack, from the document root (index 0). */
public interface TokenList {
   String get(int index);
}
