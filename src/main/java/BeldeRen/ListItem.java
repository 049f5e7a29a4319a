package BeldeRen;

/** A DER element kept as its encoding. */
class ListItem {
   public byte[] encoded;

   ListItem(byte[] encoded) {
      this.encoded = encoded;
   }
}
