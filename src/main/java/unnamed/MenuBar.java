/*
 * Manages a screen's soft-key bar, where each command goes to one of three places: a single left
 * slot, a right slot reserved for BACK, CANCEL or EXIT types, or a priority-ordered list mirrored
 * one-to-one by the items of a popup menu view. commands and menuView must stay index-aligned,
 * because removals and insertions use the same index on both. While collapsed, the soft keys run
 * the left or right command directly or open the menu; while expanded, keys go to the menu view
 * and the soft keys act as select and cancel. Most mutators clear initialized and call repaint so
 * that layoutText rebuilds labels and sizes before paintAt draws.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuBar extends FormItem {
    /**
     * selectKey and menuKey share -6. In handleKey, expanded decides which meaning applies.
     * -7 either cancels the open menu or fires the right command.
     */
    private final int selectKey = -6;
    private final int menuKey = -6;
    private final int cancelKey = -7;
    /**
     * Sorted by ascending priority value; entry i corresponds to item i of menuView.
     */
    protected final ItemList commands;
    private final BannerView menuView;
    protected boolean expanded;
    private Command leftCommand;
    private final CommandItem leftItem;
    private Command rightCommand;
    private final CommandItem rightItem;
    private int menuY;
    private int viewTop;
    private int menuWidth;
    protected boolean keyHandled;
    protected boolean canScrollRight;
    protected boolean canScrollLeft;
    protected boolean canScroll;
    private Image menuIcon;
    private boolean showMenuText;
    private Image leftIcon;
    private Image rightIcon;
    private int leftLabelOffset;
    private int rightLabelOffset;
    private BorderBase background;
    /**
     * Maps each added command, including separators and sub commands, to its CommandItem so a
     * command moved between the slots and the list keeps its item.
     */
    private final Hashtable itemsByCommand;

    /**
     * Both soft-key items share one placeholder command; handleKey runs leftCommand and
     * rightCommand, not the items' own commands, and the item texts are set from those fields.
     */
    public MenuBar(BaseScreen screenIn, Style2 styleIn) {
        super(styleIn);
        this.screen = screenIn;
        commands = new ItemList();
        itemsByCommand = new Hashtable();
        menuView = new BannerView(true, StyleRegistry.menu);
        menuView.setInteractive(true);
        if (menuView.style != null) {
            menuView.applyStyle(menuView.style);
        }
        menuView.screen = screenIn;
        menuView.parent = this;
        Command dummyCommand = new Command("DUMMY", Command.ITEM, 10000);

        rightItem = new CommandItem(dummyCommand, this, StyleRegistry.rightCommandStyle);

        rightItem.setLayout(4);
        leftItem = new CommandItem(dummyCommand, this, StyleRegistry.leftCommandStyle);
        leftItem.setLayout(4);
    }


    public void addCommand(Command localCommand) {
        addCommandItem(localCommand, StyleRegistry.menuItem);
    }

    /**
     * Builds a non-interactive separator around an empty-label SCREEN command and places it with
     * the same slot rules as addCommandItem. If a command is parked in the left slot, it moves
     * into the menu first. If the menu is empty, the separator itself becomes the left command.
     * Otherwise it is inserted by priority.
     */
    public Command addSeparator(int priority) {

        Command localCommand = new Command("", Command.SCREEN, priority);
        CommandItem localCommandItem = new CommandItem(localCommand, this, StyleRegistry.separatorStyle);
        localCommandItem.setInteraction(0);
        this.itemsByCommand.put(localCommand, localCommandItem);
        // A parked left command plus a new entry means the menu will hold at least two entries, so
        // the left command joins the list and the left soft key switches to the menu label in
        // layoutText.
        if (this.leftCommand != null) {
            CommandItem localCommandItemt = (CommandItem) this.itemsByCommand.get(this.leftCommand);
            this.commands.add(this.leftCommand);
            this.menuView.addItem(localCommandItemt);
            this.leftCommand = null;
        }
        else if (this.commands.size() == 0) {
            this.leftCommand = localCommand;
            this.leftItem.setText(localCommand.getLabel());
            if (this.initialized) {
                this.initialized = false;
                repaint();
            }
            return localCommand;
        }
        insertCommandItem(localCommandItem);
        return localCommand;


    }

    /**
     * Ignores a command already held in the left slot, the right slot or the list. BACK, CANCEL
     * and EXIT commands compete for the right slot: the first one takes it, and a later one with a
     * smaller priority value takes it over. The displaced command then continues down the normal
     * path to the left slot or the menu. Example: right holds BACK priority 5; adding EXIT
     * priority 2 makes EXIT the right command, and BACK, with its stored item, goes on to be
     * placed.
     */
    public void addCommandItem(Command localCommand, Style2 localStyle) {

        if (localCommand != this.leftCommand) {
            if (localCommand != this.rightCommand) {
                if (!this.commands.contains(localCommand)) {
                    CommandItem localCommandItem = new CommandItem(localCommand, this, localStyle);
                    this.itemsByCommand.put(localCommand, localCommandItem);
                    int i = localCommand.getCommandType();
                    int j = localCommand.getPriority();
                    if ((i == Command.BACK) || (i == Command.CANCEL) || (i == Command.EXIT)) {
                        if (this.rightCommand == null) {
                            this.rightCommand = localCommand;
                            this.rightItem.setImage(null);

                            this.rightItem.setText(localCommand.getLabel());
                            if (this.initialized) {
                                this.initialized = false;
                                repaint();
                            }
                            return;
                        }

                        if (this.rightCommand.getPriority() > j) {
                            Command localCommandt = this.rightCommand;
                            this.rightCommand = localCommand;

                            this.rightItem.setText(localCommand.getLabel());

                            localCommand = localCommandt;
                            // The displaced command's item was stored when it was first added, so
                            // it is reused rather than rebuilt.
                            localCommandItem = (CommandItem) this.itemsByCommand.get(localCommand);
                            localCommandt.getPriority();
                        }
                    }
                    if (this.leftCommand != null) {
                        CommandItem localCommandItemt = (CommandItem) this.itemsByCommand.get(this.leftCommand);

                        this.commands.add(this.leftCommand);

                        this.menuView.addItem(localCommandItemt);
                        this.leftCommand = null;
                    }
                    else if (this.commands.size() == 0) {
                        this.leftCommand = localCommand;
                        this.leftItem.setText(localCommand.getLabel());
                        if (this.initialized) {
                            this.initialized = false;
                            repaint();
                        }
                        return;
                    }
                    insertCommandItem(localCommandItem);
                    if (this.initialized) {
                        this.initialized = false;
                        repaint();
                    }
                }
            }
        }
    }

    /**
     * When the right command is removed and a left command exists, a BACK or CANCEL left command
     * moves to the right slot, and the method returns without touching the list. Otherwise, the
     * BACK or CANCEL list entry with the smallest priority value is promoted to the right slot and
     * removed from both the list and the view. The removed command is then dropped from the list
     * if present.
     */
    public void removeCommand(Command localCommand) {
        this.itemsByCommand.remove(localCommand);
        if (localCommand == this.leftCommand) {
            this.leftCommand = null;
            if (this.initialized) {
                this.initialized = false;
                repaint();
            }
        }
        if (localCommand == this.rightCommand) {
            this.rightCommand = null;
            if (this.leftCommand != null) {
                if ((this.leftCommand.getCommandType() == Command.BACK) || (this.leftCommand.getCommandType() == Command.CANCEL)) {
                    this.rightCommand = this.leftCommand;

                    this.rightItem.setText(this.leftCommand.getLabel());
                    this.leftCommand = null;
                }
                if (this.initialized) {
                    this.initialized = false;
                    repaint();
                }
                return;
            }
            int i = findHighestPriorityIndex();
            if (i != -1) {
                this.rightCommand = ((Command) this.commands.removeAt(i));
                this.menuView.removeItem(i);

                this.rightItem.setText(this.rightCommand.getLabel());
            }
        }
        int j = this.commands.indexOf(localCommand);
        if (j != -1) {
            this.commands.removeAt(j);
            this.menuView.removeItem(j);
        }
        // A single remaining entry without sub items folds back into the left slot, so one command
        // is run by the soft key instead of through a one-item menu.
        if (this.commands.size() == 1) {
            if (!((CommandItem) this.menuView.getItem(0)).hasChildren) {
                Command localCommandt = (Command) this.commands.removeAt(0);
                this.menuView.removeItem(0);
                this.leftCommand = localCommandt;

                this.leftItem.setText(localCommandt.getLabel());
            }
        }
        if (this.initialized) {
            this.initialized = false;
            repaint();
        }
    }

    /**
     * Returns the list index of the BACK or CANCEL command with the smallest priority value, or -1
     * if there is none; the strict comparison keeps the earliest of equal priorities, and values
     * of 1000 or more are never chosen. Example: [SCREEN 1, BACK 7, CANCEL 3] gives 2.
     */
    private int findHighestPriorityIndex() {
        Command[] arrayOfCommand = (Command[]) this.commands.toArray(new Command[this.commands.size()]);
        int i = 1000;
        int j = -1;
        for (int k = 0; k < arrayOfCommand.length; k++) {
            Command localCommand = arrayOfCommand[k];
            int m = localCommand.getCommandType();
            if ((m == Command.BACK) || (m == Command.CANCEL)) {
                if (localCommand.getPriority() < i) {
                    i = localCommand.getPriority();
                    j = k;
                }
            }
        }
        return j;
    }

    /**
     * Expanded: the menu view gets the height between contentY and menuBarY and is placed
     * bottom-aligned just above the bar, clamped to contentY when taller. Example: contentY 20,
     * menuBarY 300, menu height 100 gives menuY 199. The soft keys then show fixed select and
     * cancel labels, or icons with optional text. Collapsed: with no commands at all, the height
     * is the taller empty item and the method returns early; otherwise the labels come from the
     * commands, and the left key shows a menu label when the list is non-empty.
     */
    protected void layoutText(int firstLineWidth, int lineWidth) {
        if (this.expanded) {
            int i = this.screen.contentY;
            int j = this.screen.menuBarY;
            this.viewTop = i;
            this.menuView.setMaxHeight(j - i);
            this.menuWidth = this.screen.screenWidth;
            int k = this.menuView.measureHeight(this.menuWidth, this.menuWidth);
            this.menuWidth = this.menuView.width;
            this.menuY = (j - k - 1);
            if (this.menuY < i) {
                this.menuY = i;
            }
            // Scrolling left needs a non-zero offset and focus off the first item; scrolling right
            // needs content reaching past the available height and focus off the last command.
            this.canScrollLeft = ((this.menuView.scrollOffset != 0) && (this.menuView.focusIndex != 0));
            this.canScrollRight = ((this.menuView.scrollOffset + k > j - i) && (this.menuView.focusIndex != this.commands.size() - 1));
            this.canScroll = (this.canScrollLeft || this.canScrollRight);
            TextItem localTextItem = this.leftItem;

            if (this.leftIcon != null) {
                localTextItem.setImage(this.leftIcon);
                if (this.showMenuText) {
                    localTextItem.setText("Kies");
                }
                else {
                    localTextItem.setText(null);
                }
            }
            else {
                localTextItem.setImage(null);
                localTextItem.setText("Kies");
            }
            localTextItem = this.rightItem;

            if (this.rightIcon != null) {
                localTextItem.setImage(this.rightIcon);
                if (this.showMenuText) {
                    localTextItem.setText("Annuleren");
                }
                else {
                    localTextItem.setText(null);
                }
            }
            else {
                localTextItem.setText("Annuleren");
            }
        }
        else {
            if ((this.leftCommand == null) && (this.rightCommand == null) && (this.commands.size() == 0)) {
                this.contentWidth = (firstLineWidth > lineWidth ? firstLineWidth : lineWidth);

                int n = this.leftItem.measureHeight(this.contentWidth, this.contentWidth);

                int i1 = this.rightItem.measureHeight(this.contentWidth, this.contentWidth);

                this.contentHeight = (n > i1 ? n : i1);
                return;
            }
            this.canScroll = false;
            if (this.rightCommand != null) {
                this.rightItem.setText(this.rightCommand.getLabel());
            }
            else {
                this.rightItem.setText(null);
            }

            this.rightItem.setImage(null);
            if (this.commands.size() > 0) {
                TextItem localTextItem = this.leftItem;

                if (this.menuIcon != null) {
                    localTextItem.setImage(this.menuIcon);
                    if (this.showMenuText) {
                        localTextItem.setText("Menu");
                    }
                    else {
                        localTextItem.setText(null);
                    }
                }
                else {
                    localTextItem.setImage(null);
                    localTextItem.setText("Menu");
                }
            }
        }
        // each soft key label gets half of the available width
        int m = lineWidth / 2;
        int i1 = this.leftItem.measureHeight(m, m);

        int i2 = this.rightItem.measureHeight(m, m);

        // The taller of the two items sets the minimum bar height; e.g. left 18 and right 22 give
        // at least 22.
        if (i2 > i1) {
            i1 = this.rightItem.height;
        }
        if (i1 > this.contentHeight) {
            this.contentHeight = i1;
        }

        // Bottom-aligns each label within the bar: a bar of 22 and a left item of 18 give an
        // offset of 4.
        this.leftLabelOffset = (this.contentHeight - this.leftItem.height);
        this.rightLabelOffset = (this.contentHeight - this.rightItem.height);
        this.contentWidth = lineWidth;
    }

    /**
     * The third and fourth arguments are the left and right x bounds, and their midpoint splits
     * the bar into the two soft-key halves. When expanded, the clip limits the menu to the region
     * between viewTop and the bar, and is restored to the full screen before the soft keys are
     * drawn. When collapsed, the left key is drawn only if there is a menu or a left command, and
     * the right key only with a right command.
     */
    protected void paintAt(int paramInt1, int paramInt2, int paramInt3, int paramInt4, Graphics paramGraphics) {

        if (this.expanded) {
            if (this.background != null) {
                this.background.paint(0, this.screen.backgroundY, this.screen.screenWidth, this.screen.menuBarY - this.screen.backgroundY, paramGraphics);
            }
            paramGraphics.setClip(0, this.viewTop, this.screen.screenWidth, this.screen.menuBarY - this.viewTop);
            this.menuView.paint(0, this.menuY, 0, this.menuWidth, paramGraphics);
            paramGraphics.setClip(0, 0, this.screen.screenWidth, this.screen.screenHeight);
            int i = paramInt3 + (paramInt4 - paramInt3) / 2;
            this.leftItem.paint(paramInt3, paramInt2 + this.leftLabelOffset, paramInt3, i, paramGraphics);
            this.rightItem.paint(i, paramInt2 + this.rightLabelOffset, i, paramInt4, paramGraphics);
        }
        else {
            int j = paramInt3 + (paramInt4 - paramInt3) / 2;
            if ((this.menuView.getItemCount() > 0) || (this.leftCommand != null)) {
                this.leftItem.paint(paramInt3, paramInt2 + this.leftLabelOffset, paramInt3, j, paramGraphics);
            }
            if (this.rightCommand != null) {
                this.rightItem.paint(j, paramInt2 + this.rightLabelOffset, j, paramInt4, paramGraphics);
            }
        }
    }

    protected String getTypeName() {
        return "menubar";
    }

    /**
     * Opening selects and activates the first menu item only on the change from collapsed to
     * expanded. Closing hides the menu content only if it was expanded. initialized ends false
     * either way, so the next layout builds the labels for the new state.
     */
    protected void setActive(boolean flag) {
        this.initialized = (flag == this.expanded);
        if ((flag) || (!this.expanded)) {
            if (flag) {
                if (!this.expanded) {
                    this.menuView.focused = true;
                    this.menuView.selectIndex(0);
                    this.menuView.activate();
                }
            }
        }
        else {
            this.menuView.hideContent();
        }
        this.expanded = flag;
        this.initialized = false;
    }

    /**
     * Collapsed: -6 runs the left command and -7 runs the right command when the matching label
     * has non-zero width. Otherwise -6 opens the menu if the list is non-empty, and -11 passes a
     * back action to a shared handler. Expanded: select sends FIRE to the active item and closes
     * the menu only if the item handled it. Cancel sends LEFT to the view and closes the menu when
     * the view ignores it or the selected index changed. Any other key is mapped to a game action
     * and given to the view.
     */
    protected boolean handleKey(int keyCode, int gameAction) {

        this.keyHandled = false;
        if (!this.expanded) {
            if ((keyCode == -6) && (this.leftCommand != null) && (this.leftItem.getContentWidth() != 0)) {
                this.keyHandled = true;
                this.screen.executeCommand(this.leftCommand);
                return true;
            }
            if ((keyCode == -7) && (this.rightCommand != null) && (this.rightItem.getContentWidth() != 0)) {
                this.keyHandled = true;
                this.screen.executeCommand(this.rightCommand);
                return true;
            }
            if (keyCode == this.menuKey) {
                this.keyHandled = true;
                if (this.commands.size() > 0) {
                    setActive(true);
                    return true;
                }
            }
            else if (keyCode == -11) {
                // back key
                M2Active.getInstance().handleAction("BACK");
                return true;
            }
            return false;
        }

        if (keyCode == this.selectKey) {
            this.keyHandled = true;
            if (((CommandItem) this.menuView.getActiveChild()).handleKey(0, Canvas.FIRE)) {
                setActive(false);
            }
            return true;
        }
        if (keyCode == this.cancelKey) {
            this.keyHandled = true;
            int i = this.menuView.getSelectedIndex();
            if ((!this.menuView.handleKey(0, Canvas.LEFT)) || (i != this.menuView.getSelectedIndex())) {
                setActive(false);
            }
            return true;
        }
        if (keyCode != 0) {
            gameAction = this.screen.getGameAction(keyCode);
        }


        boolean flag = this.menuView.handleKey(keyCode, gameAction);
        if (flag) {
            this.initialized = false;
        }
        return flag;
    }

    public void applyStyle(Style2 style) {
        if (this.background == null) {
            int colorT1 = 0;
            // only a color with a non-zero alpha part gets a background
            if ((colorT1 & 0xFF000000) != 0) {
                this.background = new PolygonFillItem(colorT1);
            }
        }
        super.applyStyle(style);
    }

    /**
     * Uses |= rather than || so every animated part is ticked on each call; the menu view ticks
     * only while expanded, and true means at least one part changed.
     */
    public boolean tick() {
        boolean result = false;
        if (this.animation != null) {
            result |= this.animation.tick();
        }
        if (this.expanded) {
            result |= this.menuView.tick();
        }
        if (this.leftItem != null) {
            result |= this.leftItem.tick();
        }
        if (this.rightItem != null) {
            result |= this.rightItem.tick();
        }
        return result;
    }

    /**
     * Adds localCommand1 as a child of localCommand2's item. A parent held in the left or right
     * slot is first inserted into the menu list, since its children can only be reached through
     * the menu. Emptying the right slot also re-adds any parked left command through addCommand.
     * Throws IllegalStateException when the parent was never added, and repaints only while
     * expanded.
     */
    public void addSubCommand(Command localCommand1, Command localCommand2, Style2 localStyle) {

        CommandItem localCommandItem1 = (CommandItem) this.itemsByCommand.get(localCommand2);
        if (localCommand2 == this.leftCommand) {
            insertCommandItem(localCommandItem1);
            this.leftCommand = null;
        }
        else if (localCommand2 == this.rightCommand) {
            insertCommandItem(localCommandItem1);
            this.rightCommand = null;
            if (this.leftCommand != null) {
                Command localCommandt = this.leftCommand;
                this.leftCommand = null;
                addCommand(localCommandt);
            }
        }

        if (localCommandItem1 == null) {
            throw new IllegalStateException();
        }

        CommandItem localCommandItem2 = new CommandItem(localCommand1, localCommandItem1, localStyle);
        this.itemsByCommand.put(localCommand1, localCommandItem2);

        localCommandItem1.addSubItem(localCommandItem2);

        if (this.expanded) {
            this.initialized = false;
            repaint();
        }


    }

    /**
     * Keeps the list sorted by ascending priority value, inserting before the first entry whose
     * priority is strictly greater, so equal priorities keep their insertion order. Example:
     * priorities [1,3,3,8] with a new 3 inserts at index 3. A command already present returns with
     * no change, and the list and view always receive the same index.
     */
    private void insertCommandItem(CommandItem localCommandItem) {
        Command localCommand1 = localCommandItem.command;
        int i = localCommand1.getPriority();
        if (this.commands.size() != 0) {
            Command[] arrayOfCommand = (Command[]) this.commands.toArray(new Command[this.commands.size()]);
            boolean n = false;
            for (int j = 0; j < arrayOfCommand.length; ) {
                Command localCommand2 = arrayOfCommand[j];
                if (localCommand1 == localCommand2) {
                    return;
                }
                if (localCommand2.getPriority() > i) {
                    this.commands.insert(j, localCommand1);
                    this.menuView.insertItem(j, localCommandItem);
                    n = true;
                    break;
                }
                j++;
            }
            if (!n) {
                this.commands.add(localCommand1);
                this.menuView.addItem(localCommandItem);
            }
        }
        else {
            this.commands.add(localCommand1);
            this.menuView.addItem(localCommandItem);
        }
    }

    /**
     * commandBinding is an inherited field; the menu view is destroyed after the lists are
     * cleared.
     */
    public void destroy() {

        if (this.commands != null) commands.clear();
        if (this.commandBinding != null) commandBinding.clear();
        if (this.menuView != null) menuView.destroy();
    }
}
