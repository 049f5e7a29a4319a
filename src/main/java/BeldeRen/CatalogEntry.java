package BeldeRen;

/** A catalog of a connection. */
final class CatalogEntry {
   final String name;

   public CatalogEntry(String name) {
      this.name = name;
   }
}
