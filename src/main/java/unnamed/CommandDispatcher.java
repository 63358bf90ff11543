package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Routes each command to the item that binds it. It tries the screen's focused item, then the
 * active-child chain inside a focused BannerView or WidgetHolder, and finally the chained
 * nextListener; the first match handles the command and routing stops.
 */
class CommandDispatcher implements CommandListener {
    public CommandListener nextListener;
    private final BaseScreen screenStack;

    CommandDispatcher(final BaseScreen screenStack) {
        this.screenStack = screenStack;
    }

    public void commandAction(final Command command, final Displayable displayable) {
        final FormItem focusedItem = this.screenStack.getCurrentItem();
        // A showing MapItem takes every command, without checking whether its binding matches.
        if (focusedItem instanceof MapItem && ((MapItem) focusedItem).isDialogActive()) {
            focusedItem.listener.onItemCommand(command, focusedItem);
            return;
        }
        else if (focusedItem != null && focusedItem.listener != null && focusedItem.commandBinding != null) {
            if (focusedItem.commandBinding.contains(command)) {
                focusedItem.listener.onItemCommand(command, focusedItem);
                return;
            }
        }
        else if (focusedItem instanceof BannerView) {
            // Walks down nested BannerViews through each one's active child, checking each child's
            // binding, and stops after the first child that is not a BannerView.
            for (FormItem formItem = ((BannerView) focusedItem).getActiveChild(); formItem != null; formItem = ((formItem instanceof BannerView) ? ((BannerView) formItem).getActiveChild() : null)) {
                if (formItem.listener != null && formItem.commandBinding != null && formItem.commandBinding.contains(command)) {
                    formItem.listener.onItemCommand(command, formItem);
                    return;
                }
            }
        }
        else if (focusedItem instanceof WidgetHolder) {
            for (FormItem formItem = ((WidgetHolder) focusedItem).model.getActiveChild(); formItem != null; formItem = ((formItem instanceof BannerView) ? ((BannerView) formItem).getActiveChild() : null)) {
                if (formItem.listener != null && formItem.commandBinding != null && formItem.commandBinding.contains(command)) {
                    formItem.listener.onItemCommand(command, formItem);
                    return;
                }
            }
        }
        // With no nextListener, an unmatched command is dropped.
        if (this.nextListener != null) {
            this.nextListener.commandAction(command, displayable);
        }
    }
}
