package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * create byte array from name/value pair
 * 
 */
public class NamePairMessage extends BinaryMessage {

	String key;
	String value;

	public NamePairMessage(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public byte[] toBytes() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(body);
		try {
			// The length counts the bytes after it as writeUTF writes them: the code int, then
			// each string's 2-byte prefix and modified UTF-8. Key "ab", value "c" gives
			// 4+2+2+2+1=11.
			dos.writeInt(6); // message code
			dos.writeUTF(key);
			dos.writeUTF(value);
			return lengthPrefixed(body);
		} catch (IOException e) {
		}
		return new byte[0];
	}
}
