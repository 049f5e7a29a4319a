/*
 * Parses DER bytes into an X509Certificate with the platform's X.509 CertificateFactory and keeps
 * a copy of the input bytes. Parse failures are rethrown as EngineCheckedException.
 */
package BeldeRen;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/** An X.509 certificate read from DER. */
class CertificateData {
   public X509Certificate certificate;
   public byte[] encoded;

   public void decode(byte[] der) {
      try {
         certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
         // Both fields are set only after a successful parse, so a failed decode leaves them as
         // they were.
         encoded = der.clone();
      } catch (CertificateException e) {
         throw new EngineCheckedException(e);
      }
   }
}
