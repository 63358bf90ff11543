package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box of a ChatFlow layout: a piece of an ElementData that the flow places on a line and
 * paints. left, top, boxWidth and boxHeight are the content of the box; the margins are added
 * around it.
 */
public abstract class Element extends ElementData {

    /** The content item the box was made from. */
    ElementData parent;

    int left, top, boxWidth, boxHeight;

    private int marginH = 0;

    private int marginV = 0;

    public Element(ElementData parent) {
        this.parent = parent;
    }

    /** Size of the content along one axis: 1 is the width, other values give 0. */
    protected abstract int getDimension(int which);

    public int getX() {
        // left is the content edge; the box starts one margin before it. With marginH 3, setX(10)
        // makes left 13, and getX gives 10 again.
        return left - marginH;
    }

    public int getY() {
        return top - marginV;
    }

    public void setX(int x) {
        left = x + marginH;
    }

    public void setY(int y) {
        top = y + marginV;
    }

    public int getWidth() {
        // Both margins are counted, one on each side.
        return boxWidth + 2 * marginH;
    }

    public int getHeight() {
        return boxHeight + 2 * marginV;
    }

    public int getPreferredWidth() {
        return getDimension(1) + 2 * marginH;
    }

    public void setMargins(int horizontal, int vertical) {
        marginH = horizontal;
        marginV = vertical;
    }

    /** Shrinks the box, margins included, to the given width. */
    public void fitTo(int width) {
        // With width 100 and marginH 4, boxWidth becomes 92.
        boxWidth = width - 2 * marginH;
    }

    public boolean isSelected() {
        // Selection follows the parent item; a box without a parent is never selected.
        return parent != null && parent.selected;
    }

    public boolean isFocusable() {
        return parent != null && parent.isSelectable();
    }

    /** A box placed in the content of a flow is laid out as it is. */
    public boolean layout(int available, int width, ChatFlow flow) {
        flow.layoutBox(this);
        return false;
    }

    /** Paints the box at its place; subclasses paint their content. */
    public void paint(Graphics g) {
    }
}
