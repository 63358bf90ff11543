/*
 * Builds list entries that add an index, label, description and selectable flag to the base item's
 * text, image, selection mode and style. The factory picks a style from the selection mode, falls
 * back to the generic list item style, then applies any colour, alignment or font the caller gave.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

public class ListItem extends BaseListItem {
	public int itemIndex;
	public String label;
	public String description;
	public boolean selectable;
	
  public ListItem(String text, Image image_, int itemIndex_, int selectionMode_, String label_,
      String description_, Style2 s, boolean selectable_) {
    super(text, image_, selectionMode_, s);
    itemIndex=itemIndex_;
    label=label_;
    description=description_;
    selectable=selectable_;
  }
  
  /**
   * Items made here never carry an image. If neither the mode-specific nor the generic style is
   * registered, the error is logged and the item is still built with a null style.
   */
  static public ListItem createListItem(TextStyle text, int index, String label, String description, int selectionMode, boolean selectable) {
  Style2 s=null;
  switch(selectionMode) {
  case Choice.EXCLUSIVE:
    s=StyleRegistry.getStyle("listitemexclusivestyle");
    break;

  case Choice.MULTIPLE:
    s=StyleRegistry.getStyle("listitemmultiplestyle");
    break;
  }
  
  if (null==s) {
    s=StyleRegistry.getStyle("listitemstyle");
    if (null==s) {
      Logger.log("error", "com.jallador.m2active.ListItem", 42, "ListItemStyle not found!!");
    }
  }
  
  ListItem listItem = new ListItem(text.text, null, index, selectionMode, label, description, s, selectable);
  // -1 for colour or alignment, and a null font, mean keep what the chosen style supplies.
  if(text.color!=-1) listItem.setTextColor(text.color);
  if(text.align!=-1) listItem.setAlign(text.align);
  if(text.font!=null) listItem.setFont(text.font);

  return listItem;
}
}
