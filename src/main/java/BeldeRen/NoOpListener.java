/*
 * Implements Listener with callbacks that ignore every message and data delivery.
 */
package BeldeRen;

class NoOpListener implements Listener {
	@Override public void onMessage(String message) {}
	@Override public void onData(byte[] data, String name, String source, String target, boolean[] flags) {}
}
