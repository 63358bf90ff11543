package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	static int port;
	static File data;

	/** Starts the gateway and the MIDlet once per test JVM and returns the MIDlet. */
	static synchronized M2Active start() throws Exception {
		if (port == 0) {
			try (ServerSocket probe = new ServerSocket(0)) {
				port = probe.getLocalPort();
			}
			data = Files.createTempDirectory("gateway-data").toFile();
			Thread server = new Thread(() -> {
				try {
					gateway.Gateway.main(new String[] { "--port", "" + port, "--content", "stubs/content", "--data",
							data.getPath() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			server.setDaemon(true);
			server.start();
			for (int i = 0; i < 100 && !accepts(); i++) {
				Thread.sleep(50);
			}
			File jad = File.createTempFile("app", ".jad");
			try (FileWriter out = new FileWriter(jad)) {
				for (String line : Files.readAllLines(new File("app.jad").toPath(), StandardCharsets.UTF_8)) {
					out.write((line.startsWith("Multiplexer:") ? "Multiplexer: localhost:" + port : line) + "\n");
				}
			}
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(),
					"com.jallador.m2active.M2Active" });
		}
		return M2Active.getInstance();
	}

	private static boolean accepts() {
		try (Socket s = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Waits up to ten seconds for the MIDlet to show a scene of the type whose url ends as given. */
	static Scene waitForScene(Class<?> type, String urlEnd) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Scene scene = M2Active.getCurrentScene(M2Active.getInstance());
			String url = currentUrl();
			if (type.isInstance(scene) && url != null && url.endsWith(urlEnd)) {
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

	/** Presses and releases a key on the current screen, as the device's keypad does. */
	static void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		Thread.sleep(100);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(M2Active.getInstance()).getDisplayAccess();
	}
}
