/*
 * Turns base64 text bytes into the bytes they encode, writing each one to the stream as soon as
 * eight bits have gathered.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decodes base64 text; white space between the characters is skipped and '=' ends the data.
 */
final class Base64Decoder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    final void decodeTo(byte[] data, int offset, int length, OutputStream out) throws IOException {
        int bits = 0;
        int count = 0;
        for (int i = offset; i < offset + length; i++) {
            char c = (char) (data[i] & 0xff);
            if (c == '=') {
                break;
            }
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            // The character's place in the alphabet is its 6-bit value, 0 to 63.
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new IOException("invalid base64 character " + c);
            }
            bits = (bits << 6) | value;
            count += 6;
            // After two characters count is 12: the top 8 bits are written, and the low 4 stay in
            // bits for the next character.
            if (count >= 8) {
                count -= 8;
                out.write(bits >> count);
                bits &= (1 << count) - 1;
            }
        }
    }
}
