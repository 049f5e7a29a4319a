package BeldeRen;

/** An optional context-tagged part; its tag is set by its holder. */
class FlagSection extends Asn1Element {
}
