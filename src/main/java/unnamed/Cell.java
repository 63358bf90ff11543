/*
 * Describes one image cell in a laid-out flow: it holds a style table, an image key, a
 * selected-image key, an optional text and a command. Images are fetched from Cleaner by key as
 * either an Image or a Sprite, and the selected key is tried first while the cell is selected.
 * layout reads an optional width and height from the style, then either defers the cell to the
 * ChatFlow or hands it an ImageElement box. unload drops the image references and releases both
 * keys back to Cleaner.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Cell extends ElementData {

    /**
     * Set only when Cleaner returns a Sprite, and never cleared afterwards; layout and copy read
     * it to choose the sprite over the image.
     */
    private boolean isSprite;
    private Sprite sprite;
    private ExtendedCommand source;
    protected Image image;
    private String imageKey, selectedImageKey;
    /**
     * Guards releaseImages so its Cleaner.loadImage calls run once per cell; a copy starts with it
     * false again.
     */
    private boolean released = false;
    private String text;
    private ChatFlow listener = null;
    /**
     * Explicit size taken from the style; -1 means none was given, and the drawable's own size is
     * used instead.
     */
    int width = -1;
    int height = -1;

    public Cell(Hashtable attributes, String image, String selectedImage, String text, ExtendedCommand glink) {
        this.attributes = attributes;
        this.source = glink;
        this.imageKey = image;
        this.selectedImageKey = selectedImage;
        this.text = text;
    }

    private Cell() {
    }

    public void detach() {
        this.source = null;
    }

    public boolean layout(int clientWidth, int containerWidth, ChatFlow listener) {
        // The image is reloaded first, because the selection may have changed which key applies;
        // the method returns true only when the cell is deferred and its style says display
        // inline.
        this.loadImage();
        this.listener = listener;
        this.laidOut = true;
        Hashtable attributes = this.attributes;
        // While selected, a nested "selectedstyle" table replaces the whole style for the size and
        // display lookups and for the box that is built.
        if (attributes != null && this.selected
                && attributes.get("selectedstyle") instanceof Hashtable) {
            attributes = (Hashtable) attributes.get("selectedstyle");
        }
        // Both keys must be present for either to apply; a value that fails to parse keeps the
        // earlier size, possibly with width updated and height not.
        if (attributes != null && attributes.get("width") != null && attributes.get("height") != null) {
            try {
                width = Integer.parseInt((String) attributes.get("width"));
                height = Integer.parseInt((String) attributes.get("height"));
            } catch (NumberFormatException ex) {
            }
        } else {
            width = -1;
            height = -1;
        }
        // && binds tighter than ||, so this means: no size, no sprite and no image, or a sprite
        // cell whose sprite is missing; a cell with an explicit size but no image still goes on to
        // get a box.
        if (width == -1 && height == -1 && !this.isSprite && this.image == null
                || this.isSprite
                && this.sprite == null) {
            this.releaseImages();
            return false;
        } else {
            int imageWidth,
                    imageHeight;
            if (width != -1 || height != -1) {
                imageWidth = width;
                imageHeight = height;
            } else if (this.isSprite) {
                imageWidth = this.sprite.getWidth();
                imageHeight = this.sprite.getHeight();
            } else {
                imageWidth = this.image.getWidth();
                imageHeight = this.image.getHeight();
            }
            // Only an image wider than the client area that still fits the container is deferred;
            // with clientWidth 100 and containerWidth 240, a width of 150 is deferred while 80 and
            // 300 both get a box now.
            if (imageWidth > clientWidth && imageWidth > clientWidth && imageWidth <= containerWidth) {
                listener.addDeferred(this);

                if (attributes != null && attributes.get("display") != null && attributes.get("display").equals("inline")) {
                    return true;
                }

            } else {
                if (this.isSprite) {
                    listener.layoutBox(new ImageElement(this, this, attributes, this.sprite, imageWidth, imageHeight));
                } else {
                    listener.layoutBox(new ImageElement(this, this, attributes, this.image, imageWidth, imageHeight));
                }
            }
            return false;
        }
    }

    public boolean hasSource() {
        return this.source != null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Reloading switches to the selected image when the cell has one.
        this.loadImage();
    }

    public ExtendedCommand getCommand() {
        return this.source;
    }

    public void unload() {
        super.unload();
        // release images here
        this.image = null;
        this.sprite = null;
        if (this.imageKey != null) {
            Cleaner.releaseImage(this.imageKey);
        }
        if (this.selectedImageKey != null) {
            Cleaner.releaseImage(this.selectedImageKey);
        }
    }

    public void onShow() {
    }

    public ElementData copy() {
        // The copy shares the style table, image, sprite and command, but starts unselected, with
        // no listener and with released false, so its first load asks Cleaner again.
        Cell copy = new Cell();

        copy.attributes = this.attributes;
        copy.isSprite = this.isSprite;
        copy.sprite = this.sprite;
        copy.source = this.source;
        copy.image = this.image;
        copy.imageKey = this.imageKey;
        copy.selectedImageKey = this.selectedImageKey;
        copy.selected = false;
        copy.listener = null;
        copy.width = this.width;
        copy.height = this.height;
        copy.text = this.text;

        return copy;
    }

    public String toString() {
        return this.text != null ? this.text : "";
    }

    private void loadImage() {
        this.releaseImages();
        // A missing selected image falls back to the normal key; an object that is neither Image
        // nor Sprite, or no object at all, leaves the previous image or sprite in place.
        Object object = null;
        if (selected) {
            if (this.selectedImageKey != null) {
                object = Cleaner.getImage(this.selectedImageKey);
            }
        }
        if (object == null && this.imageKey != null) {
            object = Cleaner.getImage(this.imageKey);
        }
        if (object != null) {
            if (object instanceof Image) {
                this.image = (Image) object;
            } else if (object instanceof Sprite) {
                this.sprite = (Sprite) object;
                this.isSprite = true;
            }
        }
    }

    /**
     * Requests (loads) the Cleaner images at most once per cell, since released is never reset.
     */
    private void releaseImages() {
        if (!this.released) {
            this.released = true;
            if (this.imageKey != null) {
                Cleaner.loadImage(this.imageKey);
            }
            if (this.selectedImageKey != null) {
                Cleaner.loadImage(this.selectedImageKey);
            }
        }
    }

    public int getKind() {
        return 1;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getText() {
        return this.text;
    }
}
