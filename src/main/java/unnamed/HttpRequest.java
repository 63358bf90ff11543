package unnamed;

import java.io.OutputStream;
import java.util.Hashtable;

/**
 * One queued HTTP request: a GET (no body, no parts), a url-encoded POST (body) or a multipart
 * form POST (parts). HttpConnectionManager assigns the id and makes a relative url absolute.
 */
public class HttpRequest {
	int id;
	String url;
	/** Url-encoded form body of a plain POST, or null. */
	String body;
	Hashtable headers;
	HttpListener listener;
	GaugeItem progress;
	/** Form fields of a multipart POST; the same table as sessionData. */
	Hashtable parts;
	Hashtable sessionData;
	/** Post mode of the form fields: 0 none, 1 post, 2 delayed post (kept, not sent), 3 post all. */
	int postMode;
	/** HTTP error statuses are logged unless this is cleared. */
	boolean logErrors = true;
	/** When set, each chunk of a chunked body is also written to dataSink. */
	boolean captureData = false;
	OutputStream dataSink;

	public HttpRequest(String url, String body, Hashtable headers, HttpListener listener, GaugeItem progress) {
		this.url = url;
		this.body = body;
		this.headers = headers;
		this.listener = listener;
		this.progress = progress;
	}

	public HttpRequest(String url, String body, Hashtable headers, HttpListener listener, GaugeItem progress,
			boolean logErrors) {
		this(url, body, headers, listener, progress);
		this.logErrors = logErrors;
	}

	public HttpRequest(String url, Hashtable parts, byte postMode, Hashtable headers, HttpListener listener,
			GaugeItem progress) {
		// A multipart request is built with a null body, so it carries no url-encoded body as
		// well.
		this(url, null, headers, listener, progress);
		this.parts = parts;
		// Both fields hold the same table, so a change made through one shows in the other.
		this.sessionData = parts;
		this.postMode = postMode;
	}
}
