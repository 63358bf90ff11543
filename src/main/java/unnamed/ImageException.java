/*
 * A checked exception with an optional detail message.
 */
package unnamed;

class ImageException extends Exception {

    public ImageException() {
    }

    public ImageException(String s) {
        super(s);
    }
}
