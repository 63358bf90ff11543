/*
 * Decoration that draws a solid border in one color with a separate thickness per side, each side
 * drawn as a stack of one-pixel lines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderPainter2 extends Decoration
{
  private int color;
  private int topSize;
  private int bottomSize;
  private int leftSize;
  private int rightSize;

  public BorderPainter2(int color, int topSize, int bottomSize, int leftSize, int rightSize)
  {
    this.color = color;
    this.topSize = topSize;
    this.bottomSize = bottomSize;
    this.leftSize = leftSize;
    this.rightSize = rightSize;
    // weight is the thickest side, e.g. sizes 1, 3, 2, 2 give 3.
    this.weight = Math.max(topSize, Math.max(bottomSize, Math.max(leftSize, rightSize)));
  }

  public void paint(int x, int y, int width, int height, Graphics g)
  {
    g.setColor(this.color);

    int right = x + width;
    int bottom = y + height;

    // Lines are drawn from inside out: topSize 2 draws row y+1, then row y.
    for (int k = this.topSize - 1; k >= 0; k--) {
      g.drawLine(x, y + k, right, y + k);
    }

    for (int k = this.bottomSize - 1; k >= 0; k--) {
      // Example: y 10, height 20 and bottomSize 2 draw rows 29 and 30.
      g.drawLine(x, bottom - k, right, bottom - k);
    }

    for (int k = this.leftSize - 1; k >= 0; k--) {
      g.drawLine(x + k, y, x + k, bottom);
    }

    for (int k = this.rightSize - 1; k >= 0; k--)
      g.drawLine(right - k, y, right - k, bottom);
  }

  /**
   * All sizes stay 0, so paint draws nothing.
   */
  public BorderPainter2()
  {
  }
}
