/*
 * Decodes Base64 bytes into raw bytes using one shared decoder, and rethrows any IOException as an
 * unchecked RuntimeException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64Codec {
	public static byte[] decode(byte[] b64) {
		// The initial capacity is only a size hint, taken from the rule that every four Base64
		// characters carry three bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream((b64.length/4)*3);
        
		try {
			decoder.decodeTo(b64, 0, b64.length, baos);
		} catch (IOException ioex) {
			throw new RuntimeException("exception decoding base64 string: " + ioex);
		}
		
		return baos.toByteArray();
	}
	
	private static final Base64Decoder decoder = new Base64Decoder();
}
