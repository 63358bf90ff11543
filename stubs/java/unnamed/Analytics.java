// Stand-in for the analytics/tracking service, which is not rebuilt: nothing in the program
// tells where or how events were sent. Each tracked event is recorded here in memory (name and
// parameters, in order) where a test can read it, and logged through Logger.
package unnamed;

import java.util.Vector;

public class Analytics {
	/** One tracked event: its name and its parameters (null when it has none). */
	public static class Recorded {
		public final String name;
		public final Params params;

		Recorded(String name, Params params) {
			this.name = name;
			this.params = params;
		}
	}

	/** Every event tracked so far, oldest first, as Recorded. */
	public static final Vector events = new Vector();

	private static Analytics instance;

	public static synchronized Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void track(String name) {
		track(name, null);
	}

	public void track(String name, Params params) {
		events.addElement(new Recorded(name, params));
		Logger.log("info", "com.jallador.m2active.Analytics", 0, "track " + name, params != null ? " " + params : "");
	}
}
