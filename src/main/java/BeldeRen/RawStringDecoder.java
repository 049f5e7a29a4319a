package BeldeRen;

class RawStringDecoder extends Asn1Element
{
  public String decodedText = "";

  public RawStringDecoder() {
    this.tag = 48;
  }
  @Override
  protected int decodeBody(byte[] paramArrayOfByte, int paramInt) {
    int i = super.decodeBody(paramArrayOfByte, paramInt);
    Asn1Element localElement1 = new Asn1Element();
    localElement1.setCheckTag(false);

    localElement1.parse(this.value);

    Asn1Element localElement2 = new Asn1Element();
    localElement2.setCheckTag(false);
    localElement2.parse(localElement1.value);

    Asn1Element localElement3 = new Asn1Element();
    localElement3.setCheckTag(false);
    localElement3.parse(localElement2.value);

    byte[] arrayOfByte = localElement3.value;
    String str = "ISO-8859-1";
    try {
      this.decodedText = new String(arrayOfByte, str);
    } catch (Exception localException) {
      this.decodedText = "";
    }

    return i;
  }
}
