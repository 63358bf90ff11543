/*
 * Queued task that loads a URL as a scene through the client's navigator. It first cancels any
 * load already running (state 9) and stops the current scene. For uncached loads it refreshes a
 * BaseScreen on display, and it suppresses history unless the load is a plain URL. It then sets
 * state 9 and asks the navigator to load; a cached load that returns no scene shows a cancellable
 * loading screen. An AppException becomes a fatal-error screen.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Hashtable;

public class LoadTask extends Task {
	private final M2Active client;
	private String url;
	private String content;
	private Hashtable params;
	private byte method;
	private long timeout;
	private boolean cached;
	private boolean includeGPS;

	private GaugeItem gauge;

	public LoadTask(M2Active client, String url, String content, Hashtable params,
			byte method, long loadTimeout, boolean isCached, GaugeItem gaugeItem,
			boolean includeGPS) {
		this.client = client;
		this.url = url;
		this.content = content;
		this.timeout = loadTimeout;
		this.params = params;
		this.method = method;
		if(url.startsWith("prj://")) {
			// prj URLs are never cached
			this.cached = false;
		} else {
			this.cached = isCached;
		}
		this.gauge = gaugeItem;
		this.includeGPS = includeGPS;
	}

	public void execute() {
		client.historyEnabled = true;

		if (M2Active.getState(client) == 9) {
			client.navigator.cancel();
		}
		if (M2Active.getCurrentScene(client) != null) {
			M2Active.getCurrentScene(client).requestStop();
		}
	
			try {
				if (!cached  && M2Active.getCurrentDisplayable(client) != null && M2Active.getCurrentDisplayable(client) instanceof BaseScreen) {
				    CommandUtil.refreshScreen((BaseScreen) M2Active.getCurrentDisplayable(client));
				}

				// History is suppressed whenever content or params are given. Only a plain URL load
				// records history.
				if ((content == null) && (params == null)) {
					M2Active.setSuppressHistory(client, false);
				} else {
					M2Active.setSuppressHistory(client, true);
				}
	
				// State 9 is the value the next LoadTask checks in order to cancel this load.
				M2Active.setState(client, (byte) 9);
				Scene impl = client.navigator.loadScene(url, content, params, method, timeout, client, client, gauge, includeGPS);
	
				// Scene not available yet: show the loading screen
				if (cached && impl == null) {
					client.showCancellableLoading();
				}
	
			} catch (AppException e) {
				client.showFatalError("LoaderException:" + e.getMessage(), false);
			}
		
	}

}
