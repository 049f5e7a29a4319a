package BeldeRen;

import java.util.Properties;

/** What the server gives a new session. */
final class SessionOptions {
   public boolean useSsl;
   public boolean compression;
   public Properties properties;
   public EventService eventService;
   public Catalog catalog;
}
