/*
 * Form item that shows either an image or one line of text, with the image taking priority when
 * both are set. applyStyle stores a color, a font and a style name. layoutText sizes the content
 * from the image or the font, and when a style name is set it loads a Font2 styler that paintAt
 * then uses for the text in place of drawString. Images can be aligned left, center or right
 * within their cell.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelItem extends FormItem {
  private Image image;
  private String text;
  private int textColor;
  private Font font;
  private int imageOffsetY;
  /**
   * -1 means no override; any other value replaces the measured content height.
   */
  private int fixedHeight = -1;
  private String styleName = null;
  private Font2 styler = null;

  public LabelItem(String name, Image image, int flags, String label, Style2 style) {
    this(name, image, flags, label, 0, style);
  }

  public LabelItem(String name, Image image, int flags, String label, int orientation, Style2 style) {
    super(name, flags, orientation, style);
    this.image = image;
    this.text = label;
  }

  public void setImage(Image img) {
    this.image = img;
    // Layout is redone only when the item was measured, and the flag is cleared first so the
    // repaint runs once per change.
    if (initialized) {
      initialized = false;
      repaint();
    }
  }

  public void paintAt(int left, int top, int cellLeft, int right, Graphics g) {
    if (image != null) {
      int y = top + imageOffsetY;
      // Only images follow alignment; text is always drawn from the left and the top.
      if (aligned) {
        if (isLayoutCenter) {
          g.drawImage(image, left + (right - left) / 2, y, Graphics.HCENTER | Graphics.TOP);
        } else if (isLayoutRight) {
          g.drawImage(image, right, y, Graphics.RIGHT | Graphics.TOP);
        } else {
          g.drawImage(image, left, y, Graphics.LEFT | Graphics.TOP);
        }
      } else {
        g.drawImage(image, left, y, Graphics.LEFT | Graphics.TOP);
      }
    } else if (text != null) {
      if (styler == null) {
        g.setColor(textColor);
        g.setFont(font);
        g.drawString(text, left, top, Graphics.LEFT | Graphics.TOP);
      } else {
        styler.wrap(text).draw(left, top, g);
      }
    }
  }

  protected void layoutText(int wT, int hT) {
    // A 32 by 16 image gives content width 32 and content height 16.
    if (image != null) {
      contentHeight = image.getHeight();
      contentWidth = image.getWidth();
    } else if (text != null) {
      // Falls back to the default font so that text can be measured before applyStyle has set one.
      if (font == null)
        font = Font.getDefaultFont();
      contentHeight = font.getHeight();
      contentWidth = font.stringWidth(text);
    } else {
      contentHeight = 0;
      contentWidth = 0;
    }

    if (fixedHeight != -1)
      contentHeight = fixedHeight;

    // The styler is loaded again on each layout, and until the first layout paintAt draws the text
    // plainly.
    if (styleName != null) {
      styler = Font2.load(styleName);
    }

  }

  protected String getTypeName() {
    return "img";
  }

  public void applyStyle(Style2 style) {
    super.applyStyle(style);
    textColor = style.getColor();
    font = style.font;
    styleName = style.getString(38);
  }
}
