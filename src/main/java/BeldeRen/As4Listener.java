/*
 * Declares the same five handlers as As4Events, without ServerEvents or the fire* defaults, for a
 * receiver of the forwarded AS4 events.
 */
package BeldeRen;

/** Receives the AS4 server's events from As4SettingsForwarder. */
public interface As4Listener {
   void onError(int code, String description);
   void onLog(String level, String message);
   void onPartInfo(String name, String type, String value, String detail);
   void onSignerInfo(String name, String type, String value, byte[] data);
   void onServerAuthentication(String name, String[] values, String status, boolean[] accepted);
}
