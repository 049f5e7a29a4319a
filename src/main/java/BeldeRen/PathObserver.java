package BeldeRen;

/** Watches the element paths a JSON parser walks. */
public interface PathObserver {
   /**
    * The path arrives as the builder itself, so keep its toString() rather than the reference.
    */
   void onPath(StringBuilder path);

   void onValue(StringBuilder path, String value);
}
