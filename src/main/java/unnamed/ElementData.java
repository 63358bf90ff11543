package unnamed;

import java.util.Hashtable;

/**
 * An item of the content of a ChatFlow: a run of text, an image, a link, a line break ... When the
 * flow is laid out, each item hands the boxes (Elements) it is shown with to the flow.
 */
public abstract class ElementData {

    /** Style attributes of the item: names such as "display", "align" or "margins" to values. */
    Hashtable attributes;

    /** Whether the item is the selected one of its flow. */
    boolean selected = false;

    /** Whether the item has been laid out since its last reset. */
    boolean laidOut = false;

    /** A disabled item is not counted among the selectable items of its flow. */
    boolean enabled = true;

    /**
     * Lay the item out into the flow. available is the width still free on the current line, width
     * the width of the whole flow. Returns true when the line must be ended after the item.
     */
    public abstract boolean layout(int available, int width, ChatFlow flow);

    /** Number of cursor positions the item takes in the flow. */
    public int length() {
        // Items take one cursor position unless they override this.
        return 1;
    }

    public Hashtable getStyle() {
        return attributes;
    }

    /** The command fired when the item is selected, or null. */
    public ExtendedCommand getCommand() {
        return null;
    }

    /** Only items that carry a command can be selected. */
    public boolean isSelectable() {
        // Being enabled is not checked here; a disabled item can still report true.
        return getCommand() != null;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Called on a selectable item each time the flow lays it out, after setSelected. */
    public void refresh() {
    }

    /** Makes the item ready to be laid out again from its start. */
    public void reset() {
        // Only laidOut is cleared; selection and attributes stay.
        laidOut = false;
    }

    /** An item without state of its own is shared rather than copied. */
    public ElementData copy() {
        // Returns the same object, so a change to it shows in every flow that holds it.
        return this;
    }

    /** Frees what the item holds while its flow is not shown; the item stays usable. */
    public void unload() {
    }

    /** The item leaves its flow for good. */
    public void dispose() {
    }
}
