package BeldeRen;

/** The message event of the script engine, received by ScriptEngineWrapper. */
public interface MessageHandler {
   void onMessage(int eventType, String eventMessage);
}
