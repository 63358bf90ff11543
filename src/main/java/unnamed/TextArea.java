package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Popup field of a mixscene form: FIRE opens a list of values to pick from. A value with a url
 * opens that url; a value with post data posts that data instead of its label. An editable popup
 * also lets the user type a value of his own.
 */
public class TextArea extends EditField {

    private Vector labels;

    private Hashtable urls;

    private Vector postData;

    private boolean editable;

    /** Index of the picked value, -1 while the text is not one of the values. */
    private int selectedIndex;

    private List list;

    private Command editCommand;

    public TextArea(String label, String name, String defaultValue, Vector labels, Hashtable urls, Vector postData,
            int maxChars, int constraints, int width, MixScene host, boolean editable, Style2 style) {
        super(label, defaultValue, maxChars, constraints, name, false, true, width, false, -1, null, false, false,
                false, host, style);
        this.labels = labels;
        this.urls = urls;
        this.postData = postData;
        this.editable = editable;
        // labels must be non-null. A default that is not one of the labels leaves the index at -1,
        // and the typed text is then the value.
        selectedIndex = labels.indexOf(defaultValue);
    }

    /** The post data of the picked value, else the text. */
    public String getValue() {
        // postData needs an element for every label. A null element posts the label itself.
        if (selectedIndex >= 0 && postData.elementAt(selectedIndex) != null) {
            return (String) postData.elementAt(selectedIndex);
        }
        return text;
    }

    public void setValue(String value) {
        super.setValue(value);
        // A typed value equal to a label selects that label again, so its post data and url apply.
        selectedIndex = labels.indexOf(value);
    }

    /** Opens the list of values. */
    protected void edit() {
        // The list needs a non-null title, so a missing label gives "".
        list = new List(label != null ? label : "", List.IMPLICIT);
        for (int i = 0; i < labels.size(); i++) {
            list.append((String) labels.elementAt(i), null);
        }
        if (selectedIndex >= 0) {
            list.setSelectedIndex(selectedIndex, true);
        }
        if (editable) {
            // The command is made once and reused, because commandAction tells it apart by
            // identity.
            if (editCommand == null) {
                editCommand = new Command("Invoeren", Command.SCREEN, 3);
            }
            list.addCommand(editCommand);
        }
        show(list);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == editCommand) {
            // The list is left for the TextBox; BACK there goes back to the form.
            list = null;
            super.edit();
        } else if (displayable == list && command.getCommandType() != Command.BACK
                && list.getSelectedIndex() >= 0) {
            String picked = (String) labels.elementAt(list.getSelectedIndex());
            setValue(picked);
            close();
            list = null;
            // urls must be non-null and is keyed by label. The page loads after the list is
            // closed.
            if (urls.get(picked) != null) {
                host.client.loadPage((String) urls.get(picked));
            }
        } else {
            list = null;
            super.commandAction(command, displayable);
        }
    }
}
