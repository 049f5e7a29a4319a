/*
 * Encodes its inner value into a separate buffer, applies the section's tag to that buffer and
 * appends it; decoding reads the inner value back.
 */
package BeldeRen;

/** An explicitly tagged version: [tag] { INTEGER }. */
class EngineSection extends Asn1Element {
   public EngineValue value;

   EngineSection(int tag) {
      this.tag = tag;
   }

   @Override
   public void encode(ByteOutput out) throws EngineCheckedException {
      ByteOutput inner = new ByteOutput();
      value.encode(inner);
      inner.setTag(tag);
      out.write(inner.toByteArray());
   }

   @Override
   protected int decodeBody(byte[] data, int offset) {
      value = new EngineValue();
      int next = value.decode(data, offset);
      // finishDecode runs only once the inner value reports itself decoded; otherwise the value's
      // end offset is returned.
      return value.decoded ? finishDecode(data, next) : next;
   }
}
