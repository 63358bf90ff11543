package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The chat: the chat scene logs the program in to the gateway's chat service; it chats with a
 * second user whom the test connects to the same gateway, sees contacts come and go, falls back to
 * a page for a contact who is not online, logs out, and notices when the gateway ends its session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

	/**
	 * Method names fix the order a to d: c ends the session, and d first opens chat.xml to log in
	 * again.
	 */
	@Test
	public void a_twoUsersChatThroughTheGateway() throws Exception {
		ChatClient chat = openChatScene();
		try (Peer anna = new Peer("anna-key")) {
			// A type 1 packet's first field is the program's own user id, which later packets are
			// checked against.
			String me = anna.await(1).readUTF();
			waitFor(() -> chat.findContact("anna") != null);
			AppRunner.key(AppRunner.LEFT_SOFT); // Kwekker: the contact list
			AppRunner.key(AppRunner.FIRE); // the chat with Anna
			for (char c : "hoi".toCharArray()) {
				AppRunner.key(c);
			}
			AppRunner.key(AppRunner.FIRE);
			// A type 6 message reads sender, receiver, an int 1, a short 0, then the text.
			DataInputStream message = anna.await(6);
			assertEquals(me, message.readUTF());
			message.readUTF();
			assertEquals(1, message.readInt());
			assertEquals(0, message.readShort());
			assertEquals("hoi", message.readUTF());

			anna.send(6, me, "dag :)");
			waitFor(() -> chatFlow(chat).contains("Anna : dag "));
			waitFor(() -> chat.getImage("anna") != null); // the picture the gateway named for Anna
			AppRunner.key(AppRunner.RIGHT_SOFT); // back to the contact list
			// In these tests state 2 is an open chat, 1 the contact list and 0 neither.
			waitFor(() -> chat.state == 1);
			AppRunner.key(AppRunner.RIGHT_SOFT); // closes it
			assertEquals(0, chat.state);
		}
	}

	@Test
	public void b_fallbackLongMessagesLogoutAndContactsGoingOffline() throws Exception {
		ChatClient chat = openChatScene();
		AppRunner.select("Chat with Bram"); // Bram is not online: his fallback page
		AppRunner.waitForScene(MixScene.class, "chat-offline.xml");
		AppRunner.key(AppRunner.RIGHT_SOFT);
		AppRunner.waitForScene(MixScene.class, "chat.xml");

		try (Peer anna = new Peer("anna-key")) {
			String me = anna.await(1).readUTF();
			StringBuffer longText = new StringBuffer();
			// "lang bericht " is 13 characters, so 231 appends give 3003.
			while (longText.length() < 3000) {
				longText.append("lang bericht ");
			}
			anna.send(6, me, longText.toString()); // reaches the program in several frames
			// The whole text as the first part of Anna's last message: the frames were joined into
			// one message.
			waitFor(() -> longText.toString().equals(
					((ChatMessage) ((Vector) chat.messages.get("anna")).lastElement()).getParts().elementAt(0)));

			AppRunner.select("Chat with Anna"); // Anna is online: her chat opens
			waitFor(() -> chat.state == 2 && chat.currentContact.getId().equals("anna"));
			AppRunner.key(AppRunner.RIGHT_SOFT);
			waitFor(() -> chat.state == 1);
			AppRunner.key(AppRunner.RIGHT_SOFT);

			AppRunner.select("Log out of the chat");
			AppRunner.waitForScene(MixScene.class, "chat-logout.xml");
			// Logging out sends a type 1 packet with 0; logging back in sends one with 1.
			DataInputStream offline = anna.await(1);
			assertEquals(me, offline.readUTF());
			offline.readUTF();
			assertEquals(0, offline.readInt());
			AppRunner.key(AppRunner.RIGHT_SOFT); // back on the chat scene: logged in again
			AppRunner.waitForScene(MixScene.class, "chat.xml");
			DataInputStream online = anna.await(1);
			assertEquals(me, online.readUTF());
			online.readUTF();
			assertEquals(1, online.readInt());
			waitFor(() -> chat.findContact("anna") != null);
		}
		// Closing Anna's socket at the end of the try takes her off the contact list.
		waitFor(() -> chat.findContact("anna") == null); // Anna went offline
	}

	@Test
	public void c_theGatewayEndingTheSessionIsNoticed() throws Exception {
		ChatClient chat = openChatScene();
		try (Peer carla = new Peer("carla-key")) {
			waitFor(() -> chat.findContact("carla") != null);
			// the same user logging in elsewhere ends this session
			try (Peer same = new Peer(AppConfig.getInstance().authKey)) {
				// Status 0 is the lost session, 1 logged in.
				waitFor(() -> chat.status == 0);
				assertTrue(noticed(chat, "Verbinding met de chatserver verbroken"));
				assertNull(chat.findContact("carla"));
			}
		}
	}

	@Test
	public void d_aSessionBackWithFewerContactsOpensTheChatOfOneOfThem() throws Exception {
		AppRunner.open("chat.xml"); // logs in again
		ChatClient chat = openChatScene();
		try (Peer anna = new Peer("anna-key")) {
			try (Peer carla = new Peer("carla-key")) {
				waitFor(() -> chat.findContact("anna") != null && chat.findContact("carla") != null);
				AppRunner.key(AppRunner.LEFT_SOFT); // Kwekker: the contact list
				// The focus rests on Carla when the session ends; after the new login only Anna is
				// left, and FIRE must open her chat.
				AppRunner.key(AppRunner.DOWN); // Carla, the second
				try (Peer same = new Peer(AppConfig.getInstance().authKey)) {
					waitFor(() -> chat.status == 0); // the session ends
				}
			}
			AppRunner.open("chat.xml"); // back, with Anna alone online
			waitFor(() -> chat.status == 1 && chat.findContact("anna") != null);
			assertEquals(1, chat.state);
			AppRunner.key(AppRunner.FIRE);
			waitFor(() -> chat.state == 2 && chat.currentContact == chat.findContact("anna"));
		}
	}

	/** Shows the chat scene from the boot scene and waits until the chat service logged it in. */
	private static ChatClient openChatScene() throws Exception {
		AppRunner.start();
		// A previous test may have left chat.xml showing; the way in from the boot scene is then
		// skipped.
		if (!"chat.xml".equals(AppRunner.currentUrl())) {
			Scene boot = AppRunner.waitForScene(MixScene.class, "boot.xml");
			// Waits until the boot screen is shown, so the selection goes to it and not to the
			// screen before.
			waitFor(() -> AppRunner.current() == boot.screen);
			AppRunner.select("Chat with your contacts");
			AppRunner.waitForScene(MixScene.class, "chat.xml");
		}
		// ChatClient may not exist yet; login is done once its status is 1.
		waitFor(() -> ChatClient.isCreated() && ChatClient.getInstance().status == 1);
		return ChatClient.getInstance();
	}

	/** Whether the notice is shown or waits in the queue of the chat's tooltip overlay. */
	private static boolean noticed(ChatClient chat, String text) {
		// Checks the waiting notices under the queue's lock, then the one shown.
		synchronized (chat.notices.pendingQueue) {
			for (int i = 0; i < chat.notices.pendingQueue.size(); i++) {
				if (text.equals(((Tooltip) chat.notices.pendingQueue.elementAt(i)).getName())) {
					return true;
				}
			}
		}
		return text.equals(chat.notices.currentText);
	}

	private static String chatFlow(ChatClient chat) {
		try {
			// chatList is private, so it is read through reflection.
			java.lang.reflect.Field field = ChatClient.class.getDeclaredField("chatList");
			field.setAccessible(true);
			return field.get(chat).toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 times 50 ms, ten seconds; the final assert checks once more, so a condition
		// met on the last try still passes.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * A second user of the chat: a socket client of the test that opens the gateway's chat service
	 * as the program does (hello, open, then its user key) and reads the packets it is sent.
	 */
	static final class Peer implements Closeable {
		private final Socket socket;
		private final DataOutputStream out;
		private final BlockingQueue<byte[]> packets = new LinkedBlockingQueue<byte[]>();
		private int id;

		Peer(String key) throws IOException {
			socket = new Socket("localhost", AppRunner.port);
			out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream frames = new DataInputStream(socket.getInputStream());
			// Connection 0 carries the control frames; this one is the hello.
			frame(0, new byte[] { 3 });
			ByteArrayOutputStream open = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(open);
			// The open request: a 0, then "Test" and "chat", each after a short length (writeBytes
			// writes one byte per char).
			o.write(0);
			o.writeShort(4);
			o.writeBytes("Test");
			o.writeShort(4);
			o.writeBytes("chat");
			frame(0, open.toByteArray());
			// Skips control frames until a reply that starts with 0, whose next four bytes give
			// this peer's connection id.
			while (id == 0) {
				byte[] control = new byte[frames.readInt()];
				frames.readInt();
				frames.readFully(control);
				if (control[0] == 0) {
					id = new DataInputStream(new ByteArrayInputStream(control, 1, 4)).readInt();
				}
			}
			// A stream over this connection's payloads only; a chat packet may run across frames.
			final DataInputStream chat = new DataInputStream(new InputStream() {
				byte[] frame = new byte[0];
				int pos;

				public int read() throws IOException {
					// Loops because a frame of another connection, or an empty one, leaves nothing
					// to read.
					while (pos == frame.length) {
						frame = new byte[frames.readInt()];
						int connection = frames.readInt();
						frames.readFully(frame);
						pos = 0;
						if (connection != id) {
							frame = new byte[0];
						}
					}
					// & 0xff keeps bytes of 128 and above from turning negative, where -1 would
					// read as end of stream.
					return frame[pos++] & 0xff;
				}
			});
			// Collects whole packets so await can poll with a timeout; the thread stops on the
			// IOException when the socket closes.
			Thread reader = new Thread(() -> {
				try {
					while (true) {
						byte[] packet = new byte[chat.readInt()];
						chat.readFully(packet);
						packets.add(packet);
					}
				} catch (IOException e) {
					// closed
				}
			});
			// A daemon thread, so a reader blocked on the socket never keeps the JVM alive.
			reader.setDaemon(true);
			reader.start();
			ByteArrayOutputStream utf = new ByteArrayOutputStream();
			new DataOutputStream(utf).writeUTF(key);
			// The user key goes as UTF on the connection the gateway opened.
			frame(id, utf.toByteArray());
		}

		/** Waits for the next packet of this type; the stream stands after its type. */
		DataInputStream await(int type) throws Exception {
			// Ten seconds in all; packets of other types are dropped and will not be returned
			// later.
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				byte[] packet = packets.poll(100, TimeUnit.MILLISECONDS);
				if (packet != null) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
					if (in.readInt() == type) {
						return in;
					}
				}
			}
			throw new AssertionError("no packet of type " + type);
		}

		/** Sends a message as the program's clients write them: int length, int type, UTF fields. */
		void send(int type, String... fields) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(body);
			b.writeInt(type);
			for (String f : fields) {
				b.writeUTF(f);
			}
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			// The length prefix counts the type and the fields, not itself.
			new DataOutputStream(packet).writeInt(body.size());
			body.writeTo(packet);
			frame(id, packet.toByteArray());
		}

		/**
		 * Synchronized so frames written from two threads never interleave.
		 */
		private synchronized void frame(int connection, byte[] payload) throws IOException {
			// The length written covers the connection int as well as the payload.
			out.writeInt(payload.length + 4);
			out.writeInt(connection);
			out.write(payload);
			out.flush();
		}

		public void close() throws IOException {
			socket.close();
		}
	}
}
