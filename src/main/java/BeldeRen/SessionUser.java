package BeldeRen;

/** The signed-in user of a session and the host it came from. */
final class SessionUser {
   private final String name;
   private final String host;

   public SessionUser(String name, String host) {
      this.name = name;
      this.host = host;
   }

   public String getName() {
      return name;
   }

   public String getHost() {
      return host;
   }
}
