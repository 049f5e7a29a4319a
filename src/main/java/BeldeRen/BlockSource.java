package BeldeRen;

/** Gives the content of a block: for a FooterBlock, the signature BIT STRING content. */
interface BlockSource {
   byte[] getBytes();
}
