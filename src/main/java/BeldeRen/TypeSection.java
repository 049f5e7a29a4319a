package BeldeRen;

/** The Validity of a TBSCertificate (a SEQUENCE). */
class TypeSection extends Asn1Element {
}
