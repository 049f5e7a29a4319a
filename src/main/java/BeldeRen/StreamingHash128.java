package BeldeRen;

/**
 * A 128-bit hash fed as a ByteSink. Strings pass through a UTF-8 writer that calls update.
 */
public class StreamingHash128 implements ByteSink {
    private long h1, h2;
    private int length;
    private byte[] buffer = new byte[8];
    private Utf8Writer writer;

    public StreamingHash128() {
        this.writer = new Utf8Writer("utf-8", this);
        // Both halves start from the same seed.
        long seed = 3782874213L;
        this.h1 = seed;
        this.h2 = seed;
    }

    /**
     * The writer may buffer text; digest flushes it before finalizing.
     */
    public void addString(String str) throws Exception {
        writer.write(str);
    }

    /**
     * Process a block of data through the hash algorithm.
     */
    public void processBytes(byte[] data, int offset, int count) {
        long c1 = 0x87C37B91114253D5L;
        long c2 = 0x4CF5AD432745937FL;

        long k1 = 0;
        long k2 = 0;

        final int BLOCK_SIZE = 16;
        final int bodyLength = count;

        // Process 16-byte blocks
        final int end = offset + (bodyLength & ~(BLOCK_SIZE - 1));
        // Each call hashes its own 16-byte blocks and its own tail, so the digest depends on how
        // input is split across calls. end rounds count down to a multiple of 16: with count 37,
        // 32 bytes form blocks and 5 form the tail.
        for (int i = offset; i < end; i += 16) {
            // Read first 8 bytes as a long
            k1 = readLongLE(data, i);
            // Read next 8 bytes as a long
            k2 = readLongLE(data, i + 8);

            // Process first quad
            k1 *= c1;
            k1 = (k1 << 31) | (k1 >>> 33);
            k1 *= c2;
            h1 ^= k1;

            h1 = (h1 << 27) | (h1 >>> 37);
            h1 += h2;
            h1 = h1 * 5 + 0x52DCE729;

            // Process second quad
            k2 *= c2;
            k2 = (k2 << 33) | (k2 >>> 31);
            k2 *= c1;
            h2 ^= k2;

            h2 = (h2 << 31) | (h2 >>> 33);
            h2 += h1;
            h2 = h2 * 5 + 0x38495AB5;
        }

        // Process remaining bytes (1-15)
        k1 = 0;
        k2 = 0;

        // The cases fall through on purpose, so a tail of n bytes mixes bytes n-1 down to 0. k2
        // takes tail bytes 8 to 14 and k1 takes bytes 0 to 7.
        switch (bodyLength & 15) {
            case 15:
                k2 ^= ((long) (data[end + 14] & 0xFF)) << 48;
            case 14:
                k2 ^= ((long) (data[end + 13] & 0xFF)) << 40;
            case 13:
                k2 ^= ((long) (data[end + 12] & 0xFF)) << 32;
            case 12:
                k2 ^= ((long) (data[end + 11] & 0xFF)) << 24;
            case 11:
                k2 ^= ((long) (data[end + 10] & 0xFF)) << 16;
            case 10:
                k2 ^= ((long) (data[end + 9] & 0xFF)) << 8;
            case 9:
                k2 ^= (data[end + 8] & 0xFF);
                k2 *= c2;
                k2 = (k2 << 33) | (k2 >>> 31);
                k2 *= c1;
                h2 ^= k2;
            case 8:
                // Byte 7 is not masked because shifting by 56 pushes its sign-extension bits out.
                k1 ^= ((long) data[end + 7]) << 56;
            case 7:
                k1 ^= ((long) (data[end + 6] & 0xFF)) << 48;
            case 6:
                k1 ^= ((long) (data[end + 5] & 0xFF)) << 40;
            case 5:
                k1 ^= ((long) (data[end + 4] & 0xFF)) << 32;
            case 4:
                k1 ^= ((long) (data[end + 3] & 0xFF)) << 24;
            case 3:
                k1 ^= ((long) (data[end + 2] & 0xFF)) << 16;
            case 2:
                k1 ^= ((long) (data[end + 1] & 0xFF)) << 8;
            case 1:
                k1 ^= (data[end] & 0xFF);
                k1 *= c1;
                k1 = (k1 << 31) | (k1 >>> 33);
                k1 *= c2;
                h1 ^= k1;
        }

        // length is the total over all calls, held in an int.
        length += count;
    }

    /**
     * Complete the hash computation and return the digest as a string.
     */
    public String digest() throws Exception {
        // h1 and h2 are changed in place, so a second call, or more input after this, does not
        // continue the same hash.
        writer.flush();
        // Finalize
        h1 ^= length;
        h2 ^= length;

        h1 += h2;
        h2 += h1;

        h1 = fmix64(h1);
        h2 = fmix64(h2);

        // The result joins the two signed decimals with no separator: -5 and 12 give "-512".
        h1 += h2;
        h2 += h1;

        // Both halves as decimal numbers, concatenated
        return "" + h1 + h2;
    }

    /**
     * Final avalanche mix so every input bit affects every output bit.
     */
    private static long fmix64(long k) {
        k ^= k >>> 33;
        k *= 0xff51afd7ed558ccdL;
        k ^= k >>> 33;
        k *= 0xc4ceb9fe1a85ec53L;
        k ^= k >>> 33;
        return k;
    }

    /**
     * Little-endian: b[off] is the lowest byte. Needs off+7 within the array.
     */
    public static final long readLongLE(byte[] b, int off) {
        return (((long) b[off + 7]) << 56)
                | (((long) (b[off + 6] & 0xFF)) << 48)
                | (((long) (b[off + 5] & 0xFF)) << 40)
                | (((long) (b[off + 4] & 0xFF)) << 32)
                | (((long) (b[off + 3] & 0xFF)) << 24)
                | (((long) (b[off + 2] & 0xFF)) << 16)
                | (((long) (b[off + 1] & 0xFF)) << 8)
                | (((long) (b[off] & 0xFF)));
    }

    @Override
    public void update(byte[] data, int offset, int count)
            throws Exception {
        processBytes(data, offset, count);
    }

    /**
     * Specialized hash for string keys using MurmurHash3.
     *
     * @param data The string to hash
     * @param seed Seed value for hash initialization
     * @return 32-bit hash value
     */
    public int hashString(String data, int seed) {
        // getBytes() uses the platform default charset, so non-ASCII text can hash differently
        // between JVMs, unlike addString's UTF-8. This method does not touch the instance state.
        byte[] bytes = data.getBytes();
        return murmur32(bytes, 0, bytes.length, seed);
    }

    public static int murmur32(byte[] data, int offset, int length, int seed) {
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;

        int h1 = seed;

        // Process 4-byte blocks
        final int nblocks = length & ~3;
        // nblocks is a byte count rounded down to 4, not a block count. With length 7, 4 bytes
        // form a block and 3 form the tail.
        final int end = offset + nblocks;

        for (int i = offset; i < end; i += 4) {
            // The top byte is not masked because the 24-bit shift discards its sign bits.
            int k1 = (data[i] & 0xFF)
                    | ((data[i + 1] & 0xFF) << 8)
                    | ((data[i + 2] & 0xFF) << 16)
                    | (data[i + 3] << 24);

            k1 *= c1;
            k1 = (k1 << 15) | (k1 >>> 17);
            k1 *= c2;

            h1 ^= k1;
            h1 = (h1 << 13) | (h1 >>> 19);
            h1 = h1 * 5 + 0xe6546b64;
        }

        // Process remaining bytes
        int k1 = 0;
        switch (length & 3) {
            case 3:
                k1 ^= (data[end + 2] & 0xFF) << 16;
            case 2:
                k1 ^= (data[end + 1] & 0xFF) << 8;
            case 1:
                k1 ^= (data[end] & 0xFF);
                k1 *= c1;
                k1 = (k1 << 15) | (k1 >>> 17);
                k1 *= c2;
                h1 ^= k1;
        }

        // Finalization
        h1 ^= length;
        h1 = (h1 ^ (h1 >>> 16)) * 0x85ebca6b;
        h1 = (h1 ^ (h1 >>> 13)) * 0xc2b2ae35;
        h1 = h1 ^ (h1 >>> 16);

        return h1;
    }
}
