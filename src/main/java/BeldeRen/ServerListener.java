package BeldeRen;

/** Hears the server settings' changes. */
interface ServerListener {
   void onEvent(String name, String value);
}
