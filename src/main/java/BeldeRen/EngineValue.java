package BeldeRen;

/** The version INTEGER of a TBSCertificate; new ones are v3 (2). */
class EngineValue extends Asn1Element {
   EngineValue() {
      tag = 2;
      value = new byte[] {2};
   }
}
