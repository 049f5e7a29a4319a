/*
 * Binds a protocol client to itself as event sink and relays each of its callbacks, arguments
 * unchanged, to an optional listener, ignoring them when no listener was given. The constructor
 * sets the client's defaults while its initializing flag is raised and lowers it afterwards.
 * convert routes a string through the client's config call.
 */
package BeldeRen;

public class ProtocolSettingsForwarder implements ProtocolEvents {
	private ProtocolListener listener;
	private ProtocolClient settings;

	public ProtocolSettingsForwarder() {
		this(null);
	}

	public ProtocolSettingsForwarder(ProtocolListener listener) {
		this(listener, null);
	}

	/**
	 * A null owner is replaced by this forwarder, so the client is never built with a null owner
	 * argument.
	 */
	public ProtocolSettingsForwarder(ProtocolListener listener, Object owner) {
		this.settings = null;
		this.listener = null;

		this.listener = listener;

		try {
			this.settings = new ProtocolClient(this, (owner == null? this : owner));

			// Strict off, port 0 and empty host and user are applied with initializing raised; the
			// flag is lowered after the try block even when a setter throws.
			settings.initializing = true;
			settings.setStrict(false);
			settings.setPort(0);
			settings.setHost("");
			settings.setUser("");
		} catch (EngineCheckedException ex) { }

		settings.initializing = false;
	}

	/**
	 * A checked engine failure from config is rethrown as an unchecked EngineException.
	 */
	public String convert(String sql) {
		try {
			return settings.config(sql);
		} catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	@Override
	public void onConnectionStatus(String name, String value, int code, String description) {
		if (listener != null)
			listener.onConnectionStatus(name, value, code, description);
	}

	@Override
	public void onHeader(String name, String value, String detail) {
		if (listener != null)
			listener.onHeader(name, value, detail);
	}

	@Override
	public void onEnd() {
		if (listener != null)
			listener.onEnd();
	}

	@Override
	public void onDisconnected(String name, String value, int code, String description) {
		if (listener != null)
			listener.onDisconnected(name, value, code, description);
	}

	@Override
	public void onError(int code, String description) {
		if (listener != null)
			listener.onError(code, description);
	}

	@Override
	public void onLog(String level, String message) {
		if (listener != null)
			listener.onLog(level, message);
	}

	@Override
	public void onCertificateInfo(String name, String type, String value, String detail) {
		if (listener != null)
			listener.onCertificateInfo(name, type, value, detail);
	}

	@Override
	public void onRequest(String name, String value, String detail) {
		if (listener != null)
			listener.onRequest(name, value, detail);
	}

	@Override
	public void onResponse(String name, String value, String detail) {
		if (listener != null)
			listener.onResponse(name, value, detail);
	}

	@Override
	public void onStart(String name) {
		if (listener != null)
			listener.onStart(name);
	}

	@Override
	public void onRedirect(String name, String type, String value, String detail) {
		if (listener != null)
			listener.onRedirect(name, type, value, detail);
	}

	@Override
	public void onTransfer(int direction, String name, int code, String source, String target, String type, String detail, int count) {
		if (listener != null)
			listener.onTransfer(direction, name, code, source, target, type, detail, count);
	}
}
