package BeldeRen;

/** A named parameter and its value (in the metadata's words, its type). */
public class ParameterMetadata {
   private final String name;
   private final String type;

   /**
    * Both values are fixed here and neither is checked for null.
    */
   public ParameterMetadata(String name, String type) {
      this.name = name;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public String getType() {
      return type;
   }
}
