/*
 * Element that paints a solid rectangle of one color over the bounds of a wrapped source element,
 * and takes no focus, selection or layout height.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

class ColorRectItem
    extends Element
{

    int fillColor;
    Element source;
    private final ChatFlow owner;

    public ColorRectItem (ChatFlow owner, Element item, int color)
    {
        super(item.parent);
        this.owner = owner;
        fillColor = color;
        source = item;
        attributes = new Hashtable();
    }



    /** Teken de achtergrond achter het element. */
    public void paint(Graphics g)
    {
        // Bounds are read from the source at each paint, so the rectangle tracks the source's
        // current position and size.
        left = source.getX();
        top = source.getY();
        boxWidth = source.getWidth();
        boxHeight = source.getHeight();
        g.setColor(fillColor);
        g.fillRect(left,top,boxWidth,boxHeight);
    }

    public boolean isFocusable()
    {
        return false;
    }

    protected int getDimension(int widthHint)
    {
        return 0;
    }

    public boolean isSelectable()
    {
        return false;
    }


    public int getKind()
    {
        return 0;
    }



}
