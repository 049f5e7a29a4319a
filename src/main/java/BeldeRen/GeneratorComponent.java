package BeldeRen;

/** The AS3 connection with the settings JsonGeneratorAdapter sets (kept by its transport, where config reads them); process() sends a message. */
public class GeneratorComponent extends As3Connection {
   public GeneratorComponent(Object events, Object owner) {
      super(events, owner);
   }

   public void setEventsEnabled(boolean value) { connection.set("EventsEnabled", value); }
   public void setDelimiter(String value) { connection.set("Delimiter", value); }
   public void setX(String value) { connection.set("X", value); }
   public void setBinaryData(byte[] value) { connection.set("BinaryData", value); }
   @Override
   public void setMode(int value) { connection.set("Mode", value); }
   public void setLocalFile(String value) { connection.set("LocalFile", value); }

   public void process(Message message) {
      sendMessage(message);
   }
}
