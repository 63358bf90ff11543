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
    public void putSprite(Sprite image, String url) {
        // Evicts before inserting and trims after, to keep the cache bounded.
        synchronized (Cleaner.getLock()) {
            Cleaner.evict();
            Cleaner.getCache().put(url, (Object) image);
            Cleaner.trim();
        }

    }

    /**
     * Drops the pending entry for this url.
     * 
     */
    public void discard(int width, String url) {
        (Cleaner.getPending()).remove(url);
    }

    /**
     * Stores the image only if the url is still known to the cache.
     * 
     */
    public void putImage(Image sprite, String url) {
        synchronized (Cleaner.getLock()) {
            (Cleaner.getPending()).remove(url);
            // An image for a url no longer known is not cached.
            if ((Cleaner.getKnown()).get(url) != null) {
                (Cleaner.getCache()).put(url, (Object) sprite);
                Cleaner.trim();
            } else {
                sprite = null;
            }
        }
    }
}
