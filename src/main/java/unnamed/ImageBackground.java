/*
 * Paints an optional solid fill and then an image onto a rectangle, placing the image by a
 * Graphics anchor mask plus fixed x and y offsets. The image is loaded from its path on the first
 * paint call. imageLoaded stays true afterwards even if that load failed, so the path is not tried
 * again until reset clears it. setImage lets a caller supply the image directly instead.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBackground extends BorderBase {

    private Image image;
    private int backgroundColor;
    private boolean imageLoaded;
    private String imagePath;
    private int alignment;
    private boolean centered;
    private int offsetX;
    private int offsetY;

    public ImageBackground(int color, String path, int align, int oX, int oY) {
        super();
        this.backgroundColor = color;
        this.imagePath = path;
        this.alignment = align;
        this.offsetX = oX;
        this.offsetY = oY;
        // centered is true only when the alignment is exactly HCENTER|VCENTER; any extra anchor
        // bits send painting through the general branch.
        this.centered = (align == (Graphics.HCENTER | Graphics.VCENTER));
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
        int xPos = x;
        int yPos = y;
        if (!this.imageLoaded) {
            try {
                this.image = StyleRegistry.loadImage(this.imagePath, this, false);
            } catch (IOException e) {
                Logger.log("error", "de.enough.polish.ui.backgrounds.ImageBackground", 167, "unable to load image [" + this.imagePath + "]", e);
            }
            // Set after the attempt whatever its outcome, so a failed load leaves image null and
            // later paints skip the image instead of retrying on every frame.
            this.imageLoaded = true;
        }
        // A color of -1 means no fill.
        if (this.backgroundColor != -1) {
            g.setColor(this.backgroundColor);
            g.fillRect(x, y, width, height);
        }
        xPos += this.offsetX;
        yPos += this.offsetY;
        if (this.image != null) {
            if (this.centered) {
                xPos += width / 2;
                yPos += height / 2;
                g.drawImage(this.image, xPos, yPos, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // Turns the anchor bits into a reference point inside the rectangle so drawImage's
                // anchor then places the image there; e.g. width 100 moves xPos by 50 for HCENTER,
                // by 100 for RIGHT, and not at all otherwise.
                if ((this.alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                    xPos += width / 2;
                } else if ((this.alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                    xPos += width;
                }
                if ((this.alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                    yPos += height / 2;
                } else if ((this.alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    yPos += height;
                }
                g.drawImage(this.image, xPos, yPos, this.alignment);
            }
        }
    }

    public void setImage(Image image) {
        this.image = image;
        this.imageLoaded = image != null;
    }

    /**
     * Only path-based backgrounds are cleared, so an image given through setImage with a null path
     * survives a reset.
     */
    public void reset() {
        if (this.imagePath != null) {
            this.imageLoaded = false;
            this.image = null;
        }
    }

    public ImageBackground() {
    }
}
