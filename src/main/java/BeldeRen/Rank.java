package BeldeRen;

/** The level a query was pushed to (as a query trace names it). */
public class Rank {
   private final String name;

   public Rank(String name) {
      this.name = name;
   }

   @Override
   public String toString() { return name; }
}
