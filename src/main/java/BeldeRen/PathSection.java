package BeldeRen;

/** The signature AlgorithmIdentifier of a TBSCertificate (a SEQUENCE). */
class PathSection extends Asn1Element {
}
