package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import com.jallador.m2active.M2Active;

/**
 * What goes along with every request and what the program reports by itself: the user key the
 * gateway assigns and its session cookie, the settings that decide on the cell headers and GPS,
 * the analytics events, the log that an error entry uploads, and the device's backlight and vibration.
 */
public class SessionTest {

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("com.nokia.mid.countrycode", "204");
		System.setProperty("com.nokia.mid.networkid", "08");
		System.setProperty("com.nokia.mid.cellid", "4711");
		System.setProperty("location.position", "52.37,4.89");
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void theAssignedUserKeyAndTheCookieGoBackWithEveryRequest() throws Exception {
		Properties post = sendSettings();
		String key = AppConfig.getInstance().authKey;
		assertTrue(key, key.startsWith("GW"));
		assertEquals(key, post.getProperty("header.x-m2active-userkey"));
		assertEquals("gwsession=" + post.getProperty("session"), post.getProperty("header.cookie"));
		assertEquals("MIDP-2.0", post.getProperty("header.x-m2active-user-agent")); // from the descriptor
		assertEquals("" + AppRunner.current().getWidth(), post.getProperty("header.x-m2active-screen-width"));
		AppRunner.open("http://gateway/cookie.xml"); // sets a second cookie
		assertEquals("gwsession=" + post.getProperty("session") + "; lang=nl", sendSettings().getProperty("header.cookie"));

		// the next start reads the key kept in RMS
		assertEquals(key, new SettingsStore("assigneduserkey").get("0"));
		AppConfig.getInstance().load(M2Active.getInstance());
		assertEquals(key, AppConfig.getInstance().authKey);
	}

	@Test
	public void settingsDecideOnTheCellHeadersAndGps() throws Exception {
		assertEquals("true", new SettingsStore("allowgps").get("2")); // defaults of the first start
		assertEquals("true", new SettingsStore("allowcellid").get("0"));
		assertFalse(LocationService.getInstance().isEnabled());
		assertEquals("4711", sendSettings().getProperty("header.x-m2active-cellid"));

		MixScene settings = AppRunner.open("http://gateway/settings.xml");
		choose(settings, "allowcellid", '3'); // Nooit
		choose(settings, "usegpsbydefault", '1'); // Aan
		AppRunner.open("http://gateway/boot.xml");
		// the settings page is stopped and disposed, which keeps its choices, after the switch
		AppRunner.waitFor(() -> "true".equals(new SettingsStore("allowcellid").get("2")), "the choices kept");
		assertEquals("false", new SettingsStore("allowcellid").get("0"));
		assertTrue(LocationService.getInstance().isEnabled());
		Properties post = sendSettings();
		assertNull(post.getProperty("header.x-m2active-cellid"));
		assertEquals("3", post.getProperty("field.settings-allowcellid")); // the third option, Nooit
	}

	@Test
	public void analyticsRecordsSessionStartAndTheScenesMis() throws Exception {
		Analytics.Recorded first = (Analytics.Recorded) Analytics.events.firstElement();
		assertEquals("sessionstart", first.name);
		assertEquals("version=1.0.0", first.params.toString());
		sendSettings();
		assertTrue(count("settingsopened") > 0); // <mislognow/> of an item
		assertTrue(count("savesettings") > 0); // <mis> of the command
	}

	@Test
	public void anErrorEntryUploadsTheLastEntriesToLogUrl() throws Exception {
		assertEquals(0, logs().length); // a clean start logs no error
		AppRunner.open("http://gateway/settings.xml");
		AppRunner.select("A page that fails: the log goes up");
		AppRunner.waitForText("Probleem met de server");
		AppRunner.waitFor(() -> logs().length > 0, "the uploaded log");
		String log = new String(Files.readAllBytes(logs()[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("\nLast entries:\n"));
		assertTrue(log, log.contains("track sessionstart"));
		assertTrue(log, log.contains("[error]") && log.contains("HTTP-error 404/url: http://gateway/missing.xml"));
		int opened = count("settingsopened");
		reloadWithOk();
		assertTrue(count("settingsopened") > opened);

		String logUrl = AppConfig.getInstance().logUrl;
		AppConfig.getInstance().logUrl = "http://gateway/server-error.xml"; // a LogUrl that answers 500
		try {
			AppRunner.open("http://gateway/settings.xml");
			AppRunner.select("A page that fails: the log goes up");
			AppRunner.waitForText("Probleem met de server");
			AppRunner.waitFor(() -> postsTo("/server-error.xml") > 0, "the upload");
			Thread.sleep(1000); // an upload that logged its own failure would have started the next by now
			assertEquals(1, postsTo("/server-error.xml"));
		} finally {
			AppConfig.getInstance().logUrl = logUrl;
			reloadWithOk();
		}
	}

	@Test
	public void theBacklightStaysOnAMoveToPoiVibratesAndTheBackKeyGoesBack() throws Exception {
		java.lang.reflect.Field lights = com.nokia.mid.ui.DeviceControl.class.getDeclaredField("lights");
		lights.setAccessible(true);
		assertEquals(100, lights.getInt(null)); // BacklightTask, every 5 s from the start

		final Vector vibrations = new Vector();
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrations.addElement(args[0]);
					}
					return method.invoke(device, args);
				}));
		AppRunner.open("http://gateway/settings.xml");
		AppRunner.select("A map point that buzzes");
		AppRunner.waitForScene(MapHandler.class, "moveto.xml");
		AppRunner.waitFor(() -> !vibrations.isEmpty(), "the buzz");
		assertEquals("[3000]", vibrations.toString());
		AppRunner.open("http://gateway/settings.xml");
		AppRunner.open("http://gateway/boot.xml");
		AppRunner.key(-11); // the back key of some phones
		AppRunner.waitForScene(MixScene.class, "settings.xml");
	}

	/** Sends the settings page's form through its "Send" command and returns what the gateway kept. */
	private static Properties sendSettings() throws Exception {
		MixScene scene = AppRunner.open("http://gateway/settings.xml");
		int before = posts().length;
		AppRunner.sceneCommand(scene, "Send");
		AppRunner.waitForScene(MixScene.class, "post/settings");
		File[] posts = posts();
		assertEquals(before + 1, posts.length);
		Properties post = new Properties();
		try (FileInputStream in = new FileInputStream(posts[posts.length - 1])) {
			post.load(in);
		}
		return post;
	}

	/** Presses OK on the error alert, which reloads the page under it, and waits until the new page is installed. */
	private static void reloadWithOk() throws Exception {
		Scene shown = M2Active.getCurrentScene(M2Active.getInstance());
		AppRunner.key(AppRunner.LEFT_SOFT);
		AppRunner.waitFor(() -> M2Active.getCurrentScene(M2Active.getInstance()) != shown, "the page reloaded");
	}

	/** Focuses the choice item of this name and presses the number key of an option. */
	private static void choose(MixScene scene, String name, char key) throws Exception {
		for (int i = 0; i < scene.items.size(); i++) {
			FormItem item = ((Choice) scene.items.elementAt(i)).owner;
			if (item instanceof PersistentChoiceItem && ((PersistentChoiceItem) item).getName().equals(name)) {
				AppRunner.onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(item));
				AppRunner.key(key);
			}
		}
	}

	private static int count(String name) {
		int n = 0;
		for (int i = 0; i < Analytics.events.size(); i++) {
			n += ((Analytics.Recorded) Analytics.events.elementAt(i)).name.equals(name) ? 1 : 0;
		}
		return n;
	}

	private static File[] posts() {
		File[] f = AppRunner.data.listFiles((dir, name) -> name.startsWith("post-") && name.endsWith(".properties"));
		java.util.Arrays.sort(f);
		return f;
	}

	private static int postsTo(String path) throws Exception {
		int n = 0;
		for (File post : posts()) {
			n += new String(Files.readAllBytes(post.toPath()), "UTF-8").contains("\npath=" + path + "\n") ? 1 : 0;
		}
		return n;
	}

	private static File[] logs() {
		return AppRunner.data.listFiles((dir, name) -> name.startsWith("log-"));
	}
}
