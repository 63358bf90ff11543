/*
 * Shows a chat status icon inside a flowed text layout, either for the local user or for one
 * contact found by cacheKey. The constructor registers the item as a listener with ChatClient or
 * with the contact, and status callbacks update imageIndex. layout picks the icon for that index
 * and hands it to the ChatFlow, whose reference is kept so later status changes can ask it to
 * repaint. dispose undoes every registration.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ChatStatusItem extends ElementData implements ChatListener, Scalable {

    String cacheKey;
    ExtendedCommand target;
    int imageIndex = 0;
    boolean isLocal = false;
    ChatFlow flow;

    /**
     * Fills in the defaults display=inline and align=left by writing into the caller's Hashtable,
     * which the item then keeps as its attributes.
     */
    public ChatStatusItem(Hashtable attrs, ExtendedCommand cmd, String cacheKey, boolean local) {
        super();
        this.attributes = attrs;

        if (attrs.get("display") == null) {
            attrs.put("display", "inline");
        }

        if (attrs.get("align") == null) {
            attrs.put("align", "left");
        }

        this.target = cmd;
        this.cacheKey = cacheKey;
        isLocal = local;

        if (local) {
            // The local user's current status becomes the starting icon index.
            imageIndex = ChatClient.getInstance().status;
            ChatClient.getInstance().addStatusListener(this);
        } else {
            // When the contact is not cached yet, it waits for a contact-cache callback and picks
            // the index up in onContactAdded.
            Contact entry = ChatClient.getInstance().findContact(cacheKey);

            if (entry != null) {
                imageIndex = entry.getStatus();
                entry.addListener(this);
            } else {
                ChatClient.getInstance().addContactListener(this);
            }
        }
    }

    private ChatStatusItem() {
        super();
    }

    /**
     * The copy shares the same attributes Hashtable and command, but registers with no listener
     * and has isLocal false.
     */
    public ElementData copy() {
        ChatStatusItem temp = new ChatStatusItem();
        temp.cacheKey = cacheKey;
        temp.attributes = attributes;
        temp.target = target;
        temp.imageIndex = imageIndex;

        temp.reset();

        return temp;
    }

    public boolean layout(int width, int parentWidth, ChatFlow flow) {
        this.flow = flow;

        Image image = ChatClient.getInstance().getStatusIcon(imageIndex);
        int w = image.getWidth();

        // An icon wider than the space left on the line but no wider than the parent is deferred
        // to a later line. For example, width 10, parentWidth 100 and a 16-pixel icon give a
        // deferral, while a 120-pixel icon is laid out anyway.
        if ((w > width) && (w <= parentWidth)) {
            flow.addDeferred(this);

            return false;
        } else {
            StatusImageElement task = new StatusImageElement(this, this, attributes, image);
            flow.layoutBox(task);
            return false;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ExtendedCommand getCommand() {
        return target;
    }

    public boolean hasTarget() {
        return target != null;
    }

    /**
     * Only triggers a repaint once layout has recorded a flow.
     */
    public void onStatusChanged(int index) {
        this.imageIndex = index;

        if (flow != null) {
            flow.notifyListeners();
        }
    }

    /**
     * Removes the item from the contact, the contact-cache listeners and the status listeners, so
     * dispose works whichever registration the constructor made.
     */
    public void dispose() {
        super.dispose();

        Contact entry = ChatClient.getInstance().findContact(cacheKey);

        if (entry != null) {
            entry.removeListener(this);
        }

        ChatClient.getInstance().removeContactListener(this);
        ChatClient.getInstance().removeStatusListener(this);

        this.target = null;
    }

    /**
     * Ignores keys for other contacts and contacts that are still not found in the cache.
     */
    public void onContactAdded(String key) {
        if ((key != null) && (key.equals(cacheKey))) {
            Contact entry = ChatClient.getInstance().findContact(cacheKey);

            if (entry != null) {
                imageIndex = entry.getStatus();
                entry.addListener(this);

                ChatClient.getInstance().addContactListener(this);
            }
        }
    }

    public int getType() {
        return 1;
    }

    /**
     * Unlike onStatusChanged, this updates the index without asking the flow to repaint.
     */
    public void onChanged(int index) {
        imageIndex = index;
    }
}
