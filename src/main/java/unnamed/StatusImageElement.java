/*
 * An inline element that shows one image, sizing its box from the image and drawing it at its
 * top-left corner. It is never focusable, and its enabled state follows the owning ChatStatusItem.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class StatusImageElement extends Element {

    Image image = null;
    private final ChatStatusItem owner;

    public StatusImageElement(ChatStatusItem owner, ElementData parent, Hashtable attributes, Image image) {
        super(parent);
        this.owner = owner;
        this.attributes = attributes;
        this.image = image;
        // The image must be non-null, since it is dereferenced here to size the box.
        this.boxWidth = this.image.getWidth();
        this.boxHeight = this.image.getHeight();
    }

    public boolean isFocusable() {
        return false;
    }

    public void paint(Graphics g) {
        // The image is drawn first, so anything the superclass paints appears on top.
        g.drawImage(this.image, this.left, this.top, Graphics.TOP | Graphics.LEFT);
        super.paint(g);
    }

    /**
     * Only dimension 1 reports a size, the box width; every other request gives 0.
     */
    protected int getDimension(int p) {
        if (p == 1) {
            return this.boxWidth;
        }
        return 0;
    }

    public int getItemType() {
        return 1;
    }

    public boolean isEnabled() {
        return this.owner.enabled;
    }
}
