package BeldeRen;

/** Names given to JSON elements that have none. */
public class JsonValues {
   /** The name of an empty key ("") of an object. */
   public static final String EMPTY = "_empty_";
}
