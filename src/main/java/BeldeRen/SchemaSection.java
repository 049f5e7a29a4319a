package BeldeRen;

/** The serial number of a TBSCertificate (an INTEGER). */
class SchemaSection extends Asn1Element {
   SchemaSection() {
      tag = 2;
   }
}
