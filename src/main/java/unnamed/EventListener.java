package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives the outcome of an image load started with ImageLoader.loadImage.
 */
public interface EventListener {
    /** The image for url has been loaded. */
    public void imageLoaded(Image image, String url);

    /** Loading url ended with the given status code instead of an image. */
    public void statusChanged(int status, String url);
}
