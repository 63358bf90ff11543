package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds text with its colour, alignment, font and Font2 together.
 */
public class TextStyle {
    public String text;
    public int color;
    public int align;
    public Font font;
    public Font2 styleInfo;
    /** Item layout before and after the text, and its padding; -1 when the line gives none. */
    public int layoutBefore = -1, layoutAfter = -1, padding = -1;

    public TextStyle(String text, int color, int align, Font font, Font2 styleInfo) {
        this.text = text;
        this.color = color;
        this.align = align;
        this.font = font;
        this.styleInfo = styleInfo;
    }
}
