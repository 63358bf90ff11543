/*
 * Text list entry that, for exclusive and multiple choice types, draws a radio or check icon left
 * of its text and swaps between an on and an off image as the selection changes. applyStyle may
 * load both images from style URLs, and layoutText builds small drawn icons for any still missing.
 * layoutText then measures the wider and taller of the pair, narrows the text by that width and
 * works out where icon and text sit vertically. paintAt draws the current icon and shifts the text
 * past it, while setSelected and toggle only pick which image is current.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseListItem extends TextItem
{
  /**
   * Built icons are static, so every instance shares them; each is drawn once with the iconColor
   * of the item that first needs it, and later color changes do not redraw it.
   */
  private static Image radioOnIcon;
  private static Image radioOffIcon;
  private static Image checkOnIcon;
  private static Image checkOffIcon;
  private boolean checkbox;
  private Image onImage;
  private Image offImage;
  public boolean selected;
  private Image currentImage;
  /**
   * Icon width plus horizontal padding; paintAt moves the text and its left border right by this
   * much.
   */
  private int choiceIconWidth;
  private int textOffsetY;
  public boolean showIcon;
  private int choiceType;
  private int iconColor;
  /**
   * Set when the style gives "none" for the off image; the off image is then neither built nor
   * measured.
   */
  private boolean noImage;
  private int iconY;

  public BaseListItem(String label, Image image, int type, Style2 style)
  {
    super(label, image, style);
    // Only exclusive and multiple choice types get an icon; other types lay out as plain text.
    this.showIcon = (type == Choice.EXCLUSIVE || type == Choice.MULTIPLE);
    this.choiceType = type;
    this.checkbox = (type == Choice.MULTIPLE);
    this.selectable = 3;
  }

  protected String getTypeName() {
    if (this.choiceType == Choice.EXCLUSIVE)
      return "radiobox";
    if (this.choiceType == Choice.MULTIPLE)
      return "checkbox";
    if (this.choiceType == Choice.IMPLICIT) {
      return "listitem";
    }
    return "popup";
  }

  protected void layoutText(int firstLineWidth, int lineWidth)
  {
    if (!this.showIcon) {
      super.layoutText(firstLineWidth, lineWidth);
      return;
    }
    if (this.onImage == null)
      this.onImage = createOnIcon();
    if ((this.offImage == null) && (!this.noImage)) {
      this.offImage = createOffIcon();
    }
    // Example: icons 12 and 12 wide with padding 2 give 14, so each text line gets 14 pixels less
    // and the content width grows back by 14.
    int iconWidth = this.onImage.getWidth();
    if ((!this.noImage) && (this.offImage.getWidth() > iconWidth))
      iconWidth = this.offImage.getWidth();
    iconWidth += this.paddingHorizontal;
    this.choiceIconWidth = iconWidth;
    int iconHeight = this.onImage.getHeight();
    if ((!this.noImage) && (this.offImage.getHeight() > iconHeight))
      iconHeight = this.offImage.getHeight();
    super.layoutText(firstLineWidth - iconWidth, lineWidth - iconWidth);
    this.contentWidth += iconWidth;
    if (this.contentHeight < iconHeight) {
      // Example: an icon 12 high over text 8 high gives textOffsetY 4, so the text's bottom lines
      // up with the icon's.
      this.textOffsetY = (iconHeight - this.contentHeight);
      this.contentHeight = iconHeight;
      this.iconY = 0;
    } else {
      // place the icon according to the vertical layout flags
      if ((this.layoutFlags & 0x10) == 16)
        this.iconY = 0;
      else if ((this.layoutFlags & 0x20) == 32)
        this.iconY = (this.contentHeight - iconHeight);
      else {
        // Example: content 20 high and an icon 12 high give iconY 4.
        this.iconY = ((this.contentHeight - iconHeight) / 2);
      }
      this.textOffsetY = 0;
    }
    // The current image is picked here as well, since setSelected may have run before the images
    // existed.
    if (this.selected)
      this.currentImage = this.onImage;
    else
      this.currentImage = this.offImage;
  }

  private Image createOnIcon()
  {
    if (this.checkbox) {
      if (checkOnIcon == null) {
        // A 12 by 12 double-outlined box crossed by both diagonals; the off icon is the same box
        // without them.
        checkOnIcon = Image.createImage(12, 12);
        Graphics g = checkOnIcon.getGraphics();
        g.setColor(this.iconColor);

        g.drawRect(0, 0, 11, 11);
        g.drawRect(1, 1, 9, 9);

        g.drawLine(0, 0, 11, 11);
        g.drawLine(11, 0, 0, 11);
      }

      return checkOnIcon;
    }if (radioOnIcon == null) {
      // An outlined circle: a color background, a white disc and a smaller color dot at its
      // center; the off icon is the same without the dot.
      radioOnIcon = Image.createImage(11, 11);
      Graphics g = radioOnIcon.getGraphics();
      g.setColor(this.iconColor);
      g.fillRect(0, 0, 12, 12);
      g.setColor(16777215);
      g.fillArc(1, 1, 9, 9, 0, 360);

      g.setColor(this.iconColor);
      g.fillArc(3, 3, 5, 5, 0, 360);
    }

    return radioOnIcon;
  }

  private Image createOffIcon()
  {
    if (this.checkbox) {
      if (checkOffIcon == null) {
        checkOffIcon = Image.createImage(12, 12);
        Graphics g = checkOffIcon.getGraphics();
        g.setColor(this.iconColor);

        g.drawRect(0, 0, 11, 11);
        g.drawRect(1, 1, 9, 9);
      }

      return checkOffIcon;
    }if (radioOffIcon == null) {
      radioOffIcon = Image.createImage(11, 11);
      Graphics g = radioOffIcon.getGraphics();
      g.setColor(this.iconColor);
      g.fillRect(0, 0, 12, 12);
      g.setColor(16777215);
      g.fillArc(1, 1, 9, 9, 0, 360);
    }

    return radioOffIcon;
  }

  public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g)
  {
    // The icon slot is kept even when no image is current, so the text stays aligned with rows
    // that show one.
    if (this.showIcon) {
      if (this.currentImage != null) {
        g.drawImage(this.currentImage, x, y + this.iconY, Graphics.TOP | Graphics.LEFT);
      }

      x += this.choiceIconWidth;
      leftBorder += this.choiceIconWidth;
      y += this.textOffsetY;
    }
    super.paintAt(x, y, leftBorder, rightBorder, g);
  }

  public void applyStyle(Style2 style)
  {
    super.applyStyle(style);

    // Icon settings are read only when an icon is shown, and each falls back to the parent's style
    // when this style lacks it.
    if (this.showIcon) {
      Style2 parentStyle = null;
      if (this.parent != null) {
        parentStyle = this.parent.style;
      }
      if (this.choiceType == Choice.EXCLUSIVE)
      {
        // Key 11 gives the URL loaded into onImage; key 12 below gives the one for offImage.
        String url = style.getString(11);

        if ((url == null) && (parentStyle != null))
        {
          url = parentStyle.getString(11);
        }
        loadImage(url, false);
      }

      if (this.choiceType == Choice.EXCLUSIVE)
      {
        String url = style.getString(12);
        if ("none".equals(url)) {
          this.noImage = true;
        } else {
          if ((url == null) && (parentStyle != null)) {
            url = parentStyle.getString(12);
          }
          loadImage(url, true);
        }
      }

      // Key 8 gives the icon color; with no color in either style, the previous iconColor stays.
      Color color = style.getColor(8);

      if ((color == null) && (parentStyle != null)) {
        color = parentStyle.getColor(8);
      }
      if (color != null)
        this.iconColor = color.getRgb();
    }
  }

  private void loadImage(String url, boolean isOffImage)
  {
    // A null URL keeps the current image, so layoutText builds the default icon if none was set.
    if (url == null)
      return;
    // A load failure is logged and leaves the field as it was.
    try {
      if (isOffImage)
        this.offImage = StyleRegistry.loadImage(url, this, true);
      else
        this.onImage = StyleRegistry.loadImage(url, this, true);
    }
    catch (IOException e) {
      Logger.log("error", "de.enough.polish.ui.ChoiceItem", 404, "Unable to load image [" + url + "]", e);
    }
  }

  public void setSelected(boolean selected)
  {
    // Switches the painted icon without relayout; sizes were already fixed from both images in
    // layoutText.
    this.selected = selected;
    if (selected)
      this.currentImage = this.onImage;
    else
      this.currentImage = this.offImage;
  }

  public void toggle()
  {
    setSelected(!this.selected);
  }
}
