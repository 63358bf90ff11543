package unnamed;

/**
 * Unchecked exception for a scene or document that cannot be parsed; the message tells what
 * was wrong ("unsupported scenetype:..." maps to 604 in SceneLoader, anything else to 603).
 */
public class ParseException extends RuntimeException {

	/**
	 * The message text decides the error code, so its prefix matters.
	 */
	public ParseException(String msg) {
		super(msg);
	}
}
