package BeldeRen;

/** A named number setting given to a CommandWrapper. */
public class NamedValue {
   private final String name;
   private final int value;

   public NamedValue(String name, int value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public int getValue() {
      return value;
   }
}
