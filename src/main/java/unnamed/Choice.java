/*
 * Holds one option of a FormItem: its owner, index, value, name, label and optional sub-items,
 * with visible and selected flags that both start false.
 */
package unnamed;

import java.util.Vector;

public class Choice {
  public FormItem owner;
  public int index;
  public Object value;
  public String name;
  public Vector items;
  public String label;
  public boolean visible = false;
  public boolean selected = false;

  public Choice(FormItem owner, int index, Object value, String name, String label) {
    // Leaves items null for an option without sub-items.
    this(owner, index, value, name, null, label);
  }

  public Choice(FormItem owner, int index, Object value, String name, Vector items, String label) {
    this.owner = owner;
    this.index = index;
    this.value = value;
    this.name = name;
    this.items = items;
    this.label = label;
  }

}
