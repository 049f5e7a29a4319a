package BeldeRen;

/** The product's licence source: the edition licensed for a runtime key (RTK). No licence is installed with this provider. */
final class LicenseSource {
   /** The licensed edition: none (""), whatever the product or key, since no licence is installed. */
   public static String getEdition(String product, String runtimeKey) {
      return "";
   }
}
