/*
 * Puts the target table into the inherited from list and reports DELETE as its type.
 */
package BeldeRen;

/**
 * DELETE FROM table WHERE ...
 */
public class DeleteContainer extends Container {
    public DeleteContainer(TableReference table) { from.add(table); }

    @Override
    public StatementType getType() { return StatementType.DELETE; }
}
