/*
 * Form item showing text laid out in one of three ways: through a glyph-based Font2 source into a
 * WrappedText, as one unwrapped line that scrolls or is cut short when too wide, or as lines split
 * to the given widths with a platform font. applyStyle takes the color, font, glyph source and
 * wrap setting from the style unless a setter has stored an override. setText, setTextColor,
 * setFont and setStyle then relayout. paintAt draws whichever result layoutText left, and tick
 * moves a too-wide single line back and forth.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public class StringItem extends FormItem
{
  protected String text;
  protected String[] lines;
  protected int textColor;
  /**
   * -1 means no override, so the style's color is used at each applyStyle.
   */
  protected int textColorOverride = -1;
  protected Font font;
  /**
   * When set, this replaces the style font at every applyStyle.
   */
  protected Font fontOverride;
  protected Font2 styleSource = null;
  /**
   * When set, this is used instead of a Font2 loaded from the style's font name.
   */
  protected Font2 styleSourceOverride = null;
  /**
   * Set only when a glyph source laid out the text; paintAt then draws it instead of lines.
   */
  protected WrappedText layout = null;
  protected boolean noWrap;
  protected boolean scrolling;
  /**
   * When false, a too-wide single line is cut with ".." instead of scrolling.
   */
  protected boolean cyclic = true;
  /**
   * Horizontal shift of a scrolling line, 0 or negative; tick changes it by 1 every other frame.
   */
  protected int scrollOffset;

  /**
   * Full pixel width of the scrolling line.
   */
  private int scrollWidth;

  private boolean scrollBack;
  private boolean skipFrame;

  public StringItem(String label, String text, Style2 style)
  {
    this(label, text, 0, style);
  }

  public StringItem(String label, String text, int mode, Style2 style) {
    super(label, 0, mode, style);

    this.text = text;
  }

  public boolean tick()
  {
    boolean changed = super.tick();
    if ((this.noWrap) && (this.scrolling) && (this.cyclic)) {
      // the text only moves every second frame
      if (this.skipFrame)
        this.skipFrame = false;
      else {
        // Example: with scrollWidth 150 and contentWidth 100 the offset falls to -51, where 99 <
        // 100 turns it back, then it climbs to 0 and turns again.
        if (this.scrollBack) {
          this.scrollOffset += 1;
          if (this.scrollOffset >= 0)
            this.scrollBack = false;
        } else {
          this.scrollOffset -= 1;
          if (this.scrollOffset + this.scrollWidth < this.contentWidth) {
            this.scrollBack = true;
          }
        }
        // Reports that the visible text moved on this frame.
        changed = true;
        this.skipFrame = true;
      }
    }
    return changed;
  }

  protected void showItem(Style2 style) {
    super.showItem(style);
    if (this.scrolling) {
      // Each showing restarts a scrolling line from its left end.
      this.scrollOffset = 0;
    }
  }

  public String getText()
  {
    return this.text;
  }

  public String getTrimmedText() {
    // Requires non-null text; setText(null) leaves text null.
    return this.text.trim();
  }

  public void setText(String text)
  {
    setText(text, null);
  }

  public void setText(String text, Style2 style)
  {
    // The style is applied before the text changes, and relayout makes the new text be laid out
    // again; null text also drops the old lines.
    if (style != null)
      applyStyle(style);
    this.text = text;
    if (text == null) {
      this.lines = null;
    }
    relayout();
  }

  public void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g)
  {
    if (this.text != null) {
      if (this.layout != null) {
        // A WrappedText is drawn from one anchor x, which is the center or the right border for
        // those layouts.
        if (this.isLayoutCenter)
          x = leftBorder + (rightBorder - leftBorder) / 2;
        else if (this.isLayoutRight) {
          x = rightBorder;
        }
        this.layout.draw(x, y, g);
      } else {
        g.setFont(this.font);
        g.setColor(this.textColor);
        // Each line moves down by the font height plus the vertical spacing.
        int lineHeight = this.font.getHeight() + this.verticalSpacing;
        int centerX = 0;
        if (this.isLayoutCenter)
          centerX = leftBorder + (rightBorder - leftBorder) / 2;
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        // The clip is saved and narrowed to the content box so the shifted line cannot spill past
        // it; it is restored after the loop.
        if ((this.noWrap) && (this.scrolling)) {
          clipX = g.getClipX();
          clipY = g.getClipY();
          clipWidth = g.getClipWidth();
          clipHeight = g.getClipHeight();
          g.clipRect(x, y, this.contentWidth, this.contentHeight);
        }
        for (int i = 0; i < this.lines.length; i++) {
          String line = this.lines[i];
          int lineX = x;
          int lineY = y;

          int anchor = Graphics.TOP | Graphics.LEFT;
          if (this.isLayoutRight) {
            lineX = rightBorder;
            anchor = Graphics.TOP | Graphics.RIGHT;
          } else if (this.isLayoutCenter) {
            lineX = centerX;
            anchor = Graphics.TOP | Graphics.HCENTER;
          }
          // Scrolling overrides right and center alignment: the line starts at x shifted by
          // scrollOffset.
          if (this.scrolling) {
            lineX = x + this.scrollOffset;
            anchor = Graphics.TOP | Graphics.LEFT;
          }
          g.drawString(line, lineX, lineY, anchor);

          // Only the first line starts at x, which may follow a label; later lines start at
          // leftBorder.
          x = leftBorder;
          y += lineHeight;
        }
        if ((this.noWrap) && (this.scrolling))
          g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
    }
  }

  protected void layoutText(int firstLineWidth, int lineWidth)
  {
    // Only a glyph source lays out into layout; paint takes the plain lines while it is null.
    this.layout = null;
    // A missing font falls back to the default so the plain-font paths below can measure.
    if ((this.text != null) && (this.font == null)) {
      this.font = Font.getDefaultFont();
    }
    if (this.text == null) {
      this.contentHeight = 0;
      this.contentWidth = 0;
    } else if (this.styleSource != null) {
      int alignment = Graphics.LEFT;
      if (this.isLayoutCenter)
        alignment = Graphics.HCENTER;
      else if (this.isLayoutRight) {
        alignment = Graphics.RIGHT;
      }
      this.layout = this.styleSource.wrap(this.text);
      if (this.noWrap) {
        // A huge first-line width keeps unwrapped text on one line; the width is still capped at
        // lineWidth below.
        firstLineWidth = 10000;
      }
      this.layout.layout(firstLineWidth, lineWidth, this.verticalSpacing, alignment);
      this.contentHeight = this.layout.getTotalHeight();
      this.contentWidth = this.layout.getMaxLineWidth();
      if (this.contentWidth > lineWidth)
        this.contentWidth = lineWidth;
    }
    else if (this.noWrap) {
      this.lines = new String[] { this.text };

      int textWidth = this.font.stringWidth(this.text);
      if (textWidth > lineWidth) {
        // When the text is too wide, the box is cut to lineWidth and tick scrolls the full width
        // through it.
        this.scrolling = true;
        this.scrollWidth = textWidth;
        this.scrollBack = false;
        this.contentWidth = lineWidth;

        if (!this.cyclic)
        {
          // cut the text to roughly what fits and mark it as truncated
          int visibleChars = this.text.length() * lineWidth / textWidth - 1;

          // With one character or fewer left, the full text stays, clipped to the box when
          // painted.
          if (visibleChars > 1) {
            this.lines = new String[] { this.text.substring(0, visibleChars) + ".." };
          }
        }
      } else {
        this.scrolling = false;
        this.contentWidth = textWidth;
      }
      this.contentHeight = this.font.getHeight();
    }
    else
    {
      String[] wrappedLines = TextSplitter.splitText(this.text, this.font, firstLineWidth, lineWidth);

      int fontHeight = this.font.getHeight();
      // Example: 3 lines, a font 12 high and spacing 2 give 3*14 - 2 = 40, since spacing only goes
      // between lines.
      this.contentHeight = (wrappedLines.length * (fontHeight + this.verticalSpacing) - this.verticalSpacing);
      int maxWidth = 0;
      for (int i = 0; i < wrappedLines.length; i++) {
        String line = wrappedLines[i];
        int width = this.font.stringWidth(line);
        if (width > maxWidth) {
          maxWidth = width;
        }
      }
      this.contentWidth = maxWidth;
      this.lines = wrappedLines;
    }
  }

  public void applyStyle(Style2 style)
  {
    super.applyStyle(style);
    if (this.textColorOverride == -1)
      this.textColor = style.getColor();
    else {
      this.textColor = this.textColorOverride;
    }
    if (this.fontOverride == null)
      this.font = style.font;
    else {
      this.font = this.fontOverride;
    }
    // Key 38 names a Font2 to load; an override source wins, and with neither the source becomes
    // null and the plain-font paths are used.
    String fontName = style.getString(38);

    if ((fontName != null) && (this.styleSourceOverride == null))
      this.styleSource = Font2.load(fontName);
    else {
      this.styleSource = this.styleSourceOverride;
    }
    // Key 150 turns wrapping on or off; without it noWrap keeps its value.
    Boolean wrap = style.getBoolean(150);
    if (wrap != null)
      this.noWrap = (!wrap.booleanValue());
  }

  protected String getTypeName()
  {
    // Selectable value 2 maps to "button", 1 to "a" and anything else to "p".
    if (this.selectable == 2)
      return "button";
    if (this.selectable == 1) {
      return "a";
    }
    return "p";
  }

  public String toString()
  {
    return "StringItem " + super.toString() + ": \"" + getText() + "\"";
  }

  public void destroy() {
    super.destroy();
  }

  public void setTextColor(int color) {
    // Also sets the current color at once; -1 still shows now, but the style's color returns at
    // the next applyStyle.
    this.textColorOverride = color;
    this.textColor = color;
    relayout();
  }

  /** Starts the entry on a new line, with the given layout flags. */
  public void setLayoutBefore(int layout) {
    // The flags are added to the current ones; none are cleared.
    setLayout(this.layoutFlags | layout | Item.LAYOUT_NEWLINE_BEFORE);
  }

  /** Ends the line after the entry, with the given layout flags. */
  public void setLayoutAfter(int layout) {
    setLayout(this.layoutFlags | layout | Item.LAYOUT_NEWLINE_AFTER);
  }

  public void setFont(Font font) {
    this.fontOverride = font;
    this.font = font;
    relayout();
  }

  public void setStyle(Font2 styleSource) {
    // A null override lets the style's font name choose the source again at the next applyStyle.
    this.styleSourceOverride = styleSource;
    this.layout = null;
    relayout();
  }
}
