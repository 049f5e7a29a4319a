package BeldeRen;

/** A failure to read a value of a data set, with its code. */
class DataSetException extends Exception {
   private final int code;

   public DataSetException(int code, String message) {
      super(message);
      this.code = code;
   }

   public int getCode() {
      return code;
   }
}
