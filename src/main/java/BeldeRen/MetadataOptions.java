package BeldeRen;

/** The connection's naming options for the metadata tables. */
public class MetadataOptions {
   public NamingStyle namingStyle = NamingStyle.None;
   public boolean upperCaseIdentifiers;

   String name(String name) {
      return name != null && (upperCaseIdentifiers || namingStyle == NamingStyle.Upper) ? name.toUpperCase() : name;
   }
}
