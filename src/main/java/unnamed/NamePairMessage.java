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
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bo);
		try {
			// The length uses default-charset byte counts, while writeUTF writes modified UTF-8
			// with a 2-byte prefix each; 6 plus 2 covers the code int and the value prefix. Key
			// "ab", value "c" gives 6+2+2+1=11.
			dos.writeInt(6 + key.getBytes().length + 2 + value.getBytes().length);
			dos.writeInt(6); // message code
			dos.writeUTF(key);
			dos.writeUTF(value);
		} catch (IOException e) {
		}
		return bo.toByteArray();
	}
}
