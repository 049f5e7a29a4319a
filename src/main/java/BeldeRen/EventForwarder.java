/*
 * Bridges engine callbacks to an optional listener and exposes string resolution through an engine
 * it creates itself. Each constructor chains to the two-argument one, which builds the engine,
 * then runs its setup with the initializing flag raised.
 */
package BeldeRen;

public class EventForwarder implements EngineCallback {

    private Engine engine = null;
    private EngineListener listener = null;

    /**
     * Constructor
     *
     */
    public EventForwarder() {
        this(null);
    }

    /**
     * Constructor
     * @param listener
     */
    public EventForwarder(EngineListener listener) {
        this(listener, null);
    }

    /**
     * Constructor
     * @param listener
     * @param owner
     */
    public EventForwarder(EngineListener listener, Object owner) {
        this.listener = listener;

        try {
            // The engine gets this object as its callback; when no owner is given, this object
            // also serves as the owner.
            this.engine = new Engine(
                    this,
                    owner != null ? owner : this);
            // The setup calls below run while initializing is true, and the flag is cleared only
            // after all of them.
            this.engine.initializing = true;
            this.engine.setEnabled(false);
            this.engine.setConnectorParam("");
            this.engine.setTracer("");
            this.engine.setAgent("");
            this.engine.setMessage("");
        } catch (EngineFault e) {
        }

        this.engine.initializing = false;
    }

    /**
     * Resolves a string through the engine.
     *
     * @param arg
     * @return
     * @throws EngineException
     */
    public String translate(String arg) {
        try {
            return this.engine.resolve(arg);
        } catch (EngineFault e) {
            // The checked EngineFault is rethrown wrapped in EngineException, so callers need no
            // throws clause.
            throw new EngineException(e);
        }
    }

    @Override
    public void onEvent(int event, String eTrace, byte[] eProp) {
        // With no listener, events and status changes are silently dropped.
        if (listener != null)
            listener.onEvent(event, eTrace, eProp);
    }

    @Override
    public void onStatus(int status) {
        if (listener != null)
            listener.onStatus(status);
    }
}
