package BeldeRen;

/** Options a connection is asked for. */
enum ConnectionOption {
   /** Whether catalogs list their schemas as objects of their own. */
   ExpandCatalogSchemas
}
