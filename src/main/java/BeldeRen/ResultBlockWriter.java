package BeldeRen;

final class ResultBlockWriter extends ResponseWriter
{
    private ResultSource source;
    private PacketBuffer buffer;
    
    public ResultBlockWriter(final ResultSource source, final ClientBridge bridge) {
        super(bridge);
        this.source = source;
        this.buffer = new PacketBuffer();
    }
    
    @Override
    public void send() throws RuntimeException {
        byte[] message = new byte[0];
        try {
            message = ResultEncoder.encode(this.buffer, this.bridge.getCapabilities(), this.source.getColumns(), this.source.getRows(), false);
        }
        catch (Exception ex) {
            throw new RuntimeException(Strings.messageOf(ex), ex);
        }
        this.bridge.getOutput().write(message, 0, message.length);
    }
    
    @Override
    public long getLength() {
        return -1L;
    }
}
