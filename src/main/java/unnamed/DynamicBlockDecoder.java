/*
 * Decodes the code-length part of a DEFLATE dynamic Huffman block header. It reads the three
 * counts, then the code-length code lengths in their fixed permuted order, then the
 * run-length-coded lengths for every literal/length and distance symbol into one shared array.
 * decode can resume after a pause: when the reader lacks bits it returns false and keeps state,
 * position and partial results, and a later call continues from there. It returns true once every
 * length is filled. After that, literalCodes and distanceCodes split the array at literalCount
 * into two HuffmanTrees.
 */
package unnamed;

final class DynamicBlockDecoder {
    /**
     * The i-th transmitted 3-bit length belongs to this symbol slot. Slots beyond codeLengthCount
     * stay 0.
     */
    private static final int[] CODE_LENGTH_ORDER = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    /**
     * Indexed by symbol minus 16. Symbol 16 repeats the previous length 3–6 times using 2 extra
     * bits, 17 writes 3–10 zeros using 3 bits, and 18 writes 11–138 zeros using 7 bits.
     */
    private static final int[] repeatBase = new int[]{3, 3, 11};
    private static final int[] repeatExtraBits = new int[]{2, 3, 7};
    /**
     * States 0–3 read the header fields, 4 reads length symbols, and 5 waits for a repeat symbol's
     * extra bits.
     */
    private int state;
    private int literalCount;
    private int distanceCount;
    private int codeLengthCount;
    private byte[] codeLengthLengths;
    private HuffmanTree codeLengthDecoder;
    private byte[] output;
    private int totalCount;
    private int position;
    private byte lastLength;
    private int repeatType;

    public DynamicBlockDecoder() {
    }

    public final boolean decode(BitReader reader) throws DataFormatException {
        while (true) {
            // each state falls through to the next once its input is available
            switch (this.state) {
                case 0:
                    // A negative peek means not enough bits are buffered. Bits are skipped only
                    // after a successful peek, so a retry rereads the same field. For example, 29
                    // here gives 286 literal/length codes.
                    this.literalCount = reader.peekBits(5);
                    if (this.literalCount < 0) {
                        return false;
                    }
                    this.literalCount += 257;
                    reader.skipBits(5);
                    this.state = 1;
                case 1:
                    this.distanceCount = reader.peekBits(5);
                    if (this.distanceCount < 0) {
                        return false;
                    }
                    this.distanceCount++;
                    reader.skipBits(5);
                    this.totalCount = this.literalCount + this.distanceCount;
                    this.output = new byte[this.totalCount];
                    this.state = 2;
                case 2:
                    this.codeLengthCount = reader.peekBits(4);
                    if (this.codeLengthCount < 0) {
                        return false;
                    }
                    this.codeLengthCount += 4;
                    reader.skipBits(4);
                    this.codeLengthLengths = new byte[19];
                    this.position = 0;
                    this.state = 3;
                case 3:
                    while (this.position < this.codeLengthCount) {
                        int length;
                        if ((length = reader.peekBits(3)) < 0) {
                            return false;
                        }
                        reader.skipBits(3);
                        this.codeLengthLengths[CODE_LENGTH_ORDER[this.position]] = (byte) length;
                        this.position++;
                    }
                    this.codeLengthDecoder = new HuffmanTree(this.codeLengthLengths);
                    this.codeLengthLengths = null;
                    this.position = 0;
                    this.state = 4;
                case 4:
                    {
                        int symbol;
                        // Symbols 0–15 are plain lengths, with no bits above the low four set. A
                        // negative symbol also fails this mask test and is handled below.
                        while (((symbol = this.codeLengthDecoder.readSymbol(reader)) & ~0xf) == 0) {
                            this.output[this.position++] = this.lastLength = (byte) symbol;
                            if (this.position == this.totalCount) {
                                return true;
                            }
                        }
                        if (symbol < 0) {
                            return false;
                        }
                        if (symbol >= 17) {
                            this.lastLength = 0;
                        } else if (this.position == 0) {
                            throw new DataFormatException();
                        }
                        this.repeatType = symbol - 16;
                        this.state = 5;
                        break;
                    }
                case 5:
                    break;
                default:
                    continue;
            }
            // For example, symbol 18 with extra bits 20 writes 11+20=31 zero lengths. A run that
            // would pass totalCount is rejected. Runs may cross from literal into distance lengths
            // because both share output.
            int bits = repeatExtraBits[this.repeatType];
            int extra;
            if ((extra = reader.peekBits(bits)) < 0) {
                return false;
            }
            reader.skipBits(bits);
            int count = extra + repeatBase[this.repeatType];
            if (this.position + count > this.totalCount) {
                throw new DataFormatException();
            }
            while (count-- > 0) {
                this.output[this.position++] = this.lastLength;
            }
            if (this.position == this.totalCount) {
                return true;
            }
            this.state = 4;
        }
    }

    public final HuffmanTree literalCodes() throws DataFormatException {
        // Use only after decode returns true. These are the first literalCount entries of output.
        byte[] lengths = new byte[this.literalCount];
        System.arraycopy(this.output, 0, lengths, 0, this.literalCount);
        return new HuffmanTree(lengths);
    }

    public final HuffmanTree distanceCodes() throws DataFormatException {
        // The distance lengths are the distanceCount entries that follow the literal lengths.
        byte[] lengths = new byte[this.distanceCount];
        System.arraycopy(this.output, this.literalCount, lengths, 0, this.distanceCount);
        return new HuffmanTree(lengths);
    }
}
