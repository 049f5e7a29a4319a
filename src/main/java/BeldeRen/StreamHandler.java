package BeldeRen;

/** The handler a StreamBufferAdapter is given for its stream (the deflate stream reports no events to it). */
public interface StreamHandler {
}
