/*
 * Wraps an ObjectPairBase cipher engine behind methods that throw no checked exceptions. An
 * EngineCheckedException from the engine surfaces as an unchecked EngineException. Mode and
 * padding names are mapped to the engine's integer codes. The wrapper is itself the engine's
 * listener and relays its message and progress events to an optional CipherListener.
 */
package BeldeRen;

public class CipherWrapper implements CipherListener { 

	private ObjectPairBase engine = null;
	private CipherListener listener = null;

	public CipherWrapper() {
		this(null);
	}

	public CipherWrapper(CipherListener eventListener) {
		this(eventListener, null);
	}

	/**
	 * With no second object, the wrapper is passed as both engine arguments. Defaults are applied
	 * while engine.initializing is true: mode 0 (the code "CBC" maps to), padding 0 (the code
	 * "PKCS7" maps to), empty key, IV and input, empty file names and password, and overwrite, hex
	 * and auto-reset off. If a setter fails, the failure is ignored and the later setters are
	 * skipped, but the flag is still cleared.
	 */
	public CipherWrapper(CipherListener eventListener, Object obj) {
		super();
		listener = eventListener;
		try {
			if (obj == null) {
				engine = new ObjectPairBase(this, this);
			}
			else {
				engine = new ObjectPairBase(this, obj);
			}
			engine.initializing = true;
			engine.setOverwrite(false);
			engine.setMode(0);
			engine.setInputFile("");
			engine.setIv(new byte[0]);
			engine.setKey(new byte[0]);
			engine.setInputData(new byte[0]);
			engine.setOutputFile("");
			engine.setKeyPassword("");
			engine.setUseHex(false);
			engine.setPadding(0);
			engine.setAutoReset(false);
		}
		catch (EngineCheckedException e) {
		}
		engine.initializing = false;
	}

	public void setMode(int value) {
		try {
			engine.setMode(value);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setModeByName(String enumName) {
		try {
			// Names match case-insensitively, so "gcm" becomes mode 6. A null or unlisted name
			// raises EngineException carrying the checked message.
			if (enumName == null) {
				throw new EngineCheckedException("The Enum string value can't be null.");
			}
			else if (enumName.equalsIgnoreCase("CBC")) {
				setMode(0);
			}
			else if (enumName.equalsIgnoreCase("ECB")) {
				setMode(1);
			}
			else if (enumName.equalsIgnoreCase("OFB")) {
				setMode(2);
			}
			else if (enumName.equalsIgnoreCase("CFB")) {
				setMode(3);
			}
			else if (enumName.equalsIgnoreCase("CTS")) {
				setMode(4);
			}
			else if (enumName.equalsIgnoreCase("8OFB")) {
				setMode(5);
			}
			else if (enumName.equalsIgnoreCase("GCM")) {
				setMode(6);
			}
			else if (enumName.equalsIgnoreCase("8CFB")) {
				setMode(7);
			}
			else if (enumName.equalsIgnoreCase("CTR")) {
				setMode(8);
			}
			else if (enumName.equalsIgnoreCase("XTS")) {
				setMode(9);
			}
			else {
				throw new EngineCheckedException("The Enum string value '" + enumName + "' is invalid.");
			}
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	/**
	 * Like setKey and setSalt, this clones the array so that later changes to the caller's array
	 * do not reach the engine; null is passed through as null.
	 */
	public void setIv(byte[] value) {
		try {
			engine.setIv(value != null ? value.clone() : null);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setKey(byte[] value) {
		try {
			engine.setKey(value != null ? value.clone() : null);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setSalt(byte[] value) {
		try {
			engine.setSalt(value != null ? value.clone() : null);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setInput(byte[] value, int offset, int length) {
		try {
			// Only the length bytes starting at offset are handed to the engine, through
			// Strings.copyRange.
			engine.setInputData(Strings.copyRange(value, offset, length));
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setInputString(String value) {
		try {
			// Text is turned into bytes with the engine's own charset, so the bytes depend on that
			// setting.
			engine.setInputData(Strings.toBytes(value, engine.getCharset()));
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public byte[] getOutput() {
		return engine.getOutput();
	}

	public void setPadding(int value) {
		try {
			engine.setPadding(value);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void setPaddingByName(String enumName) {
		try {
			// Also case-insensitive, so "none" becomes padding 2. A null or any other name raises
			// EngineException.
			if (enumName == null) {
				throw new EngineCheckedException("The Enum string value can't be null.");
			}
			else if (enumName.equalsIgnoreCase("PKCS7")) {
				setPadding(0);
			}
			else if (enumName.equalsIgnoreCase("ZEROS")) {
				setPadding(1);
			}
			else if (enumName.equalsIgnoreCase("NONE")) {
				setPadding(2);
			}
			else if (enumName.equalsIgnoreCase("ANSIX923")) {
				setPadding(3);
			}
			else if (enumName.equalsIgnoreCase("ISO10126")) {
				setPadding(4);
			}
			else {
				throw new EngineCheckedException("The Enum string value '" + enumName + "' is invalid.");
			}
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public String processString(String value) {
		try {
			return engine.processString(value);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void reset() {
		try {
			engine.reset();
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	/**
	 * Returns the engine's result for this chunk; as in decrypt, lastBlock is passed on unchanged.
	 */
	public byte[] encrypt(byte[] bytesToEncrypt, boolean lastBlock) {
		try {
			return engine.encrypt(bytesToEncrypt, lastBlock);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public void finish() {
		try {
			engine.finish();
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	public byte[] decrypt(byte[] bytesToDecrypt, boolean lastBlock) {
		try {
			return engine.decrypt(bytesToDecrypt, lastBlock);
		}
		catch (EngineCheckedException ex) {
			throw new EngineException(ex);
		}
	}

	/**
	 * Engine events are relayed only when a listener was given; otherwise they are dropped.
	 */
	@Override
	public void onMessage(int value, String message) {
		if (listener != null) {
			listener.onMessage(value, message);
		}
	}

	@Override
	public void onProgress(long n, int i) {
		if (listener != null) {
			listener.onProgress(n, i);
		}
	}
	
	
	
}
