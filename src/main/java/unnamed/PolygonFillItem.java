/*
 * Fills the rectangle it is given with one color through the Nokia DirectGraphics polygon call,
 * which treats the color as ARGB, so its top byte sets the opacity. The corner arrays are kept
 * between paints and rewritten only when the bounds change.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class PolygonFillItem extends BorderBase {
    private int color;
    private int[] xs, ys;

    public PolygonFillItem(int color) {
        this.color = color;
        // cached corner coordinates, rebuilt only when the bounds change
        xs = new int[4];
        // Integer.MIN_VALUE makes the first paint rebuild both arrays.
        xs[0] = Integer.MIN_VALUE;
        ys = new int[4];
        ys[0] = Integer.MIN_VALUE;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // Corners run top-left, top-right, bottom-right, bottom-left.
        if (xs[0] != x || xs[1] != x + w) {
            xs[0] = x;
            xs[1] = x + w;
            xs[2] = x + w;
            xs[3] = x;
        }
        if (ys[0] != y || ys[2] != y + h) {
            ys[0] = y;
            ys[1] = y;
            ys[2] = y + h;
            ys[3] = y + h;
        }
        dg.fillPolygon(xs, 0, ys, 0, 4, color);
    }

    public void reset() {
    };

    public PolygonFillItem() {
        this(0);
    }
}
