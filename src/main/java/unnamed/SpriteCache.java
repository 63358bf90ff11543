package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Threaded sprite cache
 *
 */
public class SpriteCache implements Overlay
{
    /**
     * Volatile because isVisible reads this flag without holding the lock.
     */
    private volatile boolean animating = false;

    /** Current singleton instance. */
    private static SpriteCache instance = new SpriteCache();

    /** All stored sprites. */
    private Hashtable entries = new Hashtable();

    /**
     * Hide constructor from outside.
     */
    private SpriteCache()
    {
    }

    /**
     * Obtain singleton.
     *
     * @return the singleton
     */
    public static SpriteCache getInstance()
    {
        return instance;
    }

    /**
     * Return a new sprite to use.
     *
     * @param entryPath the path to entry to show
     * @param frameCount the number of frames to slice original images at
     * @param caller the caller to use to test for equality
     * @return the new sprite to use or null on error
     */
    public synchronized SpriteEntry acquire(final String entryPath,
            final int frameCount, final Object caller)
    {
        // A cached entry is returned as it is, even if this call passes a different frameCount.
        SpriteEntry ret = (SpriteEntry) entries.get(entryPath);
        if (ret == null) {
            try {
                Image img = Image.createImage(entryPath);
                int frameW = img.getWidth();
                // Frames are stacked vertically and sliced with integer division: a 64x200 image
                // with 3 frames gives 64x66 frames, and the last 2 rows go unused. A frameCount of
                // zero throws ArithmeticException, which is not caught here.
                int frameH = (img.getHeight() / frameCount);
                Sprite sprite = new Sprite(img, frameW, frameH);

                ret = new SpriteEntry();
                ret.sprite = sprite;
                ret.frameWidth = frameW;
                ret.frameHeight = frameH;

                entries.put(entryPath, ret);

                // The overlay is registered only when animation was off, so it is added once per
                // active period.
                if (!animating) {
                    animating = true;
                    Overlays.getInstance().add(this);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // The entry is still null only if loading failed, and then the caller is not recorded.
            if (ret == null) {
                return null;
            }
        }
        // Holders are keyed by the caller itself, so acquiring twice with one caller needs only
        // one release.
        ret.holders.put(caller, caller);
        return ret;
    }

    /**
     * Release a sprite again.
     *
     * @param entryPath the entry to release
     * @param caller the caller to release
     */
    public synchronized void release(final String entryPath, final Object caller)
    {
        SpriteEntry entry = (SpriteEntry) entries.get(entryPath);
        if (entry != null) {
            entry.holders.remove(caller);
            if (entry.holders.isEmpty()) {
                entries.remove(entryPath);
                if (entries.size() == 0) {
                    // The overlay stays registered here. The next isVisible call sees the flag
                    // cleared and removes it.
                    animating = false;
                }
            }
        }
    }

    /**
     * Timer event to use to advance showing of sprites.
     */
    public boolean isVisible()
    {
        if (animating) {
            // Frames advance under the lock so acquire and release cannot change the table during
            // the enumeration.
            synchronized (this) {
                try {
                    Enumeration en = entries.elements();
                    while (en.hasMoreElements()) {
                        SpriteEntry entry = (SpriteEntry) en.nextElement();
                        entry.sprite.nextFrame();
                    }
                } catch (Exception e) {
                    // DO IGNORE
                }
            }
            return true;
        } else {
            Overlays.getInstance().remove(this);
            return false;
        }
    }

    public boolean keyPressed(javax.microedition.lcdui.Canvas c, int keyCode) 
    {
        return false;
    }

    public boolean keyRepeated(javax.microedition.lcdui.Canvas c, int keyCode) 
    {
        return false;
    }

    public boolean keyReleased(javax.microedition.lcdui.Canvas c, int keyCode) 
    {
        return false;
    }    


    public void paint(Graphics g) 
    {
    }

    public void setSize(int width, int height) 
    {
    }
}
