package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a border around an the background of an object.
 *
 */
public abstract class BorderBase {
  /**
   * Defaults to 0 for every border.
   */
  public int weight = 0;

  /**
  * Paints the border.
  *
  * @param x the left border of the rectangle that needs to be filled
  * @param y the upper border of the rectangle that needs to be filled
  * @param g the Graphics on which the border should be rendered
  */
  public abstract void paint(int x, int y, int width, int height, Graphics g);

  /**
   * Allows an border to reset any animations or state.
   */
  public void reset() {
  }

  /**
   * Borders are not focusable unless a subclass overrides this.
   */
  public boolean isFocusable() {
    return false;
  }

}
