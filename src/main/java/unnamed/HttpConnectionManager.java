/*
 * Queues HTTP requests and runs them one at a time, each on a new worker thread that sends through
 * the file uploader transport and reports to the request's listener. enqueue and enqueueFirst give
 * each request an id, put the configured base url in front of relative urls, and start a worker
 * only when none is busy and the M2Active object is ready. Each run ends by clearing busy and
 * calling startNext, so the queue keeps draining. Cookies from set-cookie headers stay in a static
 * list that is added to every later request, and savedHeaders carries session data from one
 * request to the next according to the post mode. setM2Active must be called before the first
 * enqueue, because enqueue reads its ready flag.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public class HttpConnectionManager implements Runnable {

	/**
	 * Singleton instance of manager
	 */

	private static HttpConnectionManager instance;
	/**
	 * Null until setM2Active is called; run reads and sets its busy and historyEnabled flags and
	 * calls its dialogs.
	 */
	private M2Active m2Active = null;
	/**
	 * Pending requests in run order; element 0 runs next. startNext removes the running request
	 * from here and holds it in currentRequest.
	 */
	private Vector requestQueue = new Vector();

	/**
	 * Goes up by one on every enqueue, starting at 0; cancel finds requests by these ids.
	 */
	private int nextId = 0;

	/**
	 * Transport of the running request; set in run and used by cancel to abort it.
	 */
	private Transport connection = null;
	private HttpRequest currentRequest;

	/**
	 * Set by cancel on another thread and by run when it reports an error itself; startNext resets
	 * it for each new request.
	 */
	private volatile boolean cancelled = false;

	/**
	 * True from startNext until run finishes; the enqueue methods start a worker only while it is
	 * false.
	 */
	private volatile boolean busy = false;

	public static int bytesTransferred = 0;

	public static int errorCount = 0;

	public static long totalTime = 0;

	public static long lastTime = 0;

	public static int retryCount = 0;

	/**
	 * Value of the new-version header from the last 200 response, or null when that header was
	 * absent.
	 */
	public String newVersion = null;

	/**
	 * Static, so it is shared by all requests; each entry is one cookie string, and the same
	 * string is never stored twice.
	 */
	private static Vector cookies = new Vector();
	/**
	 * Session entries taken from post mode 2 and 3 requests; copied back into mode 3 requests and
	 * emptied after a 200 answer to one.
	 */
	protected Hashtable savedHeaders = new Hashtable();

	private HttpConnectionManager() {

	}

	/**
	 * Creates the single manager on first call and returns that same object afterwards.
	 */
	public static HttpConnectionManager getInstance() {
		if (instance == null) {
			instance = new HttpConnectionManager();
		}
		return instance;
	}

	public void setM2Active(M2Active m2Active) {
		this.m2Active = m2Active;
	}

	/**
	 * Turns each decimal digit of the key into one symbol, so the output has as many symbols as
	 * the key has characters. The row is picked by the digit's position (i % 2, since there are
	 * two rows), and the column where that row holds the digit picks the symbol.
	 */
	public static String encodeKey(long key) {
		String keyasstring = new Long(key).toString();
		String ourencoding = new String();
		// home-grown digit-to-symbol encoding
		int encodingTable[][] = { { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0 },
				{ 2, 3, 4, 5, 6, 7, 8, 9, 0, 1 }, };

		int len = encodingTable.length;
		int index;
		int record;

		char encodeSymbolTable[] = { '!', '@', '#', '$', '%', '^', '&', '*',
				'(', ')', };

		for (int i = 0; i < keyasstring.length(); i++) {
			String substring = keyasstring.substring(i, i + 1);
			int value = Integer.parseInt(substring);
			value = value % 10;
			// alternate between the rows of the table
			int adder = i % len;
			index = 0;

			// Each row holds every digit 0 to 9 once, so this search always stops at a column
			// below 10.
			while (index < encodingTable[adder].length) {
				if (encodingTable[adder][index] == value) {
					break;
				}
				index++;
			}
			record = index;
			ourencoding = ourencoding + encodeSymbolTable[record];
		}
		return ourencoding;
	}

	public synchronized int enqueue(HttpRequest request) {
		// The id is assigned before the url is touched, so ids follow call order.
		request.id = nextId++;
		if (!request.url.startsWith("http://")
				&& !request.url.startsWith("https://")) {
			// For example, a url "/page" becomes the base url followed by "/page"; absolute http
			// and https urls stay as they are.
			request.url = AppConfig.getInstance().baseUrl + request.url;
		}

		requestQueue.addElement(request);
		// only start a new request if no request is in progress
		if (!busy && m2Active.ready) {
			// Called with this lock held, so no second worker can start between the busy check and
			// startNext.
			startNext();
		}
		return request.id;
	}

	public synchronized int enqueueFirst(HttpRequest request) {
		request.id = nextId++;
		if (!request.url.startsWith("http://")
				&& !request.url.startsWith("https://")) {
			request.url = AppConfig.getInstance().baseUrl + request.url;
		}

		// Put at the head so it runs next; a request that is already in flight is not interrupted.
		requestQueue.insertElementAt(request, 0);
		// only start a new request if no request is in progress
		if (!busy && m2Active.ready) {
			startNext();
		}
		return request.id;
	}

	/**
	 * Cancels only queued requests; the running one is no longer in the queue. The ids are copied
	 * first because cancel removes elements and would shift the indices while the queue was being
	 * walked.
	 */
	public synchronized void removeAll() {
		int[] ids = new int[requestQueue.size()];
		int count = requestQueue.size();
		for (int i = 0; i < count; i++) {
			ids[i] = ((HttpRequest) requestQueue.elementAt(i)).id;
		}
		for (int i = 0; i < ids.length; i++) {
			this.cancel(ids[i]);
		}
	}

	/**
	 * For the running request, sets cancelled and aborts the transport; run then skips every
	 * listener callback after the send. Any exception here, including one from a null connection,
	 * is ignored. Any other id is removed from the queue.
	 */
	public synchronized void cancel(int id) {

		if (currentRequest != null && currentRequest.id == id && busy) {
			try {
				cancelled = true;
				connection.cancel();
			} catch (Exception e) {

			}

		} else {
			// look up this id in the queue
			// this allows us to remove requests which are not in progress yet
			synchronized (this) {
				// total is read once, so after a removal later indices can go past the end; the
				// catch then ends the loop.
				int total = requestQueue.size();
				for (int i = 0; i < total; i++) {
					try {
						if (((HttpRequest) requestQueue.elementAt(i)).id == id) {
							requestQueue.removeElementAt(i);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						break;
					}

				}
			}

		}
	}

	private Thread worker;

	/**
	 * Pops the queue head into currentRequest and starts a worker for it. On an empty queue it
	 * does nothing and leaves busy as it was, which is why run clears busy before calling here.
	 */
	private synchronized void startNext() {
		worker = null;
		if (requestQueue.size() > 0) {

			try {
				currentRequest = (HttpRequest) requestQueue.elementAt(0);
				worker = new Thread(this);
				requestQueue.removeElementAt(0);
			} catch (ArrayIndexOutOfBoundsException e) {
			}
			// Both flags are set before start, so the new thread never sees values left over from
			// the last request.
			busy = true;
			cancelled = false;
			worker.start();
		}
	}

	/**
	 * Worker body for currentRequest. If not cancelled, a 200 status sends the processed headers
	 * and body to onResponse, 409 opens the new-version dialog, any other status goes to onError
	 * with that status, a transport error goes to onError with its errorCode, and a null result
	 * goes to onError(500).
	 */
	public void run() {
		long totalRequestTime = 0;
		try {
			// short pause before the request is started
			Thread.sleep(10);
		} catch (Exception e) {
		}
		try {
			HttpResponse result = null;
			// pick the transport for this request
			FileUploader fu = FileUploader.getDefaultInstance();

			// Without an uploader, lastError 600 or 601 is passed to the listener and marks the
			// request cancelled; any other value falls through to the 605 error below.
			if (fu == null) {
				if (FileUploader.lastError == 600) {

					cancelled = true;
					currentRequest.listener.onError(600);
				}

				else if (FileUploader.lastError == 601) {
					cancelled = true;
					currentRequest.listener.onError(601);
				}

			}

			if (!cancelled) {
				if (fu != null) {
					this.connection = fu;
				} else {
					this.connection = null;
				}

				Enumeration keys;
				String key;
				keys = cookies.elements();

				// For example, cookies "a=1" and "b=2" with no Cookie header yield "a=1; b=2"; a
				// Cookie value already set on the request stays in front.
				while (keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					// All cookies go in the one "Cookie" header, separated by "; ".
					String sent = (String) currentRequest.headers.get("Cookie");
					currentRequest.headers.put("Cookie", sent == null ? key : sent + "; " + key);
				}

			

				// A transport that is not the uploader reports 604 and cancels, but the merging
				// below still runs. Mode 2 or 3 moves session entries into savedHeaders and
				// empties sessionData; mode 3 then copies everything saved so far back in.
				if (currentRequest.sessionData != null) {
					if (connection == null
							|| false == (connection instanceof FileUploader)) {
						// session data can only be sent through the file uploader
						cancelled = true;
						currentRequest.listener.onError(604);
					}
					if ((currentRequest.postMode == 2)
							|| (currentRequest.postMode == 3)) {
						keys = currentRequest.sessionData.keys();
						while (keys.hasMoreElements()) {
							Object obj = keys.nextElement();
							savedHeaders.put(obj, currentRequest.sessionData
									.get(obj));

						}
						currentRequest.sessionData.clear();
					}
					if (currentRequest.postMode == 3) { // put it in the
						// session
						keys = savedHeaders.keys();
						while (keys.hasMoreElements()) {
							Object obj = keys.nextElement();
							currentRequest.sessionData.put(obj, savedHeaders
									.get(obj));

						}
					}
				}// end sessionData

				// Only sendRequest itself is timed; the milliseconds end up in a debug header of
				// the response.
				long startTime = System.currentTimeMillis();

				// If the request is already cancelled but a transport exists, nothing is sent and
				// result stays null, and the check below then reports nothing.
				if (!cancelled && connection != null) {
					result = connection.sendRequest(currentRequest);
				} else if (connection == null) {
					cancelled = true;
					currentRequest.listener.onError(605);
				}

				long endTime = System.currentTimeMillis();
				totalRequestTime = endTime - startTime;
			}
			// A cancel that arrives while the request is being sent suppresses all callbacks here.
			if (!cancelled) {
				if (null != result && result.errorCode == 0) {
					if (result.statusCode == 200) {
						// resp shares the headers table of result, so entries put into
						// resp.headers below also land in result.headers.
						HttpResponse2 resp = new HttpResponse2();
						resp.headers = result.headers;
						resp.body = result.body;
						resp.headers.put("x-m2active-debug-totaltime", ""
								+ totalRequestTime);

						// check if the server sent a new user key
						String newuserkey;
						newuserkey = (String) result.headers
								.get("x-m2active-newuserkey");

						// A non-empty new key is saved in AppConfig unless it is the placeholder
						// S2M_ASSIGNKEY, which is only logged.
						if (newuserkey != null && !newuserkey.equals("")) {
							if (newuserkey.equals("")
									|| newuserkey.equals("S2M_ASSIGNKEY")) {
								Logger
										.log(
												"error",
												"com.jallador.m2active.HttpConnectionManager",
												361,
												"Invalid key from server, check you stuff!");
							} else {
								AppConfig.getInstance().saveAuthKey(newuserkey);

							}

						}

						// check if the server announces a new version:
						newVersion = (String) result.headers
								.get("x-m2active-newversion");
						// Only the exact value "true" sets m2Active.busy; the flag is not cleared
						// here.
						if (newVersion != null
								&& newVersion.compareTo("true") == 0) {
							m2Active.busy = true;
						}

						String showHistory = (String) result.headers
								.get("x-m2active-history");
						// If the header is absent, history is turned on; "false" turns it off; any
						// other value leaves it unchanged.
						if (showHistory != null) {
							if (showHistory.compareTo("false") == 0) {
								m2Active.historyEnabled = false;
							}
						} else {
							m2Active.historyEnabled = true;
						}

						// '|'-separated list of cache keys to invalidate
						String result_invalidate = (String) result.headers
								.get("x-m2active-invalidate-cache");
						String key2invalidate;

						if (result_invalidate != null) {
							// Worked example: "a|b|" invalidates "a", leaves "b|", then
							// invalidates "b" and leaves "", which ends the loop; a value with no
							// '|' is invalidated whole.
							while (result_invalidate.length() > 0) {
								key2invalidate = null;
								int indexOfSemi = result_invalidate.indexOf('|');

								if (indexOfSemi != -1) {
									key2invalidate = result_invalidate
											.substring(0, indexOfSemi);
									CacheManager.getInstance().invalidate(
											key2invalidate);

									result_invalidate = result_invalidate
											.substring(indexOfSemi + 1,
													result_invalidate.length());

								} else {
									if (result_invalidate.length() > 0) {
										CacheManager.getInstance().invalidate(
												result_invalidate);
									}
									result_invalidate = "";
								}
							}
						}

						String upgrade_url = (String) result.headers
								.get("x-m2active-upgradeurl");
						// Upgrade and boot urls are stored in AppConfig for later use.
						if (upgrade_url != null) {
							AppConfig.getInstance().upgradeUrl = upgrade_url;
							resp.headers.put("x-m2active-upgradeurl",
									upgrade_url);
						}

						String boot_url = (String) result.headers
								.get("x-m2active-booturl");
						if (boot_url != null) {
							AppConfig.getInstance().bootUrl = boot_url;
							resp.headers.put("x-m2active-booturl", boot_url);
						}

						if (result.headers.get("x-m2active-cache-as") != null) {
							resp.headers.put("x-m2active-cache-as",
									result.headers.get("x-m2active-cache-as"));
						}

						String contentType = (String) result.headers
								.get("content-type");

						String cachetoken = (String) result.headers
								.get("x-m2active-cache-control");

						String show_message = (String) result.headers
								.get("x-m2active-show-message");
						// The server text is shown as an info alert before the listener is called.
						if (show_message != null) {
							m2Active.showAlert(AlertType.INFO, null,
									show_message, null, null);
						}

						String setCookie = (String) result.headers
								.get("set-cookie");
						// Several cookies in one header are separated by ':', so "a=1:b=2" adds
						// two entries. A later value for the same cookie name is a different
						// string and is stored as a separate entry.
						if (setCookie != null) {
							String[] cookieList = TextSplitter.split(
									setCookie, ':');
							for (int i = 0; i < cookieList.length; i++) {

								if (cookies.indexOf(cookieList[i]) == -1)
									cookies.addElement(cookieList[i]);
							}
						}

						String mis_entry = (String) result.headers
								.get("x-m2active-write-mis");
						if (mis_entry != null) {
							Analytics.getInstance().track(mis_entry);
						}

						// The session already carried the saved entries, so they are dropped after
						// a successful mode 3 request.
						if (currentRequest.postMode == 3) {
							savedHeaders.clear();
						}
						// contentType and cachetoken come straight from headers and may be null.
						currentRequest.listener.onResponse(resp, contentType,
								cachetoken);

					} else if (result.statusCode == 409) {

						m2Active.showNewVersionDialog();
					} else {
						// A 302 status also logs its location header when error logging is on.
						if (currentRequest.logErrors) {
							Logger
									.log(
											"error",
											"com.jallador.m2active.HttpConnectionManager",
											496,
											"HTTP-error " + result.statusCode
													+ "/url: ",
											currentRequest.url);
							if (result.statusCode == 302) {
								Logger.log(
										"error",
										"com.jallador.m2active.HttpConnectionManager",
										498,
										"Location: "
												+ result.headers.get("location"));
							}
						}

						currentRequest.listener.onError(result.statusCode);
					}
				} else if (result != null) {
					// The transport failed before a status was received; its errorCode goes to the
					// listener.
					currentRequest.listener.onError(result.errorCode);
				} else {
					Logger.log("error",
							"com.jallador.m2active.HttpConnectionManager",
							510, "HttpOperationResult was null");
					currentRequest.listener.onError(500);
				}
			}

			// start the next queued request
			worker = null;
			// busy is reset before startNext so the queue keeps draining, also after a Throwable.
			busy = false;

			// Runs on this worker thread and starts the next request on a new thread; this thread
			// then ends.
			startNext();

		} catch (Throwable e) {
			Logger.log("error",
					"com.jallador.m2active.HttpConnectionManager", 520,
					"Throwable in HttpConnectionManager run ", e.getClass()
							.getName());
			busy = false;
			startNext();
		}
	}

}
