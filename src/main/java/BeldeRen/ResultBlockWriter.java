/*
 * Streams a ResultSource to the client as one encoded block. write runs the encoder over the
 * source's columns and rows and sends the bytes to the connection's output.
 */
package BeldeRen;

final class ResultBlockWriter extends CommandResult
{
    private ResultSource source;
    private PacketBuffer buffer;
    
    public ResultBlockWriter(final ResultSource source, final ClientBridge bridge) {
        super(bridge);
        this.source = source;
        this.buffer = new PacketBuffer();
    }
    
    @Override
    public void write() throws RuntimeException {
        byte[] message = new byte[0];
        try {
            // The connection status and the prepared flag go to the encoder with the rows. Any
            // encoding failure becomes a RuntimeException carrying the original message and cause.
            message = ResultEncoder.encode(this.buffer, this.connection.status(), this.source.getColumns(), this.source.getRows(), this.source.isPrepared());
        }
        catch (Exception ex) {
            throw new RuntimeException(Strings.messageOf(ex), ex);
        }
        this.connection.getOutput().write(message, 0, message.length);
    }
    
    @Override
    public long getLength() {
        // Returns -1 rather than a byte count.
        return -1L;
    }
}
