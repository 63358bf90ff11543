/*
 * Screen showing a single ListModel of choice items. The constructors check the Choice type and
 * wrap the items in a focused, auto-focusing model owned by this screen. For an IMPLICIT list that
 * has a select command, that command is added when the first item arrives and removed on clear.
 * Other lists attach and detach the model itself as a screen item.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceListScreen extends BaseScreen {
  private ListModel listModel;
  private int listType;

  public ChoiceListScreen(String name, int type, Style2 style) {
    this(name, type, new String[0], new Image[0], style);
  }

  public ChoiceListScreen(String name, int type, String[] strings, Image[] images, Style2 style) {
    this(name, type, ListModel.createItems(strings, images, type, style), style);
  }

  public ChoiceListScreen(String name, int type, BaseListItem[] items, Style2 style) {
    super(name, style, false);
    // Only EXCLUSIVE, MULTIPLE and IMPLICIT are accepted; POPUP and any other value throw.
    if (type != Choice.EXCLUSIVE && type != Choice.MULTIPLE && type != Choice.IMPLICIT) {
      throw new IllegalArgumentException("invalid list-type: " + type);
    }
    listType = type;
    listModel = new ListModel(null, listType, items, style, true);
    listModel.autoFocus = true;
    listModel.owner = this;
    listModel.focused = true;
    this.items = listModel;
  }

  public int getItemCount() {
    return items.getItemCount();
  }

  public BaseListItem getItem(int idx) {
    return (BaseListItem) listModel.getItem(idx);
  }

  public int addItem(BaseListItem item) {
    int idx = listModel.append(item);
    // The append that returns index 0 is the one that made the list non-empty, so the command or
    // attachment happens only then.
    if (idx == 0) {
      if (listType == Choice.IMPLICIT && selectAction != null) {
        addCommand(selectAction);
      } else {
        attachItem(listModel);
      }
    }
    return idx;
  }

  public void clearItems() {
    listModel.clear();
    if (listType == Choice.IMPLICIT && selectAction != null) {
      super.removeCommand(selectAction);
    } else {
      detachItem(listModel);
    }
  }

  public int getSelectedIndex() {
    return listModel.getSelectedIndex();
  }

  public int getSelection(boolean[] vec) {
    return listModel.getSelectedFlags(vec);
  }

  /**
   * Field initializers run after the BaseScreen constructor, so selectAction is still null during
   * super(...); once the field is set it starts as the shared "Kies" command.
   */
  private Command selectAction = selectCommand;
  public static final Command selectCommand = new Command("Kies", Command.ITEM, 3);

  public void removeCommand(Command cmd) {
    // Forgetting the select command stops addItem from adding it back later.
    if (cmd == selectAction) {
      selectAction = null;
    }
    super.removeCommand(cmd);
  }

  protected String getStyleName() {
    return "list";
  }

}
