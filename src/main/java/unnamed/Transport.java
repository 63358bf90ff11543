package unnamed;

/**
 * Carries one HTTP request at a time for HttpConnectionManager.
 */
public interface Transport {
	/** Sends the request and returns its result; errors come back as an error code result. */
	HttpResponse sendRequest(HttpRequest request);

	/** Aborts the request in progress. */
	void cancel();
}
