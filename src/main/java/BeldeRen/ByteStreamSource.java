package BeldeRen;

/** Marks the owner of a byte stream engine (StreamBufferAdapter is the owner of its DeflaterStream). */
public interface ByteStreamSource {
}
