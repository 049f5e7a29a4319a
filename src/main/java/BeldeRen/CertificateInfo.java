/*
 * Copies the readable fields out of a decoded CertificateData: subject and issuer names, serial
 * number in hex, and the validity period. decode must already have set the certificate.
 */
package BeldeRen;

import java.security.cert.X509Certificate;
import java.util.Date;

/** What a user reads of a certificate. */
class CertificateInfo {
   public final X509Certificate certificate;
   public final String subject, issuer, serialNumber;
   public final Date notBefore, notAfter;
   public final byte[] encoded;

   CertificateInfo(CertificateData data) {
      certificate = data.certificate;
      subject = certificate.getSubjectX500Principal().getName();
      issuer = certificate.getIssuerX500Principal().getName();
      // Radix 16 without padding, so serial 255 becomes "ff".
      serialNumber = certificate.getSerialNumber().toString(16);
      notBefore = certificate.getNotBefore();
      notAfter = certificate.getNotAfter();
      encoded = data.encoded;
   }
}
