package BeldeRen;

/**
 * A statement that names values: EXEC procedure @name = value, ...; also the base of INSERT and UPDATE.
 */
public class StatementContainer extends Container {
    public StatementContainer(TableReference table) {
        from.add(table);
    }

    @Override
    public StatementType getType() { return StatementType.EXECUTE; }
}
