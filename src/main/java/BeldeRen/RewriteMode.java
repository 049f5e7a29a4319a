package BeldeRen;

/**
 * What an expression rewrite replaces.
 */
public enum RewriteMode {
    ALL, COLUMNS
}
