package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * The chat's wire format: the messages the program sends count the bytes after their length field.
 */
public class ChatRulesTest {

	@Test
	public void sentMessagesCountTheBytesAfterTheirLength() throws Exception {
		// é and the emoji take several bytes in modified UTF-8, so the length must count bytes,
		// not characters.
		DataInputStream message = read(new NamePairMessage("anna", "café :) 😀").toBytes());
		assertEquals(6, message.readInt());
		assertEquals("anna", message.readUTF());
		assertEquals("café :) 😀", message.readUTF());
		DataInputStream picture = read(new StringPacket("bram").toBytes());
		assertEquals(7, picture.readInt());
		assertEquals("bram", picture.readUTF());
		DataInputStream hello = read(new HelloPacket().toBytes());
		// Only the hello packet's first int, 10, is checked.
		assertEquals(10, hello.readInt());
	}

	/** The stream after the length, which must count the bytes that follow it. */
	private static DataInputStream read(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		// The first four bytes are the length itself, so it must equal the total minus four.
		assertEquals(bytes.length - 4, in.readInt());
		return in;
	}
}
