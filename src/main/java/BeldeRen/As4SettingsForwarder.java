/*
 * Binds a settings request to itself as event sink and relays each event callback to an optional
 * listener, doing nothing when none was given. The constructor fills the request with defaults
 * while its initializing flag is raised, then lowers it. convert hands a string to the request's
 * config call.
 */
package BeldeRen;

public class As4SettingsForwarder implements As4Events {
	private As4Listener listener;
	private AS4ServerRequest settings;

	public As4SettingsForwarder() {
		this(null);
	}

	public As4SettingsForwarder(As4Listener listener) {
		this(listener, null);
	}

	/**
	 * A null owner is replaced by this forwarder, so the request is never built with a null owner
	 * argument.
	 */
	public As4SettingsForwarder(As4Listener listener, Object owner) {
		this.settings = null;
		this.listener = null;

		this.listener = listener;

		try {
			this.settings = new AS4ServerRequest(this, (owner == null? this : owner));

			// The defaults below are applied with initializing raised; the flag is lowered after
			// the try block even when a setter throws.
			settings.initializing = true;
			settings.setStrict(false);
			settings.setAgreementRef("");
			settings.setConversationId("");
			settings.setMessageId("");
			settings.setEncryptionAlgorithm("AES128GCM");
			settings.setSenderId("");
			settings.setSenderRole("");
			settings.setReceiverId("");
			settings.setReceiptMode(0);
			settings.setTimeout(0);
			settings.setReceiverRole("");
			settings.setEndpoint("");
			settings.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			settings.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			settings.setServiceType("");
			settings.setSignatureAlgorithm("sha-256");
		} catch (EngineCheckedException ex) { }

		settings.initializing = false;
	}

	/**
	 * A checked engine failure from config is wrapped in an unchecked EngineException, so callers
	 * need no throws clause.
	 */
	public String convert(String sql) {
		try {
			return settings.config(sql);
		} catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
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
	public void onPartInfo(String name, String type, String value, String detail) {
		if (listener != null) {
			listener.onPartInfo(name, type, value, detail);
		}
	}

	@Override
	public void onSignerInfo(String name, String type, String value, byte[] data) {
		if (listener != null) {
			listener.onSignerInfo(name, type, value, data);
		}
	}

	@Override
	public void onServerAuthentication(String name, String[] values, String status, boolean[] accepted) {
		if (listener != null) {
			listener.onServerAuthentication(name, values, status, accepted);
		}
	}
}
