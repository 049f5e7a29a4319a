/*
 * Exposes the parser engine's settings as typed setters, each storing its value through the
 * inherited set call under a fixed setting name; events and owner pass unchanged to Parser.
 */
package BeldeRen;

/** The parser engine under the setting names JsonParserAdapter uses. */
class ParserComponent extends Parser {
   public ParserComponent(Object events, Object owner) {
      super(events, owner);
   }

   public void setEventsEnabled(boolean value) { set("EventsEnabled", value); }
   public void setRemoteFile(String value) { set("RemoteFile", value); }
   public void setRemotePort(int value) { set("RemotePort", value); }
   public void setLocalHost(String value) { set("LocalHost", value); }
   public void setOverwrite(boolean value) { set("Overwrite", value); }
   public void setStartByte(int value) { set("StartByte", value); }
}
