package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Holds text with its size, style, font and BitmapFont together.
 */
public class TextStyle {
    public String text;
    public int size;
    public int style;
    public Font font;
    public BitmapFont styleInfo;

    public TextStyle(String t, int s, int st, Font f, BitmapFont sI) {
        text = t;
        size = s;
        style = st;
        font = f;
        styleInfo = sI;
    }
}
