package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds text with its size, style, font and Font2 together.
 */
public class TextStyle {
    public String text;
    public int size;
    public int style;
    public Font font;
    public Font2 styleInfo;
    /** Item layout before and after the text, and its padding; -1 when the line gives none. */
    public int layoutBefore = -1, layoutAfter = -1, padding = -1;

    public TextStyle(String t, int s, int st, Font f, Font2 sI) {
        text = t;
        size = s;
        style = st;
        font = f;
        styleInfo = sI;
    }
}
