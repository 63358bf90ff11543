package unnamed;

/**
 * Receives the answer to a MapView's start url. MapView never sets a start url, so this request
 * is not made; the answer is not used.
 */
class StartListener implements HttpListener {
	/**
	 * view and token are not stored, and every callback ignores its arguments.
	 */
	StartListener(MapView view, PrivateAccessToken token) {
	}

	public void onError(int httpResponseCode) {
	}

	public void onData(byte[] data) {
	}

	public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
	}
}
