package BeldeRen;

/** The TBSCertificate of a certificate. */
class HeaderBlock extends EncodedSectionCodec {
}
