package unnamed;

/**
 * <p>A listener for pointer events.</p>
 *
 */
public interface TabListener {
  /**
   * process pointer press
   *
   * @param x horizontal position
   * @param y vertical position
   */
  boolean onPointerPressed(int x, int y);

  /**
   * process pointer drag
   *
   * @param x horizontal position
   * @param y vertical position
   */
  void onPointerDragged(int x, int y);
}
