package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;

/**
 * The form of a listscene: one list of ListItems, exclusive (type 1), multiple (type 2) or a plain
 * list (type 0). An item with an edit or remove url offers a command that opens it. The ids of the
 * selected items are posted as formPostName-0, formPostName-1 ...; fewer than minimum selected
 * items give the minimumText error.
 */
public class ListForm extends BaseForm implements ItemActionListener {

    private ListScene scene;

    private ListModel list;

    private Vector listItems;

    private String formPostName;

    private int minimum;

    private String minimumText;

    private Command editCommand;

    private Command removeCommand;

    private ListForm(Style2 style) {
        super(null, style);
    }

    public static ListForm create(String style, ListScene scene, Vector items, int type, String formPostName,
            int minimum, String minimumText) {
        // An absent or unknown style name falls back to the default style.
        Style2 s = style != null ? StyleRegistry.getStyle(style) : null;
        ListForm form = new ListForm(s != null ? s : StyleRegistry.defaultStyle);
        form.scene = scene;
        form.listItems = items;
        form.formPostName = formPostName;
        form.minimum = minimum;
        form.minimumText = minimumText;
        form.editCommand = new Command("Wijzig", Command.ITEM, 1);
        form.removeCommand = new Command("Verwijder", Command.ITEM, 2);
        // Copied into an array for the ListModel. Every element must be a ListItem, or the cast
        // below fails.
        BaseListItem[] elements = new BaseListItem[items.size()];
        items.copyInto(elements);
        for (int i = 0; i < elements.length; i++) {
            ListItem item = (ListItem) elements[i];
            // label holds the edit url and description the remove url of the item
            if (item.label != null) {
                item.addCommand(form.editCommand);
            }
            if (item.description != null) {
                item.addCommand(form.removeCommand);
            }
            item.setListener(form);
        }
        // type 0 is a plain list, in which the focused item counts as the selected one
        form.list = new ListModel(null, type == 0 ? Choice.IMPLICIT : type, elements, null, type == 0);
        form.list.autoFocus = true;
        form.addItem(form.list);
        return form;
    }

    /** Focuses the item that asked for the focus. */
    public void onShow() {
        // Each selectable item is selected in order, so with several the last one is selected
        // last.
        for (int i = 0; i < listItems.size(); i++) {
            if (((ListItem) listItems.elementAt(i)).selectable) {
                list.selectIndex(i);
            }
        }
    }

    /** Puts the ids of the selected items into values; returns an error text, or null. */
    public String collectValues(Hashtable values) {
        // One flag per item, in the order of listItems.
        boolean[] flags = new boolean[listItems.size()];
        int count = list.getSelectedFlags(flags);
        // With too few selected, nothing is written to values.
        if (count < minimum) {
            return minimumText;
        }
        // n numbers the posted names without gaps. With items 1 and 3 selected they go to name-0
        // and name-1.
        int n = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                // The posted value is the item's itemIndex, not its position in the list.
                values.put(formPostName + "-" + n, "" + ((ListItem) listItems.elementAt(i)).itemIndex);
                n++;
            }
        }
        return null;
    }

    public void onItemCommand(Command command, FormItem item) {
        String url = null;
        if (command == editCommand) {
            url = ((ListItem) item).label;
        } else if (command == removeCommand) {
            url = ((ListItem) item).description;
        }
        // Other commands, or a form already released, load nothing.
        if (url != null && scene != null) {
            scene.client.loadPage(url);
        }
    }

    /**
     * After release the form loads no more pages from item commands.
     */
    public void release() {
        clearForm();
        listItems = null;
        list = null;
        scene = null;
    }
}
