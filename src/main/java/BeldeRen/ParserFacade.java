package BeldeRen;

/**
 * Wraps a {@link Parser} and passes the events it reports on to an optional
 * {@link EventHandler}.
 */
public class ParserFacade implements EventSink {

	/**
	 * The wrapped parser.
	 */
	private Parser parser = null;

	/**
	 * The handler that receives the forwarded events; may be null.
	 */
	private EventHandler listener = null;

	/**
	 * Creates a facade without an event handler.
	 */
	public ParserFacade() {
		// With no handler, every event reported by the parser is dropped.
		this(null);
	}

	/**
	 * Constructor.
	 *
	 * @param listener The event handler for the receipt of callbacks.
	 */
	public ParserFacade(EventHandler listener) {
		this(listener, null);
	}

	/**
	 * Constructor.
	 *
	 * @param listener The event handler for the receipt of callbacks.
	 * @param owner    The owner of the underlying parser; the facade itself when null.
	 */
	public ParserFacade(EventHandler listener, Object owner) {

		this.listener = listener;

		try {
			// The facade is the parser's event sink, and it also serves as owner when none is
			// given.
			this.parser = new Parser(this, owner != null ? owner : this);
			// configuring is true only while the setters run. It is reset below even when a setter
			// throws, because that exception is swallowed.
			this.parser.configuring = true;
			this.parser.setVerbose(false);
			this.parser.setBasePath("");
			this.parser.setStartLine(0);
			this.parser.setPrefix("");
			this.parser.setTraceEnabled(false);
			this.parser.setOffset(0);
			this.parser.setTimeout(60);
		} catch (EngineCheckedException e) {
			// configuration errors are ignored
		}
		this.parser.configuring = false;
	}

	/**
	 * Passes a message built from the given text to the parser.
	 *
	 * @param additional the text of the message.
	 */
	public void appendText(String additional) {

		try {
			this.parser.process(new Message(additional));
		} catch (EngineCheckedException e) {
			// The checked exception is rethrown unchecked with the original as its cause, so
			// callers need no throws clause.
			throw new EngineException(e);
		}
	}

	/**
	 * Passes a message built from the given entry to the parser.
	 *
	 * @param level     the level of the entry.
	 * @param classname the class producing the entry.
	 * @param method    the method within <b>classname</b> producing the entry.
	 * @param text      the text of the entry.
	 */
	public void addEntry(int level, String classname, String method, String text) {

		try {
			this.parser.process(new Message(level, classname, method, text));
		} catch (EngineCheckedException e) {
			throw new EngineException(e);
		}
	}

	/**
	 * Obtains a value from the parser.
	 *
	 * @param name The name of the value.
	 * @return String The value requested.
	 */
	public String lookupValue(String name) {

		try {
			return this.parser.getValue(name);
		} catch (EngineCheckedException e) {
			throw new EngineException(e);
		}
	}

	// EVENT METHODS FROM THE PARSER ---------------------------------------------------------
	/**
	 * Passes events on to the event handler set via the constructor, if any.
	 */
	@Override
	public void onLevel(int level) {

		// Every event method checks for a null listener, because the handler is optional.
		if (this.listener != null) {
			this.listener.handleLevel(level);
		}
	}

	@Override
	public void onMessage(int level, String text) {

		if (this.listener != null) {
			this.listener.handleMessage(level, text);
		}
	}

	@Override
	public void onFlags(int priority, int flags, boolean keys[]) {

		if (this.listener != null) {
			this.listener.handleFlags(priority, flags, keys);
		}
	}

	@Override
	public void onPair(String name, String value) {

		if (this.listener != null) {
			this.listener.handlePair(name, value);
		}
	}

	@Override
	public void onEntry(int priority, String name, String value) {

		if (this.listener != null) {
			this.listener.handleEntry(priority, name, value);
		}
	}

	@Override
	public void onRange(int level, long low, long high, int flags) {

		if (this.listener != null) {
			this.listener.handleRange(level, low, high, flags);
		}
	}

	@Override
	public void onBinary(byte[] data, String tag, String prefix, String suffix, boolean[] flags) {

		if (this.listener != null) {
			this.listener.handleBinary(data, tag, prefix, suffix, flags);
		}
	}

	@Override
	public void onText(String text) {

		if (this.listener != null) {
			this.listener.handleText(text);
		}
	}

	@Override
	public void onCode(int type) {

		if (this.listener != null) {
			this.listener.handleCode(type);
		}
	}

	@Override
	public void onBlock(int level, long prev, int size, byte[] header) {

		if (this.listener != null) {
			this.listener.handleBlock(level, prev, size, header);
		}
	}
}
