package unnamed;

final class BitUtil {
    private BitUtil() {
    }

    /** The low 16 bits of value in reverse order. */
    static int reverseBits(int value) {
        int reversed = 0;
        // For example, 1 becomes 0x8000; bits above the 16th are ignored.
        for (int i = 0; i < 16; i++) {
            reversed = (reversed << 1) | ((value >> i) & 1);
        }
        return reversed;
    }
}
