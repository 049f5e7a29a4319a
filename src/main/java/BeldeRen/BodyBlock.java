package BeldeRen;

/** The signature AlgorithmIdentifier of a signed structure (a SEQUENCE). */
class BodyBlock extends Asn1Element {
}
