package BeldeRen;

/** A command that serves the rows of a table: the name a table's schema script calls it by. */
public interface SourceAware {
   /**
    * Returns the name a table's schema script uses for this command.
    */
   String getSource();
}
