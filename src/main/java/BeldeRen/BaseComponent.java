package BeldeRen;

/** The base of the component classes: what they share, such as the empty payload default. */
public class BaseComponent {
   public static final byte[] EMPTY_PAYLOAD = new byte[0];
}
