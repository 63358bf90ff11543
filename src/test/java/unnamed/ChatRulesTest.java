package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * The chat's wire format: the packets the chat server sends (int type, then its fields) change the
 * program's own status, its contact list and its messages; the messages the program sends count
 * the bytes after their length field.
 */
public class ChatRulesTest {

	@Test
	public void serverPacketsSetStatusContactsAndMessages() throws Exception {
		HeadlessDevice.start();
		ChatClient chat = ChatClient.getInstance();
		handle(chat, packet(3, 1, "online"));
		handle(chat, packet(5, 25));
		assertEquals(1, chat.status);
		assertEquals(25, chat.getMaxUsers());

		handle(chat, packet(1, "bram", "Bram", 1, "online"));
		handle(chat, packet(1, "anna", "Anna", 3, "afwezig"));
		assertEquals("anna", ((Contact) chat.contacts.elementAt(0)).getId()); // sorted
		assertEquals(3, chat.findContact("anna").getStatus());
		handle(chat, packet(1, "anna", "Anna", 0, "offline")); // offline contacts leave the list
		assertNull(chat.findContact("anna"));
		assertEquals(1, chat.contacts.size());

		// a message of text, a smiley (picture, code) and a buzz, which adds nothing to show
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(parts);
		p.writeShort(0);
		p.writeUTF("Hoi ");
		p.writeShort(1);
		p.writeUTF("/smilies/smile.png");
		p.writeUTF(":)");
		p.writeShort(2);
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(message);
		m.write(packet(6, "bram", "Bram", 3));
		parts.writeTo(message);
		handle(chat, message.toByteArray());
		Vector shown = ((ChatMessage) ((Vector) chat.messages.get("bram")).lastElement()).getParts();
		assertEquals(2, shown.size());
		assertEquals("Hoi ", shown.elementAt(0));
		assertEquals("/smilies/smile.png", ((Smiley) shown.elementAt(1)).code);

		handle(chat, packet(42, "?")); // unknown types change nothing
		assertEquals(1, chat.contacts.size());
	}

	@Test
	public void sentMessagesCountTheBytesAfterTheirLength() throws Exception {
		DataInputStream message = read(new NamePairMessage("anna", "café :)").toBytes());
		assertEquals(6, message.readInt());
		assertEquals("anna", message.readUTF());
		assertEquals("café :)", message.readUTF());
		DataInputStream picture = read(new StringPacket("bram").toBytes());
		assertEquals(7, picture.readInt());
		assertEquals("bram", picture.readUTF());
		DataInputStream hello = read(new HelloPacket().toBytes());
		assertEquals(10, hello.readInt());
	}

	/** The stream after the length, which must count the bytes that follow it. */
	private static DataInputStream read(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals(bytes.length - 4, in.readInt());
		return in;
	}

	private static void handle(ChatClient chat, byte[] body) {
		new ChatMessageHandler(chat, body).execute();
	}

	/** A packet body as the server writes it: int type, then each field as int or UTF. */
	private static byte[] packet(int type, Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(type);
		for (Object f : fields) {
			if (f instanceof Integer) {
				out.writeInt((Integer) f);
			} else {
				out.writeUTF((String) f);
			}
		}
		return bytes.toByteArray();
	}
}
