package unnamed;

import com.jallador.m2active.M2Active;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * One line in the chat flow: an author and a list of parts
 * (text strings and smileys).
 */
public class ChatMessage {
	Contact author;
	Vector parts;

	public ChatMessage(Contact author, Vector parts) {
		this.author = author;
		this.parts = parts;
	}

	public Contact getAuthor() {
		return author;
	}

	public Vector getParts() {
		return parts;
	}

	/**
	 * Reads a count followed by that many tagged parts. Tag 0 is text. Tag 1 is a url/smile pair
	 * stored as a Smiley whose code is the picture url, the key ChatClient shows it under. Tag 2
	 * vibrates and adds nothing, so the result can be shorter than partCount. Other tags read only
	 * the tag itself.
	 */
	public static Vector readParts(DataInputStream in) throws IOException {
		Vector parts = new Vector();
		int partCount = in.readInt();
		for (int i = 0; i < partCount; i++) {
			switch (in.readShort()) {
			case 0:
				parts.addElement(in.readUTF());
				break;
			case 1:
				String url = in.readUTF();
				String smile = in.readUTF();
				parts.addElement(new Smiley(url, smile));
				break;
			case 2:
				try {
					// Vibrates for 3000 ms. A failure is logged and parsing goes on.
					Display.getDisplay(M2Active.getInstance())
							.vibrate(3000);
				} catch (Exception e) {
					Logger.log("error", "com.jallador.m2active.ChatMessage", 57, "Error buzzing :( " + e);
				}
				break;
			}
		}
		return parts;
	}
}
