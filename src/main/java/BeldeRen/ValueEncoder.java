package BeldeRen;

import java.nio.charset.Charset;

/** Turns a value into bytes: bytes stay as they are, anything else is encoded as text in the given charset. */
public class ValueEncoder {
    public byte[] encode(Object value, Charset charset, byte[] dflt) {
        if (value == null) return dflt;
        return value instanceof byte[] ? (byte[]) value : ValueConverter.asString(value, "").getBytes(charset);
    }
}
