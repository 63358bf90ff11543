package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * abstract definition of baseclass for convert to byte array
 *
 */
public abstract class BinaryMessage {
	/**
	 * Returns the full encoded message, length prefix included.
	 */
	abstract public byte[] toBytes();

	/**
	 * The body behind the length prefix, an int that counts the body's bytes.
	 */
	protected static byte[] lengthPrefixed(ByteArrayOutputStream body) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		new DataOutputStream(message).writeInt(body.size());
		message.write(body.toByteArray());
		return message.toByteArray();
	}
}
