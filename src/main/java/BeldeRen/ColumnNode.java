package BeldeRen;

/** One named column: an entry of the archive listing that DocumentWrapper shows. */
public class ColumnNode {
   private final String name;

   public ColumnNode(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
