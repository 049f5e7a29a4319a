package BeldeRen;

/** Takes the token of the next page found in a reply. */
public interface PageProvider {
   /**
    * Called with the next page's token taken from the reply that carried it.
    */
   void setNextPage(String page);
}
