package BeldeRen;

/** A session with the options the server gives it. */
abstract class SessionBase extends Session {
   protected SessionOptions options = new SessionOptions();

   public void configure(SessionOptions options) {
      this.options = options;
   }

   public SessionOptions getOptions() {
      return options;
   }
}
