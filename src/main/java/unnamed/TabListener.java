package unnamed;

/**
 * <p>A listener for tab changes.</p>
 *
 */
public interface TabListener {
  /**
   * asked before the tab changes; false keeps the current tab
   *
   * @param fromIndex the current tab
   * @param toIndex the tab to change to
   */
  boolean confirmTabChange(int fromIndex, int toIndex);

  /**
   * told after the tab changed
   *
   * @param previousIndex the tab shown before
   * @param newIndex the tab shown now
   */
  void tabChanged(int previousIndex, int newIndex);
}
