/*
 * Sets up a SchemaEngine with fixed defaults and makes itself the engine's callback. convert
 * translates schema text through the engine. Each callback the engine sends is passed on to an
 * optional ProgressListener, and is dropped when there is none.
 */
package BeldeRen;

public class ProgressForwarder implements ProgressCallback
{
    private SchemaEngine engine;
    private ProgressListener listener;
    
    public ProgressForwarder() {
        this(null);
    }
    
    public ProgressForwarder(final ProgressListener listener) {
        this(listener, null);
    }
    
    /**
     * With no bridge given, this object also acts as the engine's bridge.
     */
    public ProgressForwarder(final ProgressListener listener, Object bridge) {
        this.engine = null;
        this.listener = null;
        this.listener = listener;
        try {
            if (bridge == null) {
                bridge = this;
            }
            (this.engine = new SchemaEngine(this, bridge)).configuring = true;
            this.engine.setStrict(false);
            this.engine.setPrefix("");
            this.engine.setMode(4);
            this.engine.setLevel(0);
            this.engine.setNamespace("");
            this.engine.setEncoding("");
            this.engine.setPath("");
        }
        catch (EngineCheckedException ex) {}
        this.engine.configuring = false;
    }
    
    public String convert(String xmlSchema) {
        String translatedSchema = null;
        try {
            // A checked engine error is rethrown as the unchecked EngineException, so callers of
            // convert need no throws clause.
            final String returnString = this.engine.translate(xmlSchema);
            translatedSchema = returnString;
        }
        catch (EngineCheckedException ex) {
            throw new EngineException(ex);
        }
        return translatedSchema;
    }
    
    @Override
    public void onBlock(final int blockIndex, final boolean[] completed) {
        // The same null check guards every callback, so a forwarder built without a listener
        // ignores all events.
        if (this.listener != null) {
            this.listener.onBlock(blockIndex, completed);
        }
    }
    
    @Override
    public void onIndex(final int index) {
        if (this.listener != null) {
            this.listener.onIndex(index);
        }
    }
    
    @Override
    public void onEvent(final String e, final int warn, final int language, final String context, final boolean[] completed) {
        if (this.listener != null) {
            this.listener.onEvent(e, warn, language, context, completed);
        }
    }
    
    @Override
    public void onNames(final String[] names, final boolean[] completed) {
        if (this.listener != null) {
            this.listener.onNames(names, completed);
        }
    }
    
    @Override
    public void onData(final byte[] s, final String orient, final long bytesLoaded, final int totalBytes) {
        if (this.listener != null) {
            this.listener.onData(s, orient, bytesLoaded, totalBytes);
        }
    }
}
