package BeldeRen;

/** A query the server cannot run. */
class UnsupportedQueryException extends Exception {
   public UnsupportedQueryException(String message) {
      super(message);
   }
}
