package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Form url-encoding (application/x-www-form-urlencoded) of the UTF-8 bytes of a string:
 * letters, digits and ".-*_" stay, a space becomes '+', every other byte becomes %XX; and back.
 */
public final class UrlEncoder {
	private static final String HEX = "0123456789ABCDEF";

	private UrlEncoder() {
	}

	public static String encode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding if UTF-8 is unsupported.
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer(bytes.length + 16);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '.' || b == '-'
					|| b == '*' || b == '_') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				// Example: '/' is byte 0x2F, and 0x2F >> 4 = 2 and 0x2F & 15 = 15 give "%2F".
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return sb.toString();
	}

	/** The inverse of encode: '+' becomes a space, %XX a byte, and the bytes are read as UTF-8. */
	public static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%') {
				// A '%' not followed by two hex digits throws StringIndexOutOfBoundsException or
				// NumberFormatException.
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// Other characters are written as their low eight bits, so only ASCII input, as
				// encode gives, decodes unchanged.
				bytes.write(c == '+' ? ' ' : c);
			}
		}
		try {
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes.toByteArray());
		}
	}
}
