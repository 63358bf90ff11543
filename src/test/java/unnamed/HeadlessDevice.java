package unnamed;

/**
 * Starts MicroEmulator's headless device once per test JVM, so that tests can use lcdui.
 */
final class HeadlessDevice {

	private static boolean started;

	static synchronized void start() {
		// Synchronized with the flag, so the device starts only once per JVM, even when test
		// classes call this concurrently.
		if (!started) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader" });
			started = true;
		}
	}
}
