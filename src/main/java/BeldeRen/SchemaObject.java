package BeldeRen;

/** An object a connection lists: a table, or a key exported from one. */
final class SchemaObject {
   final String catalog, schema, name, kind;

   public SchemaObject(String catalog, String schema, String name, String kind) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
      this.kind = kind;
   }

   public String getName() {
      return name;
   }
}
