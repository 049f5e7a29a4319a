/*
 * Adapts an As3Transport to the connection base class. Configuration, execution and message
 * sending are forwarded to the transport, and the transfer, log and status events arriving here
 * are relayed to an optional As3Listener. The base class is given a NoOpListener, so events reach
 * the caller only through the listener field. The constructor creates the transport with this
 * object as its event sink, enables its debug output and sets the AS3 header names.
 */
package BeldeRen;

public class As3Connection extends ConnectionBase implements TransferEvents, LogEvents {

	As3Transport connection = null;
	private boolean signRequested = false;
	private boolean encryptRequested = false;
	/**
	 * Stays null when the first constructor argument is not an As3Listener, and every event method
	 * then drops its event.
	 */
	private As3Listener listener = null;

	public As3Connection(Object propEventsObj, Object bEventsObj) {
		super(new NoOpListener(), bEventsObj);

		if (propEventsObj instanceof As3Listener) {
			listener = (As3Listener) propEventsObj;
		}
		connection = new As3Transport(this, bEventsObj);
		// A failure in either call is ignored, so construction still completes. If setDebug fails,
		// setLogLevel is skipped, but the header names below are still set.
		try {
			connection.setDebug(true);
			connection.setLogLevel(2);
		}
		catch (EngineCheckedException e) {
		}

		fromHeader = "AS3-From";
		toHeader = "AS3-To";
		versionHeader = "AS3-Version";
	}

	public void setIdentifier(final String value) {
		identifier = value;
	}

	public void setLogPath(final String value) {
		setLogDirectory(value);
	}

	@Override
	public void onTransferLog(String b2b_document_id, int file_size, String log_message) {
		if (listener != null) {
			listener.onTransferLog(b2b_document_id, file_size, log_message);
		}
	}

	@Override
	public void onLog(int log_level, String log_message) {
		if (listener != null) {
			listener.onLog(log_level, log_message);
		}
	}

	/**
	 * Routes each property by name. SignatureType and EncryptionType can only be read: setting
	 * them does nothing and returns an empty string. UseIPv6, Timeout and MaskSensitiveData (or
	 * MaskSensitive) go to the transport, and LogFilename stays on this object. LogOptions,
	 * LogDebug, RequireEncrypt and RequireSign go to the base class, whose result is discarded.
	 * Any other name is handed to the transport and its answer is returned. For example, getting
	 * Timeout while the transport holds 30 returns "30".
	 */
	@Override
	protected String handleProperty(PropertyRequest pr) throws EngineCheckedException {
		if (pr.isProperty("SignatureType")) {
			if (pr.isGet()) {
				return getSignatureType();
			}
		}
		else if (pr.isProperty("EncryptionType")) {
			if (pr.isGet()) {
				return getEncryptionType();
			}
		}
		else if (pr.isProperty("UseIPv6")) {
			if (pr.isGet()) {
				return "" + connection.isUseIPv6();
			}
			else {
				connection.setUseIPv6(pr.getValue());
			}
		}
		else if (pr.isProperty("LogFilename")) {
			if (pr.isGet()) {
				return getLogFilename();
			}
			else {
				setLogFilename(pr.getStringValue());
			}
		}
		else if (pr.isProperty("Timeout")) {
			if (pr.isGet()) {
				return "" + connection.getTimeout();
			}
			else {
				connection.setTimeout(pr.getIntValue());
			}
		}
		else {
			if (pr.isProperty("MaskSensitiveData") || pr.isProperty("MaskSensitive")) {
				if (pr.isGet()) {
					return "" + connection.isMaskSensitive();
				}
				else {
					connection.setMaskSensitive(pr.getValue());
				}
			}
			else {
				if (!pr.isProperty("LogOptions")) {
					if (!pr.isProperty("LogDebug")) {
						if (!pr.isProperty("RequireEncrypt")) {
							if (pr.isProperty("RequireSign")) {
								super.handleProperty(pr);
							}
							else {
								return connection.handleProperty(pr);
							}
						}
						else {
							super.handleProperty(pr);
						}
					}
					else {
						super.handleProperty(pr);
					}
				}
				else {
					super.handleProperty(pr);
				}
			}
		}
		// Reached by every set and by every get handled in the base class, so those callers
		// receive an empty string.
		return "";
	}

	@Override
	public void execute() throws EngineCheckedException {
		connection.execute();
	}

	@Override
	void executeInternal() throws EngineCheckedException {
		connection.executeInternal();
	}

	public void setFromId(String value) {
		connection.setFromId(value);
	}

	public void setToId(String value) {
		connection.setToId(value);
	}

	public void setPassword(String password) throws EngineCheckedException {
		connection.setPassword(password);
	}
	
	/**
	 * Timeout is held only by the transport, so this getter and the Timeout property read the same
	 * value.
	 */
	@Override
	public int getTimeout() {
		return connection.getTimeout();
	}

	@Override
	public void setTimeout(int timeout) {
		connection.setTimeout(timeout);
	}

	@Override
	public void onFileInfo(String name, String dir, boolean reliable, long stamp, String catalogFile) {
		if (listener != null) {
			listener.onFileInfo(name, dir, reliable, stamp, catalogFile);
		}
	}

	@Override
	public void onStatus(int errorCode) {
		if (listener != null) {
			listener.onStatus(errorCode);
		}
	}

	@Override
	public void onBuffer(String buffer, byte[] data) {
		if (listener != null) {
			listener.onBuffer(buffer, data);
		}
	}

	@Override
	public void onError(int error, String msg) {
		if (listener != null) {
			listener.onError(error, msg);
		}
	}

	@Override
	public void onErrorCode(int errorCode) {
		if (listener != null) {
			listener.onErrorCode(errorCode);
		}
	}

	@Override
	public void onTransfer(int key, long transferred, int chuncking, byte[] data) {
		if (listener != null) {
			listener.onTransfer(key, transferred, chuncking, data);
		}
	}

	@Override
	public void onMessage(String message) {
		if (listener != null) {
			listener.onMessage(message);
		}
	}

	@Override
	public void onData(byte[] content, String sid, String contentType, String urlPath, boolean[] ok) {
		if (listener != null) {
			listener.onData(content, sid, contentType, urlPath, ok);
		}
	}

	public void setDebug(boolean value) throws EngineCheckedException {
		if (connection != null) {
			connection.setDebug(value);
		}
	}

	/**
	 * Sending is done entirely by the transport, and its exceptions propagate to the caller.
	 */
	@Override
	public void sendMessage(Message message) throws EngineCheckedException {
		connection.sendMessage(message);
	}

	public void setRetryCount(int limit) throws EngineCheckedException{
		connection.setRetryCount(limit);
	}

}
