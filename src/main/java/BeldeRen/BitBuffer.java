package BeldeRen;

/**
 * Growing buffer that a) packs the bits, b) reads any amount of bytes. The buffer doubles its size when it runs full.
 */
public class BitBuffer {
    /**
     * Main buffer.
     */
    protected byte buffer[] = new byte[33068];
    /**
     * Read position
     */
    int readPos;
    /**
     * Next write position
     */
    int writePos;
    /**
     * Bits not yet written
     */
    int bitAccumulator;
    /**
     * Bit position.
     */
    int bitCount;
    /**
     * Write threshold
     */
    int flushThreshold = 33048;

    /**
     * Clears the bitbuffer.
     */
    public void reset() {
        // Drops any pending bits along with the bytes, so a reset discards unflushed output.
        writePos = readPos = bitCount = bitAccumulator = 0;
    }

    /**
     * Grows buffer twice
     */
    public void grow() {
        // Doubling keeps growth amortized. The old contents are copied up to the old length, so
        // every position below writePos stays valid.
        byte[] newBuf = new byte[buffer.length * 2];
        System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
        buffer = newBuf;
        // The threshold stays 20 bytes below the end, which leaves room for the two bytes a single
        // writeBits call can emit after its check.
        flushThreshold = buffer.length - 20;
    }

    /**
     * Flushes partial bits ( less than 2 bytes )
     */
    public void flushPartialBits() {
        // Up to two bytes follow, and this grows only when the buffer is exactly full.
        if (writePos == buffer.length)
            grow();
        if (bitCount > 0)
            buffer[writePos++] = (byte) bitAccumulator;
        // More than 8 pending bits need a second byte; 9 to 16 bits become two bytes, low byte
        // first.
        if (bitCount > 8)
            buffer[writePos++] = (byte) (bitAccumulator >> 8);
        bitAccumulator = bitCount = 0; // Reset bytes so far
    }

    /**
     * Writes value with specified amount of bits.
     */
    public void writeBits(int bits, int numBits) {
        // The bits are not masked, so callers must pass a value that fits in numBits. bitCount
        // plus numBits must stay within the 32 bits of the int.
        bitAccumulator |= bits << bitCount;
        bitCount += numBits;

        // Whole 16-bit units go out low byte first and any rest stays pending. Example: 10 pending
        // bits plus an 8-bit write gives 18, so two bytes are written and 2 bits remain.
        if (bitCount >= 16) {
            if (writePos > flushThreshold)
                grow();
            buffer[writePos++] = (byte) bitAccumulator;
            buffer[writePos++] = (byte) (bitAccumulator >> 8);
            bitAccumulator >>>= 16;
            bitCount -= 16;
        }
    }

    /**
     * Return true if there is nothing to read.
     */
    public boolean isEmpty() {
        return writePos == 0;
    }

    /**
     * Synchronizes bits and reads any amount bytes. Return number of bytes read. 0 if none read.
     */
    public int readInto(byte[] binary, int offset, int len) {
        // Moves only one whole byte; fewer than 8 pending bits stay in the accumulator and are not
        // readable yet.
        if (bitCount >= 8) { // More than a byte
            buffer[writePos++] = (byte) bitAccumulator;
            bitAccumulator >>>= 8;
            bitCount -= 8;
        }

        int bytes = Math.min(len, writePos - readPos);
        System.arraycopy(buffer, readPos, binary, offset,
                bytes);
        readPos += bytes;

        // All read?
        if (readPos == writePos)
            writePos = readPos = 0; // Reset
        return bytes;
    }
}
