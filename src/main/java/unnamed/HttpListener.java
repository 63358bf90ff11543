package unnamed;

/**
 * Receives the results of a download.
 *
 */
public interface HttpListener {
  /**
   * Called with the response code of the transfer.
   *
   * @param httpResponseCode the response code
   */
  void onError( int httpResponseCode );

  /**
   * Called with the loaded data.
   *
   * @param data the data that was loaded
   */
  void onData( byte[] data );

  /**
   * Called with the connection, a progress text and the URL.
   */
  void onResponse( HttpResponse2 httpConnection, String progressText, String url );
}
