/*
 * Builds a decoding table for a Huffman code given by per-symbol code lengths and reads symbols
 * from a BitReader with it. A code of up to 9 bits resolves with one lookup in the first 512
 * slots. A longer code leads through a negative entry to a subtable after slot 512, indexed by the
 * remaining bits. The fixed literal and distance tables of the deflate format are built once, when
 * the class loads.
 */
package unnamed;

/**
 * Huffman code table used by the inflater. Builds the lookup table
 * from an array of code lengths and decodes symbols from a bit reader.
 */
final class HuffmanTree
{
    private short[] table;

    static HuffmanTree fixedLiteralTree;
    static HuffmanTree fixedDistanceTree;
    static
    {
        try // static initializing block
        {
            // Fixed literal/length code lengths: symbols 0-143 get 8, 144-255 get 9, 256-279 get 7
            // and 280-287 get 8. In the 16-bit code space these fill 12288 + 38912 + 14336 =
            // 65536, so buildTree accepts them.
            byte[] codeLengths = new byte[288]; // literal
            int i = 0;

            while( i < 144 ) codeLengths[i++] = 8;
            while( i < 256 ) codeLengths[i++] = 9;
            while( i < 280 ) codeLengths[i++] = 7;
            while( i < 288 ) codeLengths[i++] = 8;
            
            fixedLiteralTree = new HuffmanTree( codeLengths );

            codeLengths = new byte[32];

            i = 0;
            while( i < 32 ) codeLengths[i++] = 5;

            fixedDistanceTree = new HuffmanTree( codeLengths );
        }
        catch( DataFormatException e )
        {
            throw new Error( "InflaterHuffmanTree: static tree length illegal" );
        }
    }

    /**
     * Constructs a Huffman tree from the array of code lengths.
     * @param codeLengths the array of code lengths
     * @exception DataFormatException if the code lengths don't add up.
     */
    HuffmanTree( byte[] codeLengths ) throws DataFormatException
    {
        buildTree( codeLengths );
    }

    private void buildTree( byte[] codeLengths ) throws DataFormatException
    {
        int[] blCount   = new int[ 16 ];
        int[] nextCode  = new int[ 16 ];

        for( int i = 0; i < codeLengths.length; i++ )
        {
            int bits;

            if( ( bits = codeLengths[i] ) > 0 )
            {
                blCount[bits]++;
            }
        }

        int code    = 0;
        int treeSize = 512;

        for( int bits = 1; bits <= 15; bits++ )
        {
            nextCode[bits] = code;
            // Codes are kept left-aligned in 16 bits, so each code of length b takes 1 << (16 - b)
            // of the space, and a complete code ends at exactly 65536.
            code += blCount[bits] << ( 16 - bits );

            if( bits >= 10 )
            {
                // For each new 9-bit prefix this adds a subtable of 1 << (bits - 9) slots; one new
                // prefix at 10 bits adds 2 slots.
                treeSize += ( ( code & 0x1ff80 ) - ( nextCode[bits] & 0x1ff80 ) ) >> ( 16 - bits );
            }
        }

        if( code != 65536 )
        {
            throw new DataFormatException( "Code lengths don't add up properly." );
        }

        this.table = new short[treeSize];

        // entries for codes longer than 9 bits point to subtables after the first 512 slots
        int treeptr = 512;

        // Walking down from 15 bits gives each 9-bit prefix one subtable, sized for the longest
        // code that shares it, because shorter lengths see their range rounded down past prefixes
        // already taken.
        for( int bits = 15; bits >= 10; bits-- )
        {
            int end = code & 0x1ff80;
            code -= blCount[bits] << ( 16 - bits );
            int start = ( code & 0x1ff80 );

            for( int i = start; i < end; i += 128 )
            {
                // Negative entry: the negated subtable start sits above the low 4 bits, which hold
                // the subtable's bit width.
                short value = ( short ) ( ( ( -treeptr ) << 4 ) | bits );
                table[BitUtil.reverseBits( i )] = value;
                treeptr += 1 << ( bits - 9 );
            }
        }

        for( int i = 0; i < codeLengths.length; i++ )
        {
            int bits = codeLengths[i];
            if( bits == 0 ) continue;

            code = nextCode[bits];

            int revcode = BitUtil.reverseBits( code );

            if( bits <= 9 )
            {
                short value = ( short ) ( ( i << 4 ) | bits );

                // Fills every slot whose low bits equal the code, so a 7-bit code fills 512 / 128
                // = 4 slots.
                do { table[revcode] = value; } while( ( revcode += 1 << bits ) < 512 );
            }
            else
            {
                short entry = table[revcode & 0x1ff];

                int length = 1 << ( entry & 15 );
                int list = -( entry >> 4 );

                do
                {
                    // Stores the symbol in each subtable slot whose bits above the first 9 match
                    // the code, stepping by 1 << bits up to the subtable width.
                    table[list | ( revcode >> 9 )] = ( short ) ( ( i << 4 ) | bits );
                }
                while( ( revcode += 1 << bits ) < length );
            }

            nextCode[bits] = code + ( 1 << ( 16 - bits ) );
        }
    }
    
    /**
     * Reads the next symbol from input.
     * @return the next symbol, or -1 if not enough input is available.
     */
    final int readSymbol( BitReader input )
    {
        int lookahead;

        if(( lookahead = input.peekBits( 9 ) ) >= 0 )
        {
            short symbol = table[lookahead];
            
            // Entry layout: the symbol sits in the upper bits and the code length in the low 4
            // bits.
            if( symbol >= 0 )
            {
                input.skipBits( symbol & 15 );
                return symbol >> 4;
            }

            int tree = -( symbol >> 4 );

            if(( lookahead = input.peekBits( symbol & 15 ) ) >= 0 )
            {
                symbol = table[tree | ( lookahead >> 9 )];
                input.skipBits( symbol & 15 );
                return symbol >> 4;
            }

            // Near the end of input the remaining bits are tried, and a symbol is returned only
            // when its full length is available; otherwise -1 asks for more input without
            // consuming any bits.
            int available = input.availableBits();
            lookahead = input.peekBits( available );
            symbol = table[tree | ( lookahead >> 9 )];

            if(( symbol & 15 ) <= available )
            {
                input.skipBits( symbol & 15 );
                return symbol >> 4;
            }

            // huffman code not complete
            return -1; 
        }
        
        int available = input.availableBits();
        lookahead = input.peekBits( available );

        short symbol = table[lookahead];
        
        if( symbol >= 0 && ( symbol & 15 ) <= available )
        {
            input.skipBits( symbol & 15 );
            return symbol >> 4;
        }
        
        // huffman code not complete
        return -1;
    }
}
