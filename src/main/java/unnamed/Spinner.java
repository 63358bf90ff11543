/*
 * Shows an animated sprite strip from a shared cache at a fixed preferred size, requesting
 * relayout on each tick while it runs. stopAnimation sets stopped and releases the cache entry,
 * after which paint and tick do nothing. All three methods synchronize on the spinner, so a stop
 * cannot interleave with an acquire.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spinner extends LayoutItem {

    private String spinnerPath = "/spinner.png";
    private int frameCount = 12;
    private int spinnerWidth = 0;
    private int spinnerHeight = 0;
    private boolean animated = true;
    /**
     * volatile is in addition to the locking; it is only read and written inside synchronized
     * blocks here.
     */
    private volatile boolean stopped = false;

    protected Spinner(int spinnerWidth, int spinnerHeight) {
        super(null);
        this.spinnerWidth = spinnerWidth;
        this.spinnerHeight = spinnerHeight;
    }

    public synchronized void stopAnimation() {
        stopped = true;
        // The path and the spinner itself identify the entry, the same pair that acquire passes.
        SpriteCache.getInstance().release(spinnerPath, this);
    }

    protected int getHeightForWidth(int p_width) {
        return this.spinnerHeight;
    }

    protected int getPreferredWidth(int p_height) {
        return this.spinnerWidth;
    }

    protected void paintContent(Graphics g, int x, int y) {
        synchronized (this) {
            if (!stopped) {
                SpriteEntry entry = SpriteCache.getInstance().acquire(spinnerPath, frameCount, this);
                if (entry.sprite != null) {
                    entry.sprite.setPosition((x - entry.frameWidth) / 2, (y - entry.frameHeight) / 2);
                    entry.sprite.paint(g);
                }
            }
        }
    }

    /**
     * Returning true keeps the animation going only when the sprite is available and animated is
     * set; a missing sprite returns false without invalidating the layout.
     */
    public boolean tick() {
        synchronized (this) {
            if (!stopped) {
                SpriteEntry entry = SpriteCache.getInstance().acquire(spinnerPath, frameCount, this);
                if (entry.sprite != null && animated) {
                    invalidateLayout();
                    return true;
                }
                return false;
            }
            return false;
        }
    }
}
