/*
 * Declares the client's event callbacks; onBlob's isValid is an array so a handler can write its
 * verdict back into an element that the caller reads.
 */
package BeldeRen;

/** The events of the request/response client, received by ForwardingListener4. */
public interface ProtocolHandler {
   void onStatus(int status, String statusText);
   void onStatusDetail(int status, String statusText, String statusDetail);
   void onRecord(int status, String statusText, int recordNo, String recordChecksum, boolean dryRun);
   void onBlob(String checksum, int offset, byte[] data, String contentType, String contentLength, String responseChecksum, boolean[] isValid);
   void onAttribute(String key, int id, String value);
}
