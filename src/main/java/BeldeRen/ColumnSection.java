package BeldeRen;

/** The SubjectPublicKeyInfo of a TBSCertificate (a SEQUENCE). */
class ColumnSection extends Asn1Element {
}
