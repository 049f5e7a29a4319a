/*
 * Sends XML requests over a ClientConnection it creates and configures itself, and relays every
 * protocol callback from that connection to an optional listener. The connection gets this object
 * as its handler, so status, record, blob and attribute events flow from connection to this object
 * to listener; with no listener they are dropped. ownerSync is passed to the connection as its
 * sync object, falling back to this handler when null.
 */
package BeldeRen;

public class ForwardingListener4 implements ProtocolHandler {
    private ClientConnection client = null;
    private ProtocolListener listener = null;

    public ForwardingListener4() {
        this(null);
    }

    public ForwardingListener4(ProtocolListener listener) {
        this(listener, null);
    }

    public ForwardingListener4(ProtocolListener listener, Object ownerSync) {
        this.listener = listener;
        try {
            client = new ClientConnection(this, ownerSync == null ? this : ownerSync);
            // The configuring flag is raised only while logging, retries and timeout are applied,
            // and is lowered afterwards.
            client.configuring = true;
            client.setLogging(false);
            client.setRetries(0);
            client.setTimeout(60);
        } catch (EngineCheckedException e) {
        }
        client.configuring = false;
    }

    public String request(String xml) {
        try {
            return client.sendRequest(xml);
        } catch (EngineCheckedException e) {
            // Checked engine failures are rethrown wrapped in the unchecked EngineException, so
            // callers of request need no throws clause.
            throw new EngineException(e);
        }
    }

    @Override
    public void onStatus(int status, String statusText) {
        if (listener != null)
            listener.onStatus(status, statusText);
    }

    @Override
    public void onStatusDetail(int status, String statusText,
                               String statusDetail) {
        if (listener != null)
            listener.onStatusDetail(status, statusText, statusDetail);
    }

    @Override
    public void onRecord(int status, String statusText, int recordNo,
                         String recordChecksum, boolean dryRun) {
        if (listener != null)
            listener.onRecord(status, statusText, recordNo, recordChecksum,
                    dryRun);
    }

    @Override
    public void onBlob(String checksum, int offset, byte[] data,
                       String contentType, String contentLength, String responseChecksum,
                       boolean[] isValid) {
        if (listener != null)
            listener.onBlob(checksum, offset, data, contentType, contentLength,
                    responseChecksum, isValid);
    }

    @Override
    public void onAttribute(String key, int id, String value) {
        if (listener != null)
            listener.onAttribute(key, id, value);
    }
}
