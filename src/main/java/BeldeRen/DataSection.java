package BeldeRen;

/** An X.509 Name (a SEQUENCE). */
class DataSection extends Asn1Element {
}
