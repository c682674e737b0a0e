/*
 * Computes a table-driven CRC-32 with the reflected polynomial 0xEDB88320. The lookup table is
 * built once, and the running value is kept inverted between updates.
 */
package unnamed;

public final class Crc32 {
	
	public Crc32() {
	}
	
	public final long getValue() {
		// The mask returns the 32-bit checksum as an unsigned value.
		return (long)crc & 0xffffffffL;
	}
	
	public final void update(int bval) {
		int i = ~crc;
		int ci = i ^ bval;
		crc = ~(table[ci & 0xFF] ^ (i >>> 8));
	}

	public final void update(byte[] data, int off, int len) {
		int c = ~crc;
		while (--len >= 0) {
			// Only the low 8 bits of each byte reach the index, so negative bytes work.
			c = table[(c ^ data[off++]) & 0xff] ^ (c >>> 8);
		}
		crc = ~c;
	}
	
	private int crc = 0;
	
	private static int[] table;
	
	static {
		int[] crc_table = new int[256];
		int n, k, c;
        for (n = 0; n < 256; ++n) {
            c = n;
            for (k = 8; --k >= 0; ) {
				c = ((c & 1) != 0) ? (0xedb88320 ^ (c >>> 1)) : (c >>> 1);
	        }
            crc_table[n] = c;
        }
        table = crc_table;
	}
}
