package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.ui.Message;

/**
 * Web pages and phone numbers go to MIDlet.platformRequest, from a command or a timed page; the
 * MIDlet closes when the platform takes over, else the next page loads. MicroEmulator's own
 * handling stands in for the browser and the dialler: it tells what the MIDlet asked for and
 * answers false. The last test closes the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpenExternalTest {

	/**
	 * A synchronized Vector, since the listener adds messages while the tests read them.
	 */
	static final Vector<String> asked = new Vector<String>();
	static boolean destroyed;

	@BeforeClass
	public static void start() throws Exception {
		// Added before start, so messages from the first requests are caught too.
		Message.addListener((level, title, text, e) -> asked.add(text));
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void aPlatformThatFailsGivesTheAlert() throws Exception {
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		// A null answer makes platformRequest throw, so the program shows its alert.
		platform(host, null);
		try {
			AppRunner.sceneCommand(AppRunner.open("open.xml"), "Website");
			AppRunner.waitForText("Deze content wordt niet ondersteund door jouw mobiel.");
			AppRunner.key(AppRunner.LEFT_SOFT); // OK
			AppRunner.waitForScene(MixScene.class, "notopened.xml");
		} finally {
			// The real host is restored, so later tests get MicroEmulator's own handling.
			MIDletBridge.setMicroEmulator(host);
		}
	}

	@Test
	public void commandAndTimedPageGoToThePlatform() throws Exception {
		AppRunner.sceneCommand(AppRunner.open("open.xml"), "Bellen");
		AppRunner.waitForScene(MixScene.class, "notopened.xml");
		// The host answered false, so the next page loaded and the request was noted.
		waitForAsked("tel:0612345678");

		AppRunner.open("opentimed.xml");
		AppRunner.waitForScene(MixScene.class, "notopened.xml");
		waitForAsked("http://www.example.org/");
	}

	@Test
	public void theMidletClosesWhenThePlatformTakesOver() throws Exception {
		MixScene scene = AppRunner.open("open.xml");
		// An answer of true means the platform takes over, so the MIDlet should close.
		platform(MIDletBridge.getMicroEmulator(), Boolean.TRUE);
		AppRunner.sceneCommand(scene, "Bellen");
		AppRunner.waitFor(() -> destroyed, "the MIDlet closed");
		// The url has not moved on from open.xml: closing replaced loading the next page.
		assertEquals("open.xml", AppRunner.currentUrl().substring(AppRunner.currentUrl().lastIndexOf('/') + 1));
	}

	/** The host answers platform requests as given (null: it fails); a MIDlet that closes is noted. */
	private static void platform(MicroEmulator host, Boolean answer) {
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest")) {
						if (answer == null) {
							throw new SecurityException("no handler for " + args[0]);
						}
						return answer;
					} else if (method.getName().equals("notifyDestroyed")
							|| method.getName().equals("destroyMIDletContext")) {
						// Closing is only noted and never passed to the host.
						destroyed = true;
						return null;
					}
					try {
						return method.invoke(host, args);
					} catch (InvocationTargetException e) {
						// The cause is rethrown so the caller sees the host's own exception, not
						// one from reflection.
						throw e.getCause();
					}
				}));
	}

	private static void waitForAsked(String url) throws Exception {
		// The wording of MicroEmulator's message for a platform request.
		String text = "MIDlet requests that the device handle the following URL: " + url;
		AppRunner.waitFor(() -> asked.contains(text), text + " in " + asked);
	}
}
