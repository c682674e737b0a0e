package unnamed;

/**
 * Reads a byte array as a stream of bits, lowest bit of each byte first, as deflate packs them.
 */
final class BitReader {
    private final byte[] data;
    private int offset;
    private final int end;
    private int buffer;
    private int bitCount;

    BitReader(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.end = offset + length;
    }

    /** The next count bits (at most 16) without taking them, or -1 when fewer are left. */
    final int peekBits(int count) {
        while (bitCount < count) {
            if (offset == end) {
                return -1;
            }
            // A new byte goes above the bits already held, so the lowest bits are read first.
            buffer |= (data[offset++] & 0xff) << bitCount;
            bitCount += 8;
        }
        // The 16-bit limit keeps the buffer, at most 15 + 8 bits, inside an int.
        return buffer & ((1 << count) - 1);
    }

    /**
     * The caller must have peeked at least count bits first.
     */
    final void skipBits(int count) {
        buffer >>>= count;
        bitCount -= count;
    }

    final int availableBits() {
        return bitCount + ((end - offset) << 3);
    }

    /** Drops the bits left of the current byte. */
    final void skipToByteBoundary() {
        // Bytes are loaded whole, so the bits held beyond whole bytes are exactly what is left of
        // the current byte.
        skipBits(bitCount & 7);
    }
}
