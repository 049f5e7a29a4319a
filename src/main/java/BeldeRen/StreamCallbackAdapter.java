/*
 * Adapts stream callbacks to a progress listener. Only data-received events carry information on;
 * names, entries, flags and counts are ignored.
 */
package BeldeRen;

class StreamCallbackAdapter implements StreamCallback {

    ProgressListener listener;

    /**
     * Constructor
     *
     * @param listener
     */
    public StreamCallbackAdapter(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataReceived(byte[] eProp, String seperator, long size, int all) {
        // Only size and all reach the listener; the property bytes and separator are dropped, and
        // nothing happens when no listener is set.
        if (listener != null)
            listener.onProgress(size, all);
    }

    @Override
    public void onNames(String[] attributeNames, boolean[] escapeFlags) {
        // noop
    }

    @Override
    public void onEntry(String value, int column, int length, String rejected, boolean[] escapeFlags) {
        // noop
    }

    @Override
    public void onFlags(int size, boolean[] json) {
        // noop
    }

    @Override
    public void onCount(int xml) {
        // noop
    }
}
