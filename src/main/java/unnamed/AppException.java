/*
 * Checked exception whose only content is the message given to its constructor.
 */
package unnamed;

public class AppException extends Exception {

    public AppException(String msg) {
        super(msg);
    }
}
