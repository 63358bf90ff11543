package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Provides access to some normally protected methods.
 */
public final class CommandUtil {
    
    /**
     * Static helpers only, no instances.
     */
    private CommandUtil(){
    }
    
    /**
     * Retrieves the current number of items in a list
     * @param screen the screen
     * @return the current number of items or -1 when the screen cannot have items
     */
    public static int getCount( BaseScreen screen ) {
        // A null container means the screen holds no items, reported as -1 rather than 0.
        if (screen.items != null) {
            return screen.items.getItemCount();
        }
        return -1;
    }
    
    /**
     * Retrieves the current item.
     * @param screen the screen
     * @return the current item
     */
    public static FormItem getCurrentItem( BaseScreen screen ) {
        return screen.getCurrentItem();
    }
    
    /**
     * Retrieves the current style.
     * @param screen the screen
     * @return the style that is currently accociated with the screen
     */
    public static Style2 getScreenStyle( BaseScreen screen ) {
        // Returns the screen's own style object, not a copy.
        return screen.style;
    }
    
    /**
     * Passes a key event to the item.
     * @param item the item
     * @param keyCode the key code
     * @param gameAction the game action
     * @return true when the item could handle the event
     */
    public static boolean handleKey( FormItem item, int keyCode, int gameAction ) {
        // Passes both values unchanged to handleKey as key code and game action.
        return item.handleKey(keyCode, gameAction);
    }

    /**
     * Passes a key release to the item.
     * @param item the item
     * @param keyCode the key code
     * @param gameAction the game action
     * @return true when the item could handle the event
     */
    public static boolean handleKeyReleased( FormItem item, int keyCode, int gameAction ) {
        // Items act when a key is pressed or repeated; a release is not used by any of them.
        return false;
    }

    /**
     * Handles a pointer-release event.
     * @param item the item
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true when the item could handle the event
     */
    public static boolean handlePointerRelease( FormItem item, int x, int y ) {
        return item.handlePointer(x, y);
    }

    /**
     * Handles a pointer-drag event.
     * @param item the item
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true when the item could handle the event
     */
    public static boolean handlePointerDrag( FormItem item, int x, int y ) {
        return item.handleDrag(x, y);
    }
    
    /**
     * Sets the display value of a value item.
     * @param item the item
     * @param value the new value
     */
    public static void setDisplayValue( GaugeItem item, int value ) {
        item.setValue(value);
    }
    
    /**
     * Adds a command directly to the screen.
     * @param child the new command
     * @param parent the command in whose submenu it goes
     * @param screen the screen
     */
    public static void addCommand( final Command child, final Command parent, final BaseScreen screen ) {
        // Each helper delegates in one line from inside the package, giving access to members not
        // open to outside callers. Null arguments throw NullPointerException.
        screen.addCommand(child, parent);
    }

    /**
     * Adds a command directly to the screen.
     * @param child the new command
     * @param parent the command in whose submenu it goes
     * @param screen the screen
     * @param style the style of the new command's entry
     */
    public static void addCommandWithStyle( final Command child, final Command parent, final BaseScreen screen, final Style2 style ) {
        screen.addCommand(child, parent, style);
    }
    
    /**
     * Shows the item under the title of the screen.
     * @param screen the screen
     * @param item the subtitle
     */
    public static void setSubtitle( BaseScreen screen, FormItem item ) {
        if (screen.banner == null) {
            screen.banner = new BannerView(false);
        }
        screen.banner.removeAllItems();
        screen.banner.addItem(item);
    }

    /**
     * Refreshes the given screen
     * @param screen the screen
     */
    public static void refreshScreen( BaseScreen screen ) {
        screen.refresh();
    }
    
    /**
     * Sets the current index of the screen.
     * @param screen the screen
     * @param index the new index
     */
    public static void setIndex( final BaseScreen screen, final int index ) {
        screen.setCurrentIndex(index);
    }
    
    /**
     * Sets the current item on the screen
     * @param screen the screen
     * @param item the item
     */
    public static void setItem( final BaseScreen screen, final FormItem item ) {
        screen.setCurrentItem(item);
    }
    
    /**
     * Determines if a item is selectable.
     * @return true when the item is currently selectable
     */
    public static boolean isSelectable( FormItem item ) {
        return item.selectable != 0;
    }
    
    /**
     * Lays out an Item with the given width.
     * @param item the Item
     * @param width first line width and line width in pixels
     */
    public static void setItemSize( FormItem item, int width ) {
        // Uses the same width for the first line and all following lines.
        item.init( width, width );
    }
}
