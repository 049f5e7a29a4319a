package BeldeRen;

/** The metadata of a table. */
public class TableMetadata extends ObjectMetadata {
    public TableMetadata(String name) { super(name, true); }
}
