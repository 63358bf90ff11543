package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Callback interface for FormItem commands.
 */
public interface ItemActionListener
{
    /**
     * Called by an item when the user activates some command that applies
     * to the item. <P>
     *
     * @param c  Command that was activated
     * @param item  Item on which the command was invoked
     */
    public void onItemCommand(Command c, FormItem item);

}
