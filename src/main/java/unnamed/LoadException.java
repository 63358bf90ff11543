package unnamed;

/** Thrown when a key is missing from the jad. */
public class LoadException extends Exception {
    /**
     * A null key yields the message "Key missing in jad: null".
     */
    public LoadException(String key) {
        super("Key missing in jad: "+key);
    }
}
