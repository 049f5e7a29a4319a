package BeldeRen;

/** The signature BIT STRING of a signed structure. */
class FooterBlock extends Asn1Element {
   FooterBlock() {
      tag = 3;
   }

   FooterBlock(BlockSource source) {
      this();
      value = source.getBytes();
   }
}
