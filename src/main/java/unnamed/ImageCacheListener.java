package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stores loaded sprites and images in the shared cache under Cleaner's lock.
 */
class ImageCacheListener implements  SpriteListener {

    /**
     * Puts a sprite into the cache.
     * 
     */
    public void spriteLoaded(Sprite sprite, String url) {
        // Counts the sprite, then marks the cache changed so listeners repaint.
        synchronized (Cleaner.getLock()) {
            Cleaner.countSprite();
            Cleaner.getImages().put(url, sprite);
            Cleaner.requestRefresh();
        }

    }

    /**
     * Drops the loader kept for this url.
     * 
     */
    public void statusChanged(int status, String url) {
        (Cleaner.getLoaders()).remove(url);
    }

    /**
     * Stores the image only if the url is still known to the cache.
     * 
     */
    public void imageLoaded(Image image, String url) {
        synchronized (Cleaner.getLock()) {
            (Cleaner.getLoaders()).remove(url);
            // An image for a url no longer known is not cached.
            if ((Cleaner.getRefCounts()).get(url) != null) {
                (Cleaner.getImages()).put(url, image);
                Cleaner.requestRefresh();
            } else {
                image = null;
            }
        }
    }
}
