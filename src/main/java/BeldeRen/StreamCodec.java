package BeldeRen;

abstract class StreamCodec {

    // Input buffer and tracking fields
    byte[] inBuffer;

    int inPos;

    int inLimit;

    long totalRead;

    BitBuffer inflater;

    // Output pipeline
    byte[] outBuffer;

    int outPos;

    int outLimit;

    // Processing state, set to 0..3 by the methods below
    int state;

    public void reset() {
        state = 0;
        totalRead = 0;
        inflater.reset();
        // Output positions reset to 1, not 0.
        outPos = 1;
        outLimit = 1;
    }

    public boolean isInputExhausted() {
        // Exhausted only when the input window is consumed and the bit buffer is also empty.
        return inPos == inLimit && inflater.isEmpty();
    }

    public boolean isDone() {
        return state == 2 && inflater.isEmpty();
    }

    public boolean isReady() {
        return state == 0 && inflater.isEmpty();
    }

    public int read(byte[] dst, int offset, int len) {
        int count = inflater.readInto(dst, offset, len);
        // Only bytes taken through read are counted; readAligned does not add to totalRead.
        totalRead += count;
        return count;
    }

    public int readAligned(byte[] dst, int offset, int len) {
        // Pads only when partial bits are pending. The empty stored block ends on a byte boundary,
        // so whole bytes can be read out.
        if (inflater.bitCount > 0) {
            inflater.writeBits(0, 3); // block type 0 (uncompressed)
            inflater.flushPartialBits(); // align to byte boundary
            inflater.writeBits(0, 16); // LEN
            inflater.writeBits(0xFFFF, 16); // ~LEN
        }
        return inflater.readInto(dst, offset, len);
    }

    public abstract int process(byte[] dst, int offset, int len) throws EngineCheckedException;

    public void setInput(byte[] src, int offset, int len) {
        // Keeps a reference to src, not a copy. inLimit is exclusive: offset 10 with len 5 covers
        // positions 10 to 14.
        inBuffer = src;
        inPos = offset;
        inLimit = offset + len;
    }

    public void beginFinish() {
        state = 1;
    }

    public void setClosed() {
        state = 3;
    }

    int readByte() {
        if (!isInputExhausted()) {
            // The byte is returned as 0..255 so that -1 can mark the end of input.
            return inBuffer[inPos++] & 0xFF;
        }
        return -1;
    }
}
