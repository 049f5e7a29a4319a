package BeldeRen;

/** How the metadata tables give names: as they are, or upper case. */
public enum NamingStyle {
   None, Upper
}
