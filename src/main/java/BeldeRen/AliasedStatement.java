package BeldeRen;

/**
 * A select item with an alias.
 */
public class AliasedStatement extends SelectColumn {
    public AliasedStatement(Expression expression, String alias) { super(null, alias, expression); }
}
