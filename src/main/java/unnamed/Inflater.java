/*
 * Decodes raw deflate data by reading blocks from a BitReader until one whose header has the final
 * bit set, and appends every decoded byte to a growing output buffer that back-references copy
 * from. inflate runs that block loop and trims the buffer to the bytes written. gunzip skips the
 * gzip header fields, inflates what lies between them and the 8-byte trailer, then checks the
 * result's CRC-32 and length against that trailer. Malformed or truncated input raises
 * DataFormatException.
 */
package unnamed;

/**
 * Inflates deflate data (stored, fixed and dynamic Huffman blocks) and gzip streams, whose
 * CRC-32 and length are checked.
 */
final class Inflater {
    /**
     * Length symbols 257 to 285 index these two tables by symbol minus 257; e.g. symbol 266 is
     * index 9, base 13 plus one extra bit, so a length of 13 or 14.
     */
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Distance codes 0 to 29 index these two tables; e.g. code 4 is base 5 plus one extra bit, so
     * a distance of 5 or 6.
     */
    private static final int[] DISTANCE_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DISTANCE_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};

    private final BitReader input;
    /**
     * Starts at 1024 bytes; put doubles it whenever it is full.
     */
    private byte[] output = new byte[1024];
    private int size;

    private Inflater(byte[] data, int offset, int length) {
        this.input = new BitReader(data, offset, length);
    }

    static byte[] inflate(byte[] data, int offset, int length) throws DataFormatException {
        Inflater inflater = new Inflater(data, offset, length);
        while (!inflater.inflateBlock()) {
        }
        byte[] result = new byte[inflater.size];
        System.arraycopy(inflater.output, 0, result, 0, inflater.size);
        return result;
    }

    /** One gzip member: header, deflate data, then the CRC-32 and length of what it holds. */
    static byte[] gunzip(byte[] data) throws DataFormatException {
        // Requires room for the 10-byte header and the 8-byte trailer, the two magic bytes, and
        // compression method 8 (deflate).
        if (data.length < 18 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b || data[2] != 8) {
            throw new DataFormatException("Not gzip data");
        }
        int flags = data[3];
        int offset = 10;
        if ((flags & 4) != 0) {
            // Extra field: a two-byte little-endian length, then that many bytes.
            offset += 2 + (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8);
        }
        // field takes the flag values 8 and 16, the zero-terminated name and comment; each is
        // skipped past its terminating zero.
        for (int field = 8; field <= 16; field <<= 1) {
            if ((flags & field) != 0) {
                while (data[offset++] != 0) {
                }
            }
        }
        if ((flags & 2) != 0) {
            // Header CRC flag: two bytes skipped.
            offset += 2;
        }
        int trailer = data.length - 8;
        byte[] result = inflate(data, offset, trailer - offset);
        Crc32 crc = new Crc32();
        crc.update(result, 0, result.length);
        // The trailer holds the CRC-32, then the length, both little-endian; the stored CRC is
        // masked to an unsigned value before comparing.
        if (crc.getValue() != (readInt(data, trailer) & 0xffffffffL) || result.length != readInt(data, trailer + 4)) {
            throw new DataFormatException("Bad gzip checksum");
        }
        return result;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    /** True after the last block. */
    private boolean inflateBlock() throws DataFormatException {
        // Bit 0 marks the last block; bits 1 and 2 give its type: 0 stored, 1 fixed Huffman, 2
        // dynamic Huffman, 3 rejected.
        int header = bits(3);
        switch (header >> 1) {
            case 0:
                copyStored();
                break;
            case 1:
                inflateCodes(HuffmanTree.fixedLiteralTree, HuffmanTree.fixedDistanceTree);
                break;
            case 2:
                DynamicBlockDecoder codes = new DynamicBlockDecoder();
                if (!codes.decode(input)) {
                    throw new DataFormatException("Truncated block header");
                }
                inflateCodes(codes.literalCodes(), codes.distanceCodes());
                break;
            default:
                throw new DataFormatException("Unknown block type");
        }
        return (header & 1) != 0;
    }

    private void copyStored() throws DataFormatException {
        // A stored block starts on a byte boundary, and its 16-bit length must equal the ones'
        // complement of the next 16 bits.
        input.skipToByteBoundary();
        int length = bits(16);
        if ((bits(16) ^ 0xffff) != length) {
            throw new DataFormatException("Broken stored block length");
        }
        while (length-- > 0) {
            put((byte) bits(8));
        }
    }

    private void inflateCodes(HuffmanTree literals, HuffmanTree distances) throws DataFormatException {
        while (true) {
            int symbol = symbol(literals);
            if (symbol < 256) {
                put((byte) symbol);
            } else if (symbol == 256) {
                return;
            } else if (symbol > 285) {
                throw new DataFormatException("Bad length code");
            } else {
                symbol -= 257;
                int length = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                int code = symbol(distances);
                if (code >= 30) {
                    throw new DataFormatException("Bad distance code");
                }
                int distance = DISTANCE_BASE[code] + bits(DISTANCE_EXTRA[code]);
                // A back-reference may not reach before the first byte written.
                if (distance > size) {
                    throw new DataFormatException("Distance before the start");
                }
                // The copy runs byte by byte, so a distance shorter than the length repeats bytes
                // just written; e.g. distance 1 and length 4 after "a" give "aaaa".
                while (length-- > 0) {
                    put(output[size - distance]);
                }
            }
        }
    }

    private int symbol(HuffmanTree tree) throws DataFormatException {
        int symbol = tree.readSymbol(input);
        if (symbol < 0) {
            throw new DataFormatException("Truncated data");
        }
        return symbol;
    }

    private int bits(int count) throws DataFormatException {
        // peekBits returns a negative value when too few bits remain, and the bits are consumed
        // only after this check.
        int value = input.peekBits(count);
        if (value < 0) {
            throw new DataFormatException("Truncated data");
        }
        input.skipBits(count);
        return value;
    }

    private void put(byte value) {
        // Doubling keeps the cost of each append constant on average.
        if (size == output.length) {
            byte[] grown = new byte[size * 2];
            System.arraycopy(output, 0, grown, 0, size);
            output = grown;
        }
        output[size++] = value;
    }
}
