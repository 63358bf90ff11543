package unnamed;

/**
 * An empty item that ends the current line of a ChatFlow, so the items after it start on a line of
 * their own. It takes no cursor position and has no text.
 */
public class CleanItem extends ElementData {

    public int length() {
        return 0;
    }

    public boolean layout(int available, int width, ChatFlow flow) {
        flow.layoutBox(new PanelItem(this, this));
        // Always reports the item as laid out, whatever width is left.
        return true;
    }

    public String toString() {
        return "";
    }
}
