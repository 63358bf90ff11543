/*
 * One line of text laid out as a box of a flow: it is sized from either wrapped bitmap glyphs or
 * an lcdui Font. It paints through whichever of the two it was built with.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of a text element, as a box of a ChatFlow: drawn with a bitmap font or the system font.
 */
class TextChunk extends Element {

    private String text;

    private WrappedText glyphs;

    private Font font;

    public TextChunk(ElementData data, Hashtable attributes, String text, WrappedText glyphs) {
        super(data);
        this.attributes = attributes;
        this.text = text;
        this.glyphs = glyphs;
        // The box is as wide as the widest wrapped line and as tall as all the lines together.
        boxWidth = glyphs.getMaxLineWidth();
        boxHeight = glyphs.getTotalHeight();
    }

    public TextChunk(ElementData data, Hashtable attributes, String text, Font font) {
        super(data);
        this.attributes = attributes;
        this.text = text;
        this.font = font;
        boxWidth = font.stringWidth(text);
        boxHeight = font.getHeight();
    }

    protected int getDimension(int which) {
        // Only dimension 1 reports a size (the box width); every other dimension gives 0.
        return which == 1 ? boxWidth : 0;
    }

    public void paint(Graphics g) {
        // Only the first constructor sets glyphs, so a chunk built with a Font draws its text in
        // black through the else branch.
        if (glyphs != null) {
            glyphs.draw(left, top, g);
        } else {
            g.setColor(0);
            g.setFont(font);
            g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
