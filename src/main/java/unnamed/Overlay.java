package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A layer painted over the canvas and offered its key events. OnScreenInputManager derives its
 * whole layout from the last setSize call.
 */
public interface Overlay
{
    /**
     * Paint the overlay
     * @param graphics
     */
    public void paint(Graphics graphics);

    /**
     * @param width
     * @param height
     */
    public void setSize(int width, int height);

    public boolean isVisible();

    /**
     * Handle key presses
     * @param canvas
     * @param keyCode
     */
    public boolean keyPressed(Canvas canvas, int keyCode);

    /**
     * @param canvas
     * @param keyCode
     */
    public boolean keyReleased(Canvas canvas, int keyCode);

    /**
     * @param canvas
     * @param keyCode
     */
    public boolean keyRepeated(Canvas canvas, int keyCode);

}
