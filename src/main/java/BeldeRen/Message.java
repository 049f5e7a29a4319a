package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * What a component is given to act on: a text or data (a certificate, a schema, a log entry, an AS3 document),
 * or a kind with up to four parts (a store type with store, password and subject; a user's credentials).
 * A component that signs in keeps the tokens it got back in it.
 */
public class Message {
   private final int type;
   private final String[] parts;
   private final byte[] data;
   private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   public Message(String text) {
      this(0, new String[] {text}, null);
   }

   public Message(byte[] data) {
      this(0, new String[0], data);
   }

   public Message(int type, String... parts) {
      this(type, parts, null);
   }

   private Message(int type, String[] parts, byte[] data) {
      this.type = type;
      this.parts = parts;
      this.data = data;
   }

   public int getType() { return type; }
   public String getPart(int i) { return i < parts.length ? parts[i] : null; }
   public byte[] getData() { return data != null ? data : Strings.toBytes(Strings.orDefault(getPart(0), "")); }

   public String get(String name) { return values.get(name); }
   public void set(String name, String value) { values.put(name, value); }
   public void clear() { values.clear(); }
   public String getAccessToken() { return get("access_token"); }
   public String getRefreshToken() { return get("refresh_token"); }
   public String getIdToken() { return get("id_token"); }
   public String getUserId() { return Strings.orDefault(get("user_id"), parts.length > 1 ? getPart(0) : null); }
   public String getTenantId() { return get("tenant_id"); }
   public String getSessionId() { return get("session_id"); }
   public String getErrorCode() { return get("error"); }

   /** The text, or the kind and parts joined by ';'. */
   @Override
   public String toString() {
      return data != null ? Strings.fromBytes(data) : type == 0 && parts.length == 1 ? parts[0] : type + ";" + String.join(";", parts);
   }
}
