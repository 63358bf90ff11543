package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.jallador.m2active.M2Active;

/**
 * Runs the program as the README's start does, for tests: the gateway stand-in on a free port of
 * this machine and M2Active in MicroEmulator's headless device, with app.jad's properties and its
 * Multiplexer pointed at that port.
 */
final class AppRunner {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * A port of 0 means not started. start() runs its setup only while port is 0.
	 */
	static int port;
	static File data;
	/** A descriptor property start() leaves out of app.jad's copy, or null. */
	static String leaveOut;
	/** A service that start() has the gateway refuse, as a gateway that does not offer it, or null. */
	static String refused;

	/** Starts the gateway and the MIDlet once per test JVM, waits for its splash to move on to the boot scene and returns the MIDlet. */
	static synchronized M2Active start() throws Exception {
		if (port == 0) {
			// The probe socket is closed again so the gateway can bind the same port.
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
			// The gateway stores posted data here, and tests read its files from this directory.
			data = Files.createTempDirectory("gateway-data").toFile();
			Thread server = new Thread(() -> {
				try {
					gateway.Gateway.main(new String[] { "--port", "" + port, "--content", "stubs/content", "--data",
							data.getPath() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// Daemon, so the gateway thread does not keep the test JVM alive.
			server.setDaemon(true);
			server.start();
			// Waits up to 100 × 50 ms = 5 s for the port to accept, and goes on even if it never
			// does.
			for (int i = 0; i < 100 && !accepts(); i++) {
				Thread.sleep(50);
			}
			// Refused before the MIDlet starts, so its first request already meets the refusal.
			if (refused != null) {
				refuse(refused);
			}
			File jad = File.createTempFile("app", ".jad");
			try (FileWriter out = new FileWriter(jad)) {
				for (String line : Files.readAllLines(new File("app.jad").toPath(), StandardCharsets.UTF_8)) {
					// Only the Multiplexer line is rewritten. Every other line is copied, except
					// the one left out.
					if (leaveOut == null || !line.startsWith(leaveOut + ":"))
						out.write((line.startsWith("Multiplexer:") ? "Multiplexer: localhost:" + port : line) + "\n");
				}
			}
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--impl", "device.PhoneFiles", "--impl", "device.NearbyDevices", "--impl", "device.EventThreadPaints", "--propertiesjad", jad.getPath(),
					"com.jallador.m2active.M2Active" });
			// Without the left-out property or the refused service, the boot scene may never come,
			// so there is no wait.
			if (leaveOut == null && refused == null) {
				waitForScene(MixScene.class, "boot.xml");
			}
		}
		return M2Active.getInstance();
	}

	/** Starts the program if it is not running and opens the boot scene, whatever the screen shows. */
	static void startAtTheBootScene() throws Exception {
		open("boot.xml");
	}

	/** Has the gateway refuse to open the service of this name from now on; returns the service, to register again. */
	static gateway.Service refuse(String name) throws ReflectiveOperationException {
		// The gateway's services sit in a private static map. remove returns null if no service
		// has that name.
		java.lang.reflect.Field services = gateway.Gateway.class.getDeclaredField("SERVICES");
		services.setAccessible(true);
		return (gateway.Service) ((java.util.Map<?, ?>) services.get(null)).remove(name);
	}

	private static boolean accepts() {
		// Any failure to connect means the gateway is not listening yet.
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Waits up to ten seconds for the MIDlet to show the screen of a scene of the type whose url ends
	 * as given, and to have done showing it (its commands reach it then).
	 */
	static Scene waitForScene(Class<?> type, String urlEnd) throws InterruptedException {
		// 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			Scene scene = M2Active.getCurrentScene(M2Active.getInstance());
			String url = currentUrl();
			// The scene's screen must be both on the display and the MIDlet's current displayable,
			// so it is done showing.
			if (type.isInstance(scene) && url != null && url.endsWith(urlEnd) && scene.screen == current()
					&& scene.screen == M2Active.getCurrentDisplayable(M2Active.getInstance())) {
				return scene;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + urlEnd + ", current: "
				+ M2Active.getCurrentScene(M2Active.getInstance()) + " " + currentUrl());
	}

	/** The url of the scene the MIDlet shows (its private currentUrl). */
	static String currentUrl() {
		try {
			java.lang.reflect.Field field = M2Active.class.getDeclaredField("currentUrl");
			field.setAccessible(true);
			return (String) field.get(M2Active.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Displayable current() {
		return SceneCanvas.getCurrentDisplayable(display().getDisplay());
	}

	/**
	 * Presses and releases a key on the current screen once it has been painted (a soft key's label
	 * is laid out then), as the device's keypad does, and waits until the event thread has taken both.
	 */
	static void key(int keyCode) throws Exception {
		// A BaseScreen sets menuBarY on its first paint. Any other screen passes at once.
		waitFor(() -> !(current() instanceof BaseScreen) || ((BaseScreen) current()).menuBarY != 0, "the screen painted");
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		// This empty task is queued behind both key events, so once it has run they have been
		// handled.
		onEventThread(() -> {
		});
	}

	/** Runs the code on the device's event thread, where keys and commands are handled, and waits until it has run. */
	static void onEventThread(Runnable code) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(code, null);
		display().getDisplay().callSerially(task);
		// A task still running after 10 s throws TimeoutException. An exception from the code
		// comes as ExecutionException.
		task.get(10, TimeUnit.SECONDS);
	}

	/** Waits up to ten seconds for the current screen's text items (an alert's message ...) to hold part. */
	static String waitForText(String part) throws InterruptedException {
		String text = "";
		for (int i = 0; i < 200 && !text.contains(part); i++) {
			Thread.sleep(50);
			StringBuffer s = new StringBuffer();
			Displayable screen = current();
			FormItem[] items = screen instanceof BaseScreen ? ((BaseScreen) screen).items.getItems() : new FormItem[0];
			for (int j = 0; j < items.length; j++) {
				s.append(items[j] instanceof StringItem ? ((StringItem) items[j]).getText() + "\n" : "");
			}
			text = s.toString();
		}
		if (!text.contains(part)) {
			throw new AssertionError("no \"" + part + "\" on " + current() + ": " + text);
		}
		return text;
	}

	/** Moves the focus of the current mixscene to the item showing this text and presses FIRE. */
	static void select(String text) throws Exception {
		MixScene scene = (MixScene) M2Active.getCurrentScene(M2Active.getInstance());
		for (int i = 0; i < scene.items.size(); i++) {
			// The scene's items are Choice wrappers, and owner is the form item shown.
			FormItem item = ((Choice) scene.items.elementAt(i)).owner;
			if (item instanceof StringItem && text.equals(((StringItem) item).getText())) {
				// The focus is set on the event thread, where the key is handled too.
				onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(item));
				key(FIRE);
				return;
			}
		}
		throw new AssertionError("no item " + text + " on " + currentUrl());
	}

	/** The screen the device shows: a system screen (TextBox ...) or the program's canvas. */
	static Displayable shown() {
		return display().getCurrent();
	}

	/** Fires the command with the given label of the current lcdui screen, as its soft key does. */
	static void command(String label) throws Exception {
		// getCommands is not public in the emulator's Displayable, so it is called by reflection.
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (java.util.Vector<?>) commands.invoke(shown())) {
			if (((javax.microedition.lcdui.Command) c).getLabel().equals(label)) {
				// The screen is taken before the call, so the command goes to the screen it was
				// found on.
				Displayable shown = shown();
				onEventThread(() -> display().commandAction((javax.microedition.lcdui.Command) c, shown));
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + shown());
	}

	/** Starts the program if need be, loads the page as a link does and waits until its new scene is shown (the one before may have the same url). */
	@SuppressWarnings("unchecked")
	static <T extends Scene> T open(String url) throws Exception {
		start();
		// Kept so that reloading the url already shown still waits for a new scene.
		Scene before = M2Active.getCurrentScene(M2Active.getInstance());
		onEventThread(() -> M2Active.getInstance().loadPage(url));
		waitFor(() -> M2Active.getCurrentScene(M2Active.getInstance()) != before, "a new scene for " + url);
		// Unchecked cast: a wrong T fails with ClassCastException at the caller.
		return (T) waitForScene(Scene.class, url);
	}

	/** Runs the scene's command with this label, as its menu does. */
	static void sceneCommand(Scene scene, String label) throws Exception {
		for (int i = 0; i < scene.commands.size(); i++) {
			Object c = scene.commands.elementAt(i);
			if (c instanceof ExtendedCommand && ((ExtendedCommand) c).getLabel().equals(label)) {
				onEventThread(() -> scene.commandAction((ExtendedCommand) c, scene.screen));
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + currentUrl());
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits up to ten seconds for the condition to hold. */
	static void waitFor(Condition condition, String what) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** The texts of the text items on the current screen (a scene's form, an alert), each followed by '|'. */
	static String texts() {
		// Throws ClassCastException if the current screen is not a BaseScreen.
		BannerView items = ((BaseScreen) current()).items;
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < items.getItemCount(); i++) {
			if (items.getItem(i) instanceof StringItem) {
				texts.append(((StringItem) items.getItem(i)).getText()).append('|');
			}
		}
		return texts.toString();
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(M2Active.getInstance()).getDisplayAccess();
	}
}
