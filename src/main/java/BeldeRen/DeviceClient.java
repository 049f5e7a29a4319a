package BeldeRen;

/** The output row of a command context, handed to row callbacks. */
public class DeviceClient extends ApiClient {
   /** The row's data source: the row itself. */
   public DeviceClient getDataSource() {
      return this;
   }

   /** Back to the row's start state (namespace, append mode), keeping its values. */
   public void rewind() {
      reset(false);
   }
}
