/*
 * Element inside a Cell that draws an Image or a Sprite centred in a fixed box and clipped to it.
 * When neither is present it draws a grey outline instead. The box size is also kept in boxWidth
 * and boxHeight, which getDimension reports. Styling switches to a nested "selectedstyle" table
 * while the owning cell is selected.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class ImageElement extends Element {
  private final Cell owner;
  int width;
  int height;
  Image image;
  Sprite sprite;

  public ImageElement(Cell owner, ElementData data, Hashtable table, Image image, int width, int height) {
    super(data);
    this.owner = owner;
    this.image = null;
    sprite = null;
    attributes = table;
    this.image = image;
    this.boxWidth = width;
    this.boxHeight = height;
    this.width = width;
    this.height = height;
  }

  public ImageElement(Cell owner, ElementData data, Hashtable table, Sprite sprite, int width, int height) {
    super(data);
    this.owner = owner;
    image = null;
    this.sprite = null;
    attributes = table;
    this.sprite = sprite;
    this.boxWidth = width;
    this.boxHeight = height;
    this.width = width;
    this.height = height;
  }

  public boolean isFocusable() {
    return false;
  }

  /**
   * A mismatch between picture and box size is centred by shifting half the difference. A 40 px
   * wide image in a 30 px box gives x -= 5, showing its middle 30 px; a 20 px image in a 30 px box
   * gives x += 5.
   */
  public void paint(Graphics g) {
    int x = left;
    int y = top;
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    if (image != null) {
      if (width != image.getWidth()) {
        x -= (image.getWidth() - width) / 2;
      }
      if (height != image.getHeight()) {
        y -= (image.getHeight() - height) / 2;
      }
      g.clipRect(left, top, width, height);
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    } else if (sprite != null) {
      if (width != sprite.getWidth()) {
        x -= (sprite.getWidth() - width) / 2;
      }
      if (height != sprite.getHeight()) {
        y -= (sprite.getHeight() - height) / 2;
      }
      g.clipRect(left, top, width, height);
      sprite.setPosition(x, y);
      sprite.paint(g);
    } else {
      g.setColor(128, 128, 128);
      // height - 1 keeps the outline inside the box, because drawRect covers height + 1 rows.
      g.drawRect(left, top, width, height - 1);
    }
    super.paint(g);
    // The caller's clip is restored after super.paint, so drawing after this element is not
    // confined to the box.
    g.setClip(cx, cy, cw, ch);
  }

  protected int getDimension(int which) {
    // Only dimension 1 reports a size (the box width); any other request returns 0.
    if (which == 1) {
      return boxWidth;
    } else {
      return 0;
    }
  }

  public int getKind() {
    return 1;
  }

  public Hashtable getStyle() {
    Hashtable state = attributes;
    // A "selectedstyle" entry is used only when it is itself a Hashtable; otherwise the plain
    // attributes apply.
    if (owner.selected && state.get("selectedstyle") instanceof Hashtable) {
      state = (Hashtable) state.get("selectedstyle");
    }
    return state;
  }

  public boolean isSelected() {
    return owner.selected;
  }

}
