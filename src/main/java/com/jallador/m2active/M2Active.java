/*
 * Central MIDlet controller that loads configuration at first start, seeds the cell-id and GPS
 * permission stores, and then requests the splash page. Page loads, installs, upgrades, quitting
 * and browser hand-offs are queued on a TaskQueue rather than run inline. Scene readiness comes
 * back through onSceneReady and sceneReady, and a scene is installed with setScene and shown with
 * showScene. A byte state field records which dialog, alert or load is active, and commandAction
 * decides what each soft key means from that state. Alerts are shown one at a time, with extras
 * held in a FIFO, and the task queue is paused while an alert is up. Static accessors taking the
 * instance let other classes read and change private fields such as state, history and
 * pendingScene.
 */
package com.jallador.m2active;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.Alert;
import unnamed.AppConfig;
import unnamed.AppContext;
import unnamed.AppQuitTask;
import unnamed.BacklightTask;
import unnamed.BaseForm;
import unnamed.BaseScreen;
import unnamed.CacheManager;
import unnamed.ChatClient;
import unnamed.Cleaner;
import unnamed.ErrorTask;
import unnamed.FormScreen;
import unnamed.GaugeItem;
import unnamed.HttpConnectionManager;
import unnamed.HttpResponse2;
import unnamed.InstallTask;
import unnamed.ProjectScene;
import unnamed.LoadException;
import unnamed.LoadTask;
import unnamed.LoadingScreen;
import unnamed.Logger;
import unnamed.LocationService;
import unnamed.HttpListener;
import unnamed.MixScene;
import unnamed.NetworkFacade;
import unnamed.SendSmsTask;
import unnamed.Params;
import unnamed.PhotoCanvas;
import unnamed.Analytics;
import unnamed.Scene;
import unnamed.ScreenSwitchTask;
import unnamed.SceneLoader;
import unnamed.SceneDisposeTask;
import unnamed.SettingsStore;
import unnamed.StyleRegistry;
import unnamed.TaskQueue;
import unnamed.UpgradeTask;
import unnamed.UrlAction;
import unnamed.SceneCanvas;

public class M2Active extends MIDlet implements AppContext,
		HttpListener, CommandListener {

	/**
	 * Values for the state field. commandAction, onSceneReady and sceneReady branch on them, and
	 * the static setState accessor lets other classes assign any of them.
	 */
	private static final byte STATE_NEW_VER = 6;
	private static final byte STATE_UPGRADING = 7;
	private static final byte STATE_QUIT_CONFIRM = 8;
	private static final byte STATE_FILE_LOADING = 9;
	private static final byte STATE_TEXT_LOADING = 10;
	private static final byte STATE_SCENE_ERROR = 11;
	private static final byte STATE_SCENE = 12;
	private static final byte STATE_ALERT_INFO = 15;
	private static final byte STATE_ALERT_RETRY = 16;
	private static final byte STATE_ALERT_FATAL = 17;
	private static final byte STATE_NOJAVA_BROWSER = 19;

	protected Command cancelCommand;
	private Display display;
	private AppConfig config;
	/**
	 * Reused by both the new-version prompt and the exit prompt. The shared yes and no commands
	 * are told apart only by the current state.
	 */
	private BaseForm confirmDialog;
	/**
	 * Scene being built while the state is STATE_TEXT_LOADING. A cancel stops and disposes it.
	 */
	private Scene pendingScene;
	/**
	 * Non-null exactly while a loading screen is up, which is all isLoading checks. showScreen and
	 * showScene release it and clear it when anything else is displayed.
	 */
	private LoadingScreen loadingScreen;
	/**
	 * Alert currently on screen. While it is non-null, new alerts go to alertQueue instead of
	 * being displayed.
	 */
	private Alert activeAlert = null;
	private Displayable backScreen;
	public SceneLoader navigator;
	private TaskQueue taskQueue;
	private NetworkFacade downloader;
	/**
	 * The displayable last shown. startApp redisplays it on resume, and onHide, onShow and onInput
	 * act on it.
	 */
	private Displayable currentDisplayable;
	/**
	 * Screen that was visible beneath the first alert of a run. dismissAlert returns to it after
	 * the last queued alert.
	 */
	private Displayable returnDisplayable;
	private Scene currentScene;
	public boolean busy;
	public boolean ready = true;
	private static M2Active instance;
	/**
	 * setScene moves the old currentUrl into previousUrl. The back command loads previousUrl, and
	 * retry alerts fall back to these two when no explicit url is given.
	 */
	private String currentUrl;
	private String previousUrl;
	private int urlIndex;
	/**
	 * While true, cancelling the upgrade or declining the exit prompt goes back to the new-version
	 * dialog rather than to the scene.
	 */
	private boolean upgradeRequired;
	public boolean historyEnabled;
	private boolean started;
	/**
	 * Url that a retry (yes or dismiss in STATE_ALERT_RETRY) loads again.
	 */
	private String pendingUrl;
	private String externalUrl;
	private String openUrl;
	private boolean paused;
	private byte state;
	private boolean reloading = false;

	private Command yesCommand;
	private Command noCommand;
	private Command openCommand;
	private Command backCommand;
	private int counter;
	private Alert errorAlert;
	private Hashtable sceneCache = new Hashtable(16);
	/**
	 * Visited urls, capped at 20 entries by addToHistory. The string "empty" marks loads made with
	 * history off, and the BACK action skips those entries.
	 */
	private Vector history = new Vector();
	public Hashtable parameters = new Hashtable();
	/**
	 * Time the current scene was last shown. requestSceneWith passes the milliseconds elapsed
	 * since then to each LoadTask.
	 */
	private long sceneStartTime = 0;
	private boolean suppressHistory;
	/**
	 * Alerts waiting behind activeAlert, shown in arrival order by dismissAlert.
	 */
	private Vector alertQueue = new Vector();

	/**
	 * Stores itself in the static instance, so getInstance returns this MIDlet once construction
	 * finishes, and registers with the HTTP connection manager. commandAction matches commands by
	 * object identity, so these exact Command objects must be the ones added to screens.
	 */
	public M2Active() {
		config = AppConfig.getInstance();
		display = Display.getDisplay(this);
		taskQueue = new TaskQueue(this, 3);
		HttpConnectionManager.getInstance().setM2Active(this);
		cancelCommand = new Command("Annuleren", Command.CANCEL, 2);
		yesCommand = new Command("Ja", Command.OK, 1);
		noCommand = new Command("Nee", Command.CANCEL, 2);

		backCommand = new Command("Terug", Command.CANCEL, 1);

		navigator = new SceneLoader();

		started = false;

		previousUrl = null;
		counter = 0;
		currentUrl = null;
		urlIndex = 0;
		currentScene = null;
		upgradeRequired = false;

		paused = false;
		instance = this;
		busy = false;

	}

	public static M2Active getInstance() {
		return instance;
	}

	/**
	 * On the first call it loads the config, starts the backlight timer, seeds the settings stores
	 * and requests the splash page. If LoadException is thrown, started stays false, so the splash
	 * is skipped and only a fatal alert shows, but the stores are still seeded and the session is
	 * still tracked. On later calls it either resumes the scene or redisplays the last
	 * displayable.
	 */
	protected void startApp() {
		StyleRegistry.display = Display.getDisplay(this);
		if (!this.started) {
			try {
				config.load(this);
				this.started = true;
				// The backlight task runs immediately and then every 5000 ms for the life of the
				// app.
				new Timer().scheduleAtFixedRate(new BacklightTask(this), 0, 5000);
				StyleRegistry.paintEnabled = false;
				ProjectScene.register(this);
			} catch (LoadException loadException) {
				this.showFatalError(loadException.getMessage(), true);
			}
			try {
				// When the cell-id store is empty it is seeded with option "0" set true. A store
				// that already holds entries is left untouched.
				SettingsStore cellStore = new SettingsStore("allowcellid");
				Hashtable cellLocations = cellStore.getAll();
				if (cellLocations.size() < 1) {
					cellStore.putAndSave("0", "true");
					cellStore.putAndSave("1", "false");
					cellStore.putAndSave("2", "false");
				}
			} catch (RecordStoreException rse) {
			}

			// allowgps
			int allowgps;

			// -1 means no GPS option is set. The loop picks the index of the first "true" value,
			// reading keys "0", "1" and so on in order, so the keys must be consecutive. For
			// example, {0:false, 1:false, 2:true} gives 2. Any exception in this block is
			// swallowed and leaves allowgps as it was.
			allowgps = -1;
			try {
				SettingsStore gpsStore = new SettingsStore("allowgps");
				Hashtable locations = gpsStore.getAll();
				if (locations.size() >= 1) {
					for (int i = 0; i < locations.size(); i++) {
						String s = (String) locations.get("" + i);
						if (s.equals("true")) {
							allowgps = i;
							break;
						}
					}
				} else {
					gpsStore.putAndSave("0", "false");
					gpsStore.putAndSave("1", "false");
					gpsStore.putAndSave("2", "true");
					allowgps = 2;
				}
				// Only option 0 starts the location service at launch.
				if (allowgps == 0) {
					LocationService.getInstance().start();
				}
				// If no option is true, option 1 is marked true so that later launches find a
				// choice.
				if (allowgps == -1) {
					gpsStore.putAndSave("1", "true");
				}
			} catch (Exception r) {
			}
			// The splash is loaded once the defaults above are written, so its request reads them.
			if (this.started) {
				// loadPage only enqueues a LoadTask, so the splash request runs through the task
				// queue.
				loadPage(config.splashUrl);
				Thread.yield();
			}
			Params analParams = new Params();
			analParams.put("version", config.midletVersion);

			Analytics.getInstance().track("sessionstart", analParams);
		} else if (this.currentScene != null
				&& this.state == M2Active.STATE_SCENE) {
			// pauseApp toggled the scene's pause, so toggling it once more here restores it before
			// the scene is shown again.
			if (this.paused) {
				// recover from pause
				currentScene.togglePause();
				this.paused = false;
			}
			this.showScene();
		} else {
			this.showScreen(this.currentDisplayable);
		}

	}

	/**
	 * togglePause flips the scene's pause, so the paused flag is what lets startApp toggle it back
	 * exactly once on resume. The flag is set even when there is no scene.
	 */
	protected void pauseApp() {
		// only pause current scene
		if (this.currentScene != null) {
			this.currentScene.togglePause();
		}
		this.paused = true;
	}

	/**
	 * Shuts down logging, the cleaner, location, registration, the chat client if one exists, and
	 * the task queue. It then stops and disposes the current scene and finishes with
	 * notifyDestroyed.
	 */
	public void destroyApp(boolean unconditional) {
		Logger.close();
		Cleaner.shutdown();
		LocationService.getInstance().stop();
		ProjectScene.unregister(this);

		if (ChatClient.isCreated()) {
			ChatClient.getInstance().shutdown();
		}

		if (null != this.taskQueue) {
			this.taskQueue.stop();
		}

		if (this.loadingScreen != null) {
			this.loadingScreen.release();
		}

		if (this.currentScene != null) {
			this.currentScene.requestStop();
			this.currentScene.dispose();
		}

		this.notifyDestroyed();
	}

	public TaskQueue getTaskQueue() {
		return this.taskQueue;
	}

	/**
	 * Every direct display change goes through here. It keeps currentDisplayable in step with the
	 * screen and drops a stale loading screen whenever something else is shown.
	 */
	private void showScreen(Displayable disp) {

		if (this.loadingScreen != null && disp != this.loadingScreen) {
			this.loadingScreen.release();
			this.loadingScreen = null;
		}

		this.currentDisplayable = disp;

		SceneCanvas.show(display, disp);

	}

	/**
	 * The response body is not inspected. In STATE_UPGRADING any answer to the upgrade request
	 * shows the push-message notice; otherwise the boot page is loaded.
	 */
	public void onResponse(HttpResponse2 response,
			String requestUrl, String requestBody) {
		if (this.state == M2Active.STATE_UPGRADING) {
			this.showAlert(AlertType.INFO, null,
					"Je ontvangt een push-bericht waarmee je de nieuwe versie kunt downloaden.",
					null, null);
			this.state = M2Active.STATE_UPGRADING;
		} else {
			this.loadPage(config.bootUrl);

		}
	}

	/**
	 * Maps HTTP status codes to user-facing fatal alerts. 403, the server-error group, and 600 and
	 * 606 each get their own message. Any other code goes to showServerError, which may offer the
	 * fallback url instead of quitting.
	 */
	public void onError(int error) {
		switch (error) {
		case HttpConnection.HTTP_FORBIDDEN: // 403
			this.showFatalError("Gebruiker geblokkeerd. Neem contact op met hyves voor meer informatie.",
					true);
			break;
		case HttpConnection.HTTP_BAD_REQUEST:
		case HttpConnection.HTTP_NOT_FOUND:
		case HttpConnection.HTTP_BAD_METHOD:
		case HttpConnection.HTTP_INTERNAL_ERROR:
			this.showFatalError("Probleem met de server. Onze excuses voor"
					+ " het ongemak.", true);
			break;
		case 600:
		case 606:
			this.showFatalError("Voor het programma is een werkende internetverbinding nodig.",
					true);
			break;

		default:
			this.showServerError();
			break;
		}
	}

	public void onData(byte[] responseData) {
	}

	/**
	 * Setting upgradeRequired here makes the cancel and "no" paths come back to this dialog.
	 */
	public void showNewVersionDialog() {
		this.confirmDialog = new BaseForm("Nieuwe versie", StyleRegistry.titleStyle);
		confirmDialog
				.appendText(
						"Er is een nieuwe versie beschikbaar (deze versie is niet langer bruikbaar). Wil "
								+ "je de nieuwe versie downloaden?",
						StyleRegistry.alertTextStyle);
		confirmDialog.addCommand(yesCommand);
		confirmDialog.addCommand(noCommand);
		confirmDialog.setCommandListener(this);

		this.showScreen(confirmDialog);
		this.state = STATE_NEW_VER;
		this.upgradeRequired = true;

	}

	// calls upgradeURL
	private void launchUpgrade() {

		if (config.platformRequestUpgrade.compareTo("true") == 0) {
			try {
				if (platformRequest(config.upgradeUrl)) {
					this.exitApp();
				}
				this
						.showAlert(AlertType.INFO, null,
								"Het programma wordt afgesloten.", null,
								null);
				this.state = STATE_UPGRADING;
			} catch (ConnectionNotFoundException cnfe) {
				this.showFatalError("ConnectionNotFound", false);
			}
		} else {
			this.showCancellableLoading();
			this.downloader = new NetworkFacade();
			try {
				this.downloader.get(this.config.upgradeUrl, 0, this, null);
				this.state = STATE_UPGRADING; // to display correct alert
												// if update notification
												// comes through
			} catch (IOException e) {
				this.showFatalError("IOException", false);
			}
		}

	}

	public void showCancellableLoading() {
		this.showLoading(true);
	}

	/**
	 * When the current scene's screen is a FormScreen, a transparent loading overlay is built on
	 * top of it; otherwise a full coloured loading screen is used. If building the overlay runs
	 * out of memory, it collects garbage, logs, and falls back to the coloured screen. The cancel
	 * command is wired to commandAction only when showCancel is true.
	 */
	public void showLoading(boolean showCancel) {

		Displayable currentDisplayable = null;

		// Cleared first so a failed overlay leaves it null and the coloured fallback below is
		// chosen.
		this.loadingScreen = null;

		try {
			if (this.currentScene != null) {
				currentDisplayable = this.currentScene.getScreen();

				if (currentDisplayable != null
						&& currentDisplayable instanceof FormScreen) {
					this.loadingScreen = new LoadingScreen((FormScreen) currentDisplayable,
							StyleRegistry.pleaseWaitCanvasTransparentStyle);
				}
			}
		} catch (OutOfMemoryError oome) {
			System.gc();

			Logger.log("error", "com.jallador.m2active.M2Active", 547,
					"out of memory");
		}

		if (this.loadingScreen == null) {
			this.loadingScreen = new LoadingScreen(null, StyleRegistry.pleaseWaitCanvasColoredStyle);
		}

		// allow cancellation of this action
		if (showCancel) {
			this.loadingScreen.addCommand(this.cancelCommand);
			this.loadingScreen.setCommandListener(this);
		}

		this.loadingScreen.prepare();

		// now show it -- temporarily disable paint background to avoid
		// screenblunder
		StyleRegistry.paintEnabled = false;
		this.showScreen(this.loadingScreen);
		StyleRegistry.paintEnabled = true;

	}

	public void onHide() {
		if (this.currentDisplayable != null
				&& this.currentDisplayable instanceof PhotoCanvas) {
			((PhotoCanvas) this.currentDisplayable).hideSprite();
		}
	}

	public void onShow() {
		if (this.currentDisplayable != null
				&& this.currentDisplayable instanceof PhotoCanvas) {
			((PhotoCanvas) this.currentDisplayable).showSprite();
		}
	}

	public boolean isLoading() {
		return this.loadingScreen != null;
	}

	private void showExitConfirm() {
		this.confirmDialog = new BaseForm("Bevestig", StyleRegistry.titleStyle);
		confirmDialog.appendText("Wil je het programma afsluiten?",
				StyleRegistry.alertTextStyle);
		confirmDialog.addCommand(yesCommand);
		confirmDialog.addCommand(noCommand);
		confirmDialog.setCommandListener(this);

		this.showScreen(this.confirmDialog);
		this.state = STATE_QUIT_CONFIRM;
	}

	/**
	 * Dispatches first on the command's identity and then on the current state. A command that the
	 * state does not expect is ignored, except unknown commands, which are forwarded to the
	 * current scene.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == this.cancelCommand) {

			if (this.state == STATE_UPGRADING) {

				if (this.upgradeRequired) {
					this.showNewVersionDialog();
				} else {
					this.showScene();
				}
			} else if (this.state == STATE_FILE_LOADING
					|| this.state == STATE_TEXT_LOADING) {

				// drop the pending load, then fall back to the current scene
				// or quit

				if (this.state == M2Active.STATE_TEXT_LOADING) {
					// In text loading, the half-built pendingScene is stopped and dropped. In file
					// loading, the navigator's fetch is cancelled instead.
					if (this.pendingScene != null) {
						this.pendingScene.requestStop();
						this.pendingScene.dispose();
						this.pendingScene = null;
					}
				} else { // state == STATE_FILE_LOADING
					this.navigator.cancel();
				}

				// With no installed scene, or when the splash page is current, there is nothing to
				// return to, so cancelling a load quits the app.
				if (this.currentScene != null
						&& this.currentUrl != AppConfig.getInstance().splashUrl) {
					this.showScene();
				} else {
					this.exitApp();
				}

			}

		} else if (c == this.yesCommand) {
			if (this.state == STATE_NEW_VER) {
				// start upgrading
				this.upgradeRequired = true;
				this.taskQueue.enqueue(new UpgradeTask(this));
			} else if (this.state == STATE_QUIT_CONFIRM) {
				this.exitApp();
			} else if (this.state == STATE_ALERT_RETRY) {
				this.dismissAlert(false);
				this.loadPage(pendingUrl);
			}
		} else if (c == this.noCommand) {
			if (this.state == STATE_NEW_VER) {
				this.showExitConfirm();
			} else if (this.state == STATE_QUIT_CONFIRM) {
				if (this.upgradeRequired) { // it was hidden earlier for
											// upgrade, but is still
											// required
					this.showNewVersionDialog();
				} else {
					this.showScene();
				}
			} else if (this.state == STATE_ALERT_RETRY) {
				this.dismissAlert(false);
				this.showScene();
			}
		} else if (c == this.backCommand) {
			// previousUrl is null until a second scene has been installed.
			if (this.state == M2Active.STATE_SCENE) {
				this.loadPage(this.previousUrl);
			}

		} else if (c == Alert.dismissCommand) {
			if (this.state == STATE_ALERT_RETRY) {
				this.dismissAlert(false);
				this.loadPage(pendingUrl);
			} else if (this.state == STATE_NOJAVA_BROWSER) {
				this.dismissAlert(false);
				// The local page is recorded before handing externalUrl to the browser action.
				pendingUrl = "/nojava.xml";
				this.openExternalBrowser(externalUrl, pendingUrl, false);
			} else if (this.state == STATE_ALERT_INFO) {
				this.dismissAlert(false);
				if (null != backScreen) {
					this.showScreen(backScreen);
				} else {
					this.showScene();
				}
			} else if (this.state == STATE_SCENE_ERROR) {
				// The dismissed alert came from showError. It retries the scene's errorUrl if it
				// has one, otherwise the current url. With no url at all, it offers the fallback
				// url or, failing that, shows a fatal error.
				this.dismissAlert(false);

				if (this.currentUrl != null) {
					if (this.currentScene != null
							&& this.currentScene.errorUrl != null) {
						this.loadPage(this.currentScene.errorUrl);
					} else {
						this.loadPage(currentUrl);
					}
				} else if (null != AppConfig.getInstance().fallbackUrl
						&& !AppConfig.getInstance().fallbackUrl.equals("")) {
					this.showNoJavaAlert(AlertType.ERROR,
							AppConfig.getInstance().netConfigMsg, 10000,
							AppConfig.getInstance().fallbackUrl);
				} else {
					this.showFatalError(
							AppConfig.getInstance().netConfigMsg, true);
				}
				// showError turned background painting off, so it is turned back on here.
				StyleRegistry.paintEnabled = true;
			} else if (this.state != STATE_ALERT_FATAL
					&& this.state != STATE_UPGRADING) {
				this.dismissAlert(true);
			} else {
				this.dismissAlert(false);
				this.exitApp();
			}

		} else if (c == this.openCommand) {
			this.loadPage(this.openUrl);
		} else {
			// Every other command belongs to the scene, so a scene must be installed when such a
			// command arrives.
			this.currentScene.commandAction(c, d);

		}
	}

	/**
	 * Shown directly rather than through enqueueAlert, so it neither sets activeAlert nor pauses
	 * the task queue. It times out after 10 s, and the state STATE_SCENE_ERROR makes its dismissal
	 * retry the page.
	 */
	public void showError(String error) {

		Image picture = null;
		try {
			picture = Image.createImage("/error.png");
		} catch (IOException ioe) {
		}

		errorAlert = new Alert("Fout", error, picture,
				AlertType.ERROR, StyleRegistry.alertStyle);
		errorAlert.setCommandListener(this);
		errorAlert.setTimeout(10000);

		// now show it -- temporarily disable paint background to avoid screen
		// blunder
		StyleRegistry.paintEnabled = false;

		this.showScreen(errorAlert);

		this.state = STATE_SCENE_ERROR;
	}

	/**
	 * The icon depends on the alert type. If the image fails to load, the alert simply has no
	 * icon. Extra commands are added in the given order, and this MIDlet becomes the listener when
	 * none is passed. Display goes through the alert queue.
	 */
	public void showAlert(AlertType type, String title, String text,
			Vector cmds, CommandListener listener) {

		Image picture = null;
		try {
			if (type == AlertType.ERROR) {
				picture = Image.createImage("/error.png");
			} else if (type == AlertType.CONFIRMATION) {
				picture = Image.createImage("/question.png");
			} else if (type == AlertType.INFO) {
				picture = Image.createImage("/info.png");
			} else if (type == AlertType.WARNING) {
				picture = Image.createImage("/warning.png");
			}
		} catch (IOException ioe) {
		}

		Alert alert = new Alert(title, text, picture, type,
				StyleRegistry.alertStyle);
		for (int i = 0; cmds != null && i < cmds.size(); i++) {
			alert.addCommand((Command) cmds.elementAt(i));
		}
		if (listener != null) {
			alert.setCommandListener(listener);
		} else {
			alert.setCommandListener(this);
		}

		this.enqueueAlert(alert, type);

	}

	/**
	 * The task queue is paused before anything else, so queued work waits while an alert is
	 * pending. Only the first alert of a run is shown and plays its sound; later ones are stored
	 * with their type and shown by dismissAlert.
	 */
	private void enqueueAlert(Alert a, AlertType type) {
		taskQueue.setPaused(true);

		Displayable current = this.currentDisplayable;

		if (this.activeAlert == null) {
			this.activeAlert = a;
			// prevent screen blunder -- avoid paintBackground
			StyleRegistry.paintEnabled = false;
			this.showScreen(a);

			type.playSound(M2Active.this.display);

			// current was read before showScreen replaced currentDisplayable with the alert, so
			// this keeps the screen beneath it.
			returnDisplayable = current;

		} else {
			a.setAlertType(type); // showScreen is not called here, so set the
								// type now
			// put on alert queue
			this.alertQueue.addElement(a);
		}
	}

	/**
	 * When more alerts wait, currentDisplayable is reset to the original screen so that
	 * enqueueAlert records that screen again rather than the alert just closed, and the task queue
	 * stays paused. Once the queue is empty, serverReturn chooses between the covered screen (or
	 * the boot page when none was recorded) and the scene. It then restores painting and unpauses
	 * the queue.
	 */
	public void dismissAlert(boolean serverReturn) {
		this.activeAlert = null;
		// set next one
		if (this.alertQueue.size() > 0) {
			Alert a = (Alert) this.alertQueue.firstElement();
			currentDisplayable = returnDisplayable;
			this.enqueueAlert(a, a.getAlertType());
			// Removed only after enqueueAlert, which has already displayed it because activeAlert
			// was null.
			this.alertQueue.removeElementAt(0);
		} else {
			if (serverReturn) {
				if (null != returnDisplayable) {
					this.showScreen(returnDisplayable);
				} else {
					this.loadPage(AppConfig.getInstance().bootUrl);
				}
			} else {
				this.showScene();
			}
			returnDisplayable = null;
			StyleRegistry.paintEnabled = true;
			taskQueue.setPaused(false);
		}
	}

	/**
	 * The retry url is the explicit url, else currentUrl, else previousUrl. The state changes to
	 * STATE_ALERT_RETRY at once, even if the alert only joined the queue.
	 */
	public void showAlertWithUrl(AlertType type, String error, int delay,
			String url) {

		if (url != null) {
			pendingUrl = url;
		} else if (this.currentUrl != null) {
			pendingUrl = this.currentUrl;
		} else {// last resort
			pendingUrl = this.previousUrl;
		}

		this.showAlert(type, null, error, null, null);
		this.state = STATE_ALERT_RETRY;
	}

	/**
	 * Same url choice as showAlertWithUrl. When retryable is true, yes and no are added and
	 * handled by commandAction's retry branches: yes reloads pendingUrl, and no dismisses the
	 * alert and shows the scene.
	 */
	public void showRetryableAlert(AlertType type, String error, int delay,
			String url, boolean retryable) {

		Vector cmds = null;
		if (url != null) {
			pendingUrl = url;
		} else if (this.currentUrl != null) {
			pendingUrl = this.currentUrl;
		} else {// last resort
			pendingUrl = this.previousUrl;
		}
		if (retryable) {
			cmds = new Vector();
			cmds.addElement(yesCommand);
			cmds.addElement(noCommand);
		}
		this.showAlert(type, null, error, cmds, null);
		this.state = STATE_ALERT_RETRY;
	}

	/**
	 * Passing null makes pendingUrl fall back to the current or previous url. The state is then
	 * overwritten so that dismissing opens the external browser at url.
	 */
	public void showNoJavaAlert(AlertType type, String error, int delay,
			String url) {

		this.externalUrl = url;

		this.showAlertWithUrl(type, error, delay, null);
		this.state = STATE_NOJAVA_BROWSER;

	}

	/**
	 * The state guard stops a second fatal alert from stacking up. When userFacing is false, the
	 * user sees a generic internal-error text, but the original message is still logged.
	 * Dismissing a fatal alert quits the app.
	 */
	public void showFatalError(String error, boolean userFacing) {

		// already shown
		if (this.state == STATE_ALERT_FATAL) {
			return;
		}

		if (userFacing) {
			this.showAlert(AlertType.ERROR, null, error, null, null);
		} else {
			String msg = "Het programma wordt afgesloten vanwege een interne fout.";
			this.showAlert(AlertType.ERROR, null, msg, null, null);
		}

		this.state = STATE_ALERT_FATAL;

		Logger.log("error", "com.jallador.m2active.M2Active", 965,
				"FATAL:", error);

	}

	/**
	 * The new scene is shown before the old one is handed to a queued SceneDisposeTask, so
	 * disposal does not delay the switch.
	 */
	private void setScene(Scene scene, String url) {

		Scene oldScene = null;

		// remove old scene
		if (this.currentScene != null) {
			oldScene = this.currentScene;
			this.currentScene = null;
		}

		// switch in new scene
		this.currentScene = scene;
		this.previousUrl = this.currentUrl;
		this.currentUrl = url;
		this.showScene();

		if (this.currentScene != null) {

		}

		if (oldScene != null) {
			this.taskQueue.enqueue(new SceneDisposeTask(this, oldScene));
		}
	}

	/**
	 * It attaches the display, shows the scene and records the start time. currentDisplayable is
	 * read only after showScreen, because that is when the scene has its screen. A null scene ends
	 * in a non-user-facing fatal error.
	 */
	private void showScene() {

		if (this.currentScene != null) {

			if (this.loadingScreen != null) {
				this.loadingScreen.release();
				this.loadingScreen = null;
			}
			this.currentDisplayable = null;
			this.currentScene.setDisplay(this.display);
			this.currentScene.showScreen();
			sceneStartTime = System.currentTimeMillis();

			this.currentDisplayable = this.currentScene.getScreen();
			this.state = STATE_SCENE;
		} else {
			showFatalError("currentscene is null", false);
		}
	}

	/**
	 * Uses method 0 with no form or parameters. true sits in the same argument slot where
	 * loadPageWithHistory passes its history flag.
	 */
	public void loadPage(String url) {
		this
				.requestSceneWith(url, null, null, (byte) 0, true, null, false);
	}

	public void loadPageWithHistory(String url, boolean history) {
		this.requestSceneWith(url, null, null, (byte) 0, history, null,
				false);
	}

	public void openScene(String url, String formId, Hashtable parameters,
			byte method, boolean varParams, GaugeItem gauge) {
		this.requestSceneWith(url, formId, parameters, method, varParams,
				gauge, false);
	}

	/**
	 * Elapsed time example: a scene shown at 10000 ms and a request at 12500 ms give 2500. Before
	 * any scene has been shown, sceneStartTime is 0, so the value is the raw clock.
	 */
	public void requestSceneWith(String url, String formId, Hashtable parameters,
			byte method, boolean varParams, GaugeItem gauge,
			boolean barsize) {
		long now = System.currentTimeMillis();
		long timePast = now - sceneStartTime;

		this.taskQueue.enqueue(new LoadTask(this, url, formId, parameters,
				method, timePast, varParams, gauge, barsize));

	}

	/**
	 * Only a scene arriving while the state is still STATE_FILE_LOADING is installed. A cancel
	 * will already have moved the state on, for example to STATE_SCENE through showScene, so the
	 * late scene is stopped and disposed.
	 */
	public void onSceneReady(Scene finalScene, String url) {

		if (this.state == STATE_FILE_LOADING) {
			this.taskQueue.enqueue(new InstallTask(this, finalScene, url));

		} else {
			// user cancelled
			finalScene.requestStop();
			finalScene.dispose();
		}
	}

	public synchronized void sceneReady(Scene finalScene, String url) {

		if (this.state == STATE_TEXT_LOADING) {
			this.taskQueue.enqueue(new ScreenSwitchTask(this, finalScene, url));
		} else if (this.state != STATE_FILE_LOADING && finalScene != this.currentScene) {
			// user cancelled (while the file loads, or once it shows, its InstallTask found the
			// scene busy and opens it itself)
			finalScene.requestStop();
			finalScene.dispose();
		}
	}

	/**
	 * A url equal to the last entry is skipped. When history is suppressed or disabled, an "empty"
	 * placeholder is added instead. Past 20 entries the oldest is dropped; for example, adding a
	 * 21st entry removes the first.
	 */
	private void addToHistory(String url) {
		if (!suppressHistory && historyEnabled) {

			// Only add URL when it is different from the previous one
			if (this.history.size() <= 0
					|| !this.history.lastElement().equals(url)) {

				this.history.addElement(url);

			}
		} else {
			this.history.addElement("empty");

		}
		if (this.history.size() > 20) { // max history
			this.history.removeElementAt(0);
		}
	}

	/**
	 * Queues handling of a server response code for the given url.
	 */
	public void onLoadError(int code, String requestUrl) {

		this.taskQueue.enqueue(new ErrorTask(this, code, requestUrl));

	}

	/** not tied to a particular response */
	public void showServerError() {

		if (null != AppConfig.getInstance().fallbackUrl
				&& !AppConfig.getInstance().fallbackUrl.equals("")) {
			if (config.platformRequestHttp.compareTo("true") == 0) {
				this.showNoJavaAlert(AlertType.ERROR,
						AppConfig.getInstance().netConfigMsg + "\n" + ".",
						10000, AppConfig.getInstance().fallbackUrl);
			} else {
				this.state = M2Active.STATE_SCENE_ERROR;
				this.loadPage("/nojava.xml");
			}
		} else {
			this.showFatalError(AppConfig.getInstance().netConfigMsg, true);
		}
	}

	/**
	 * not tied to a particular response
	 */
	public void showServerProblem() {
		if (this.currentUrl != AppConfig.getInstance().splashUrl) {
			this
					.showError("Probleem met de server. Onze excuses voor het ongemak.");
		} else {
			this
					.showFatalError(
							"Probleem met de server. Onze excuses voor het ongemak.",
							true);
		}

	}

	// handles named actions from scene elements
	public void handleAction(String action) {

		if (action.equals("EXIT")) {
			this.exitApp();
		} else if (action.equals("UPGRADE")) {
			this.upgradeRequired = false;
			this.taskQueue.enqueue(new UpgradeTask(this));
		} else if (action.equals("PGDOWN")) {
			if (currentScene instanceof MixScene) {
				((MixScene) this.currentScene).onStart();
			}
		} else if (action.equals("PGUP")) {
			if (currentScene instanceof MixScene) {
				((MixScene) this.currentScene).onResume();
			}
		} else if (action.equals("AUTODOWN")) {
			if (currentScene instanceof MixScene) {
				((MixScene) this.currentScene).onSuspend();
			}
		} else if (action.equals("AUTOUP")) {
			if (currentScene instanceof MixScene) {
				((MixScene) this.currentScene).onStop();
			}
		} else if (action.equals("BACK")) {
			// Trace: [A, B, C] drops C, picks B and drops it too, leaving [A], then loads B. [A,
			// "empty", C] skips the placeholder, picks A, leaves [] and loads A. ["empty", C] ends
			// empty and loads nothing.
			if (history.size() > 1) {
				history.removeElementAt(history.size() - 1);
				String backUrl = (String) history.lastElement();

				// skip placeholder entries
				while (backUrl.equals("empty") && history.size() > 1) {
					history.removeElementAt(history.size() - 1);
					backUrl = (String) history.lastElement();
				}
				history.removeElementAt(history.size() - 1);
				if (backUrl != null && !backUrl.equals("empty")) {
					this.loadPage(backUrl);
				}
			} else {
				Logger.log("error", "com.jallador.m2active.M2Active",
						1557, "[[]] No history but back called from ",
						currentUrl);
				this
						.loadPage("/midlet/welcome.jsp");
			}
		} else if (action.equals("CLEARCACHE")) {
			CacheManager.getInstance().clear();
			this.showAlert(AlertType.INFO, null,
					"Lokale cache gewist", null, null);
		} else if (action.equals("RELOAD")) {
			// The cached copy of the current url is invalidated so the reload fetches it again.
			// Other classes read the reloading flag through isReloading and reset it through
			// setReloading.
			reloading = true;
			CacheManager.getInstance().invalidate(currentUrl);
			this.loadPage(currentUrl);
		}
	}

	/**
	 * Nearest-neighbour scaling to output_width, with the height derived from the aspect ratio and
	 * the alpha kept. Example: 200x100 to 50 gives height 50*100/200=25. Output row 10 samples
	 * source row 10*100/25=40, and column 3 samples column 3*200/50=12. Any Error, such as running
	 * out of memory, is logged and null is returned.
	 */
	public static Image scaleImage(Image image, int output_width) {

		long cur = System.currentTimeMillis();

		try {
			int input_width = image.getWidth();

			int output_height;
			if (output_width == image.getWidth()) {
				output_height = image.getHeight();
			} else {
				output_height = (output_width * image.getHeight())
						/ image.getWidth();
			}

			int input_height = image.getHeight();

			int[] inputArray = new int[input_width * input_height];
			image.getRGB(inputArray, 0, input_width, 0, 0, input_width,
					input_height);
			int[] outputArray = new int[output_width * output_height];
			for (int y = 0; y < output_height; y++) {
				int dy = y * output_width;
				int sy = y * input_height / output_height * input_width;
				for (int x = 0; x < output_width; x++) {
					outputArray[dy + x] = inputArray[sy + x * input_width
							/ output_width];
				}
			}
			Image result = null;
			result = Image.createRGBImage(outputArray, output_width,
					output_height, true);

			cur = System.currentTimeMillis() - cur;
			return result;
		} catch (Error e) {
			Logger.log("error", "com.jallador.m2active.M2Active", 1607,
					"Out of memory scaling image");
		}
		return null;

	}

	/**
	 * Quitting is queued, so tasks already waiting run before the AppQuitTask.
	 */
	private void exitApp() {
		this.taskQueue.enqueue(new AppQuitTask(this));
	}

	/**
	 * When auto is true, an info alert first tells the user the app is leaving for the browser.
	 * The UrlAction then receives both the external and the local url.
	 */
	public void openExternalBrowser(String url, String localUrl, boolean auto) {

		if (auto) {
			this.showAlert(AlertType.INFO, null,
					"De applicatie wordt verlaten om de browser te starten",
					null, null);
		}

		this.taskQueue.enqueue(new UrlAction(this, url, localUrl, auto));

	}

	public void vibrate(int duration) {
		if (this.display != null) {
			this.display.vibrate(duration);
		}
	}

	public void openSceneFromUrl(String url, String parent, String formId) {
		this.taskQueue.enqueue(new SendSmsTask(this, url, parent, formId));
	}

	public void openSceneWithParams(String url, String parent, String formId,
			String formData, int nogo) {
		this.taskQueue.enqueue(new SendSmsTask(this, url, parent, formId,
				formData, nogo));

	}

	public void onInput(String text) {
		if (currentDisplayable instanceof BaseScreen) {
			((BaseScreen) currentDisplayable).setInput(text);
		}
	}

	public boolean isReloading() {
		return reloading;
	}

	public void setReloading(boolean reloading) {
		this.reloading = reloading;
	}

	// getters
	public static byte getState(M2Active _this) {
		return _this.state;
	}

	public static Scene getCurrentScene(M2Active _this) {
		return _this.currentScene;
	}

	public static Displayable getCurrentDisplayable(M2Active _this) {
		return _this.currentDisplayable;
	}

	// setters
	public static boolean setSuppressHistory(M2Active _this, boolean val) {
		return _this.suppressHistory = val;
	}

	public static byte setState(M2Active _this, byte val) {
		return _this.state = val;
	}

	// methods
	public static void addHistoryEntry(M2Active _this, String url) {
		_this.addToHistory(url);
	}

	/**
	 * Installs an already-built scene through setScene, unlike the instance openScene, which
	 * requests a load by url.
	 */
	public static void openScene(M2Active _this, Scene currentScene, String url) {
		_this.setScene(currentScene, url);
	}

	public static Scene setPendingScene(M2Active _this, Scene pendingScene) {
		return _this.pendingScene = pendingScene;
	}

	public static void launchUpgradeFor(M2Active _this) {
		_this.launchUpgrade();
	}
}
