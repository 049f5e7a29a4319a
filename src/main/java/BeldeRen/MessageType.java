package BeldeRen;

/** The kinds of message a query trace records. */
public enum MessageType {
   SLICE, INFO, COMMENTS, ACTION, WARNING
}
