/*
 * Implements a choice list on top of BannerView with exclusive, multiple, implicit and popup
 * modes, keeping the selection in the BaseListItem elements and in selectedIndex. A popup is
 * collapsed while popupExpanded is true: only popupGroup, a single text line with an arrow icon,
 * is painted and measured. expandPopup clears that flag to show the full list, and collapsePopup
 * sets it again. handleKey drives selection changes, popup switching, number-key shortcuts and
 * command firing. layoutText, init and applyStyle keep popupGroup's text, image and size in step
 * with the list.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListModel extends BannerView {
    private int selectedIndex;
    private boolean multiple;
    private int choiceType;
    private boolean implicit;
    private Command selectCommand;

    private static Image icon;
    private boolean popup;
    private int foregroundColor = 0x0;
    private int backgroundColor = 0xffffff;
    private TextItem popupGroup;
    private boolean popupExpanded;
    private int savedFocus;
    private int savedLayoutX, savedLayoutY;
    private Style2 savedStyle;

    /**
     * Builds one BaseListItem per string, paired with the image at the same index when images is
     * given.
     */
    public ListModel(String title, int type, String[] strings, Image[] images,
            Style2 style, boolean implicit) {

        this(title, type, createItems(strings, images, type, style), style,
                implicit);
    }

    /**
     * The type must be one of the four Choice constants, and IMPLICIT also needs implicit true.
     * Otherwise IllegalArgumentException is thrown before any element is appended.
     */
    public ListModel(String title, int type, BaseListItem[] elements,
            Style2 style, boolean implicit) {
        super(title, false, style, -1);
        switch (type) {
        case Choice.MULTIPLE:
            multiple = true;
            break;

        case Choice.POPUP:
            // A popup starts collapsed, with popupGroup owned by this list.
            popup = true;
            popupExpanded = true;
            popupGroup = new TextItem(null, null, style);
            popupGroup.setLayoutMode(8);
            popupGroup.setInteraction(2);
            popupGroup.owner = this;
            break;

        case Choice.IMPLICIT:
            if (!implicit) {
                throw new IllegalArgumentException();
            }
            this.implicit = true;
            autoFocus = true;
            break;

        case Choice.EXCLUSIVE:
            break;

        default:
            throw new IllegalArgumentException();
        }
        choiceType = type;
        for (int i = 0; i < elements.length; i++) {
            append(elements[i]);
        }
    }

    /**
     * images may be null. When given, it must match texts in length, or IllegalArgumentException
     * is thrown.
     */
    protected static BaseListItem[] createItems(String[] texts, Image[] images,
            int choiceType, Style2 style) {
        if (images != null && images.length != texts.length) {
            throw new IllegalArgumentException();
        }
        BaseListItem[] result = new BaseListItem[texts.length];
        for (int i = 0; i < texts.length; i++) {
            Image icon = null;
            if (images != null) {
                icon = images[i];
            }
            result[i] = new BaseListItem(texts[i], icon, choiceType, style);
        }
        return result;
    }

    /**
     * The icon is static: it is drawn once with the colors of the first instance that asks, then
     * shared by all instances. fillRect covers slightly more than the 9 by 12 image and is clipped
     * to it.
     */
    protected Image getIcon() {
        if (icon == null) {
            icon = Image.createImage(9, 12);
            Graphics g = icon.getGraphics();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, 10, 13);
            g.setColor(foregroundColor);
            g.drawLine(0, 0, 9, 0);
            g.drawLine(3, 3, 3, 9);
            g.drawLine(4, 3, 4, 10);
            g.drawLine(5, 3, 5, 9);
            g.drawLine(2, 8, 6, 8);
            g.drawLine(1, 7, 7, 7);
        }
        return icon;
    }

    public String getString(int index) {
        return ((BaseListItem) items.get(index)).getText();
    }

    public int append(String text, Image image, Style2 style) {
        return append(new BaseListItem(text, image, choiceType, style), style);
    }

    public int append(BaseListItem elem) {
        return append(elem, null);
    }

    /**
     * Returns the new element's index, which is size minus one.
     */
    public int append(BaseListItem elem, Style2 style) {
        addItem(elem);
        if (style != null) {
            elem.applyStyle(style);
        }
        // selectedIndex is -1 only after clear(); on a new list it is 0. So the first append does
        // not set popupGroup's text, and layoutText fills it from item 0 instead.
        if (popup && popupExpanded) {
            if (selectedIndex == -1) {
                popupGroup.setText(elem.label);
                selectedIndex = 0;
            }
        }
        return items.size() - 1;
    }

    public void clear() {
        removeAllItems();
        selectedIndex = -1;
    }

    public boolean isSelected(int index) {
        return ((BaseListItem) items.get(index)).selected;
    }

    /**
     * Returns -1 for multiple lists and empty lists. Implicit lists report the focused row rather
     * than the stored selection.
     */
    public int getSelectedIndex() {
        if (multiple || items.size() == 0) {
            return -1;
        }
        if (implicit) {
            return focusIndex;
        }
        return selectedIndex;
    }

    /**
     * Fills the first size() entries of flags and returns how many are true; an implicit list also
     * counts the focused row. Example: three rows, row 1 selected, implicit with focus on row 2
     * sets flags 1 and 2 and returns 2.
     */
    public int getSelectedFlags(boolean[] flags) {
        if (flags.length < items.size()) {
            throw new IllegalArgumentException();
        }
        BaseListItem[] elements = (BaseListItem[]) items
                .toArray(new BaseListItem[items.size()]);
        int result = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].selected || (implicit && i == focusIndex)) {
                flags[i] = true;
                ++result;
            } else {
                flags[i] = false;
            }
        }
        return result;
    }

    /**
     * A multiple list changes only the given element. Other lists ignore false, returning before
     * any relayout, while true deselects the previous element, selects the new one and moves focus
     * to it. A laid-out list is then marked not initialized and laid out again.
     */
    public void setSelected(int index, boolean state) {
        if (multiple) {
            ((BaseListItem) items.get(index)).setSelected(state);
        } else {
            if (!state) {
                return;
            }
            if (selectedIndex != -1) {
                ((BaseListItem) items.get(selectedIndex)).setSelected(false);
            }
            BaseListItem selectedItem = (BaseListItem) items.get(index);
            selectedItem.setSelected(true);
            selectedIndex = index;
            // If not on screen or not laid out, the refresh is deferred through autoFocus and
            // pendingIndex.
            if (shown && initialized) {
                moveFocus(index, selectedItem, 0);
            } else {
                autoFocus = true;
                pendingIndex = index;
            }
            if (popup) {
                popupGroup.setText(selectedItem.getText());
            }
        }
        if (initialized) {
            initialized = false;
            relayout();
        }
    }

    /**
     * Losing focus while expanded collapses the popup.
     */
    protected void onFocusLost() {
        if (popup && !popupExpanded) {
            collapsePopup();
        }
    }

    /**
     * When a view is present, painting always uses the normal path. A collapsed popup paints only
     * popupGroup.
     */
    public void paint(int x, int y, int w, int h, Graphics graphics) {
        if (view != null) {
            super.paint(x, y, w, h, graphics);
            return;
        }

        if (popup && popupExpanded) {
            popupGroup.paint(x, y, w, h, graphics);
        } else {
            super.paint(x, y, w, h, graphics);
        }

    }

    protected void init(int offX, int offY) {
        super.init(offX, offY);
        if (view != null) {
            return;
        }
        // When expanded, the size grows by the difference between the content size saved in
        // layoutText and the current one. For example, a saved width of 80 with contentWidth 50
        // adds 30 to width.
        if (popup && !popupExpanded) {
            width += savedLayoutX - contentWidth;
            height += savedLayoutY - contentHeight;
        }
    }

    protected void layoutText(int offX, int offY) {
        super.layoutText(offX, offY);
        if (view != null) {
            return;
        }
        if (popup) {
            // Sets the drawn icon only when applyStyle did not load an image from attribute 13.
            if (popupGroup.image == null) {
                popupGroup.setImage(getIcon());
            }
            if (popupExpanded) {
                if (popupGroup.getText() == null && items.size() > 0) {
                    BaseListItem item = (BaseListItem) items.get(0);
                    popupGroup.setText(item.getText());
                }
                // popupGroup is laid out only once, offset on both axes by the sum of all paddings
                // and both borders.
                if (!popupGroup.initialized) {
                    int padding = paddingTop + borderWidth + paddingLeft + paddingRight + borderWidth
                            + paddingBottom;
                    popupGroup.init(offX + padding, offY + padding);
                }
            } else {
                // Records the list's own content size for init, before contentHeight is replaced
                // by popupGroup's.
                savedLayoutX = contentWidth;
                savedLayoutY = contentHeight;
            }
            contentHeight = popupGroup.contentHeight;
        }
    }

    protected String getTypeName() {
        return "choicegroup";
    }

    /**
     * Marks the popup collapsed, gives the owner back the selection saved by expandPopup and sets
     * focusY to -9999.
     */
    private void collapsePopup() {
        popupExpanded = true;
        if (owner instanceof BannerView) {
            ((BannerView) owner).selectIndex(savedFocus);
            focusY = -9999;
        }
    }

    /**
     * Saves the owner's selection, marks the popup expanded and selects the current row. The focus
     * rectangle is the row's bounds if the row is laid out; otherwise it is the whole item widened
     * by 20.
     */
    private void expandPopup() {
        if (owner instanceof BannerView) {
            savedFocus = ((BannerView) owner).getSelectedIndex();
        }
        popupExpanded = false;
        selectIndex(selectedIndex);
        FormItem item = getItems()[selectedIndex];
        if (item.initialized) {
            focusX = item.offsetX;
            focusWidth = item.width;
            focusY = item.offsetY;
            focusHeight = item.height;
        } else {
            focusX = 0;
            focusY = 0;
            focusWidth = width + 20;
            focusHeight = height;
        }
    }

    /**
     * Returns true when the key was consumed. An empty list hands every key to super.
     */
    protected boolean handleKey(int keyCode, int action) {
        if (items.size() == 0) {
            return super.handleKey(keyCode, action);
        }
        // fire triggers the default command when one is set
        if (action == Canvas.FIRE && (!popup || popupExpanded)
                && defaultCommand != null && listener != null) {
            // FIRE sends the default command to the listener, except while the popup is expanded.
            listener.onItemCommand(defaultCommand, this);
            return true;
        }
        boolean result = false;
        // A collapsed popup does not pass keys to super. Every other case tries super first and
        // stops if super consumed the key.
        if (!popup || !popupExpanded) {
            result = super.handleKey(keyCode, action);
        }
        if (result) {
            return result;
        }
        // FIRE coming from KEY_NUM5 skips this branch and reaches the number-key branch, which
        // selects row 4.
        if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            if (multiple) {
                ((BaseListItem) focusedItem).toggle();
            } else if (popup) {
                // On a popup, FIRE switches state: a collapsed popup opens, and an expanded one
                // selects the focused row and collapses.
                if (popupExpanded) {
                    expandPopup();
                } else {
                    setSelected(focusIndex, true);
                    collapsePopup();

                }
                reset();
            } else {
                setSelected(focusIndex, true);
                if (implicit) {
                    BaseScreen screen = getScreen();
                    if (null != screen) {
                        Command cmd = selectCommand;
                        if (null == cmd) {
                            // A list with no select command of its own uses the shared select
                            // command of ChoiceListScreen.
                            cmd = ChoiceListScreen.selectCommand;
                        }
                        screen.executeCommand(cmd);
                    }
                }
            }
            // Choice.IMPLICIT is 3, so implicit lists never notify. Other lists notify only when
            // on a BaseForm and not expanded.
            if (choiceType != 3) {
                if ((!popup || popupExpanded)
                        && getScreen() instanceof BaseForm) {
                    notifyChanged();
                }
            }
            result = true;
        } else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            // dial a number
            int index = keyCode - Canvas.KEY_NUM1;

            if (index < items.size() && (!popup || !popupExpanded)) {
                setSelected(index, true);
                if (popup) {
                    collapsePopup();
                }
                if (choiceType != 3) {
                    if (getScreen() instanceof BaseForm) {
                        notifyChanged();
                    }
                }
                if (implicit) {
                    BaseScreen screen = getScreen();
                    if (null != screen) {
                        Command cmd = selectCommand;
                        if (null == cmd) {
                            cmd = ChoiceListScreen.selectCommand;
                        }
                        screen.executeCommand(cmd);
                    }
                }
                result = true;
            }
        } else if (popup && !popupExpanded) {
            if (!(action == Canvas.UP || action == Canvas.DOWN
                    || action == Canvas.LEFT || action == Canvas.RIGHT)) {
                setSelected(selectedIndex, true);
                collapsePopup();
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * For a popup, this styles popupGroup when collapsed, or collapses an expanded popup. It then
     * styles the item, attaches it to its screen and gives styleHolder style entry 3 or the
     * registry default. The early return skips super.showItem.
     */
    public void showItem(Style2 style) {
        if (popup) {
            if (popupExpanded) {
                popupGroup.applyStyle(style);
            } else {
                popupExpanded = true;
                reset();
            }
            applyStyle(style);
            BaseScreen screen = getScreen();
            if (screen != null) {
                screen.attachItem(this);
            }
            Style2 stringAttr = null;
            if (style != null) {
                stringAttr = (Style2) style.getEntry(3);
            }
            if (stringAttr == null) {
                stringAttr = StyleRegistry.defaultStyle;
            }
            if (styleHolder != null && stringAttr != null) {
                if (styleHolder.style == stringAttr) {
                    return;
                }
                styleHolder.applyStyle(stringAttr);
            }
            return;
        }
        super.showItem(style);
    }

    /**
     * For a collapsed popup, the focus style replaces the given one when set. The style is applied
     * to popupGroup and the item, the item is detached from its screen, and entry 3 goes to
     * styleHolder with its old style kept in savedStyle. The style in use before the call is
     * returned.
     */
    protected Style2 computeLayout(Style2 style, int parentFlags) {
        if (popup && popupExpanded) {
            if (getFocus() != null) {
                style = getFocus();
            }
            Style2 shadowStyle = this.style;
            popupGroup.applyStyle(style);
            applyStyle(style);
            BaseScreen screen = getScreen();
            if (screen != null) {
                screen.detachItem(this);
            }
            if (styleHolder != null) {
                Style2 translation = (Style2) style.getEntry(3);
                if (translation != null) {
                    savedStyle = styleHolder.style;
                    styleHolder.applyStyle(translation);
                }
            }
            return shadowStyle;
        }
        return super.computeLayout(style, parentFlags);
    }

    public void applyStyle(Style2 style, boolean clipped) {
        super.applyStyle(style, clipped);
        // Keeps popupGroup styled like the list.
        if (popup && popupGroup != null) {
            popupGroup.applyStyle(style);
        }
        if (popup && popupGroup.image == null) {
            // Attribute 13 names the arrow image of the closed popup; without it, or when it does
            // not load, layoutText draws one.
            String imageUrl = style.getString(13);
            if (imageUrl != null) {
                try {
                    popupGroup.setImage(StyleRegistry.loadImage(imageUrl, this, true));
                } catch (IOException e) {
                }
            }
        }
        // Attribute 145 holds a fixed width as a decimal string, which sets all the width fields
        // at once.
        String widthValue = style.getString(145);
        if (widthValue != null) {
            int width = Integer.parseInt(widthValue);
            super.setWidth(width);
            focusWidth = width;
            this.width = width;
            preferredWidth = width;
        }

    }

    /**
     * popupGroup is reset before the list itself.
     */
    protected void reset() {
        if (popupGroup != null) {
            popupGroup.reset();
        }
        super.reset();
    }

}
