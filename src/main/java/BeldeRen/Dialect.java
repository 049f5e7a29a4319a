package BeldeRen;

/** An SQL dialect: its name, the parser options for its text and its type names. */
abstract class Dialect implements SqlDialect, Cloneable {
   private final ParserOptions options;
   private TypeMapping typeMap = TypeMapping.STANDARD;

   protected Dialect(ParserOptions options) {
      this.options = options;
   }

   public ParserOptions getOptions() {
      return options;
   }

   public TypeMapping getTypeMap() {
      return typeMap;
   }

   public void setTypeMap(TypeMapping typeMap) {
      this.typeMap = typeMap;
   }

   public abstract String getName();

   public abstract Dialect newInstance();
}
