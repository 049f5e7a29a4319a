package BeldeRen;

/** How a connection lists its objects. */
final class ListOptions {
   public boolean expandCatalogSchemas;
   public boolean includeDetails;
}
