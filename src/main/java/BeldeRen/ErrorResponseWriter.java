/*
 * Command result that encodes one server error using the connection's capabilities and current
 * sequence id and writes the bytes straight to the connection output; its length is reported as
 * -1.
 */
package BeldeRen;

final class ErrorResponseWriter extends CommandResult {
	private final ServerError error;

	public ErrorResponseWriter(final ClientBridge oConnection, final ServerError error) {
		super(oConnection);

		this.error = error;
	}

	@Override
	public void write() throws RuntimeException {
		// write the error to the stream
		final byte[] data = ErrorPackets.encode(connection.getCapabilities(), error, connection.getSequenceId());

		connection.getOutput().write(data, 0, data.length);
	}

	@Override
	public long getLength() {
		return -1;
	}
}
