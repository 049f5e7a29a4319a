package BeldeRen;

/** Receives the script engine's messages from ScriptEngineWrapper. */
public interface MessageListener extends MessageHandler {
}
