package BeldeRen;

import java.util.ArrayList;

/** The catalogs a connection found. */
final class CatalogList extends ArrayList<CatalogEntry> {
   @Override
   public CatalogEntry[] toArray() {
      return toArray(new CatalogEntry[0]);
   }
}
