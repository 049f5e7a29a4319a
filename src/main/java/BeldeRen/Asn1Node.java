package BeldeRen;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A DER element as a tree node; its children are read when first asked for. */
class Asn1Node {
   /** The whole element: tag, length and content. */
   public byte[] rawData;
   private final int tag, start, end;
   private List<Asn1Node> children;

   Asn1Node(byte[] der) {
      int[] h = ReadBuffer.header(der, 0, der.length);
      rawData = h[2] == der.length ? der : Arrays.copyOf(der, h[2]);
      tag = h[0];
      start = h[1];
      end = h[2];
   }

   /** Reads the children of a constructed element; a primitive one (an OCTET STRING, say) has none. */
   public void decodeConstructed() {
      if (children != null) {
         return;
      }
      children = new ArrayList<>();
      for (int p = start; (tag & 0x20) != 0 && p < end; ) {
         int next = ReadBuffer.header(rawData, p, end)[2];
         children.add(new Asn1Node(Arrays.copyOfRange(rawData, p, next)));
         p = next;
      }
   }

   public void decodeSequence() {
      if (tag != 0x30) {
         throw new EngineCheckedException(447, "DER: a SEQUENCE was expected.");
      }
      decodeConstructed();
   }

   public int childCount() {
      decodeConstructed();
      return children.size();
   }

   public Asn1Node child(int index) {
      decodeConstructed();
      if (index >= children.size()) {
         throw new EngineCheckedException(447, "No more data.");
      }
      return children.get(index);
   }

   public byte[] getEncoded() {
      return rawData;
   }

   public byte[] getContent() {
      return Arrays.copyOfRange(rawData, start, end);
   }

   public int getInt() {
      if (tag != 2) {
         throw new EngineCheckedException(447, "DER: an INTEGER was expected.");
      }
      return new BigInteger(getContent()).intValueExact();
   }

   public String getOid() {
      if (tag != 6) {
         throw new EngineCheckedException(447, "DER: an OBJECT IDENTIFIER was expected.");
      }
      return ReadBuffer.oid(getContent());
   }
}
