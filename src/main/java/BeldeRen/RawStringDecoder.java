package BeldeRen;

class RawStringDecoder extends Asn1Element
{
  public String decodedText = "";

  public RawStringDecoder() {
    this.tag = 48;
  }
  @Override
  protected int decodeBody(byte[] data, int offset) {
    // The returned offset comes from this element alone, so the nested parsing below does not move
    // it.
    int next = super.decodeBody(data, offset);
    Asn1Element outer = new Asn1Element();
    outer.setCheckTag(false);

    outer.parse(this.value);

    Asn1Element middle = new Asn1Element();
    middle.setCheckTag(false);
    middle.parse(outer.value);

    Asn1Element inner = new Asn1Element();
    inner.setCheckTag(false);
    inner.parse(middle.value);

    try {
      // ISO-8859-1 maps every byte to one character, so any bytes decode.
      this.decodedText = new String(inner.value, "ISO-8859-1");
    } catch (Exception e) {
      this.decodedText = "";
    }

    return next;
  }
}
