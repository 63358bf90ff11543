/*
 * Plain holder for a tooltip's position, name and display delay. The constructor sets these four
 * values; subtitle and values stay null unless code in the package assigns them.
 */
package unnamed;

public class Tooltip {
  String name;
  String subtitle;
  /**
   * The constructor always overwrites this default with its delay argument.
   */
  int delay = 30;
  int x;
  int y;
  int[] values = null;

  public Tooltip(int x, int y, String name, int delay) {
    this.x = x;
    this.y = y;
    this.name = name;
    this.delay = delay;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public String getName() {
    return name;
  }

  public int getDelay() {
    return delay;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public int[] getValues() {
    return values;
  }
}
