package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Screen painted by SceneCanvas: background, title, an optional banner, the items and the menu
 * bar at the bottom. Keys go to the open menu, else to the focused item; a key they did not use
 * goes to handleKeyReleased when it is released and to handleKeyRepeated when it repeats. Commands are shown in the menu bar and reach the command listener,
 * or the item listener when they belong to the focused item.
 */
public abstract class BaseScreen extends Canvas implements FormScreen
{
	public Style2 style;
	public String styleName;
	private boolean styleApplied;
	/** The items of the screen; null for a screen that paints itself. */
	protected BannerView items;
	protected BannerView banner;
	protected FormItem titleItem;
	protected MenuBar menuBar;
	protected CommandListener commandListener;
	/** The item whose commands are in the menu. */
	private FormItem commandItem;
	/** Whether the last pressed key was used by the menu or the items, or was pressed on another screen. */
	private boolean keyUsed;
	/** While false, refresh requests of the items are not passed on. */
	protected boolean refreshing = true;

	public int screenWidth;
	public int screenHeight;
	public int backgroundY;
	public int contentX;
	public int contentY;
	public int contentWidth;
	public int contentHeight;
	public int menuBarY;

	protected BaseScreen(String title, Style2 style, boolean createContainer)
	{
		setFullScreenMode(true);
		this.styleName = getStyleName();
		this.style = style != null ? style : StyleRegistry.getScreenStyle(this);
		if (createContainer) {
			// autoFocus is set, so the first selectable item gets the focus when the screen is
			// shown.
			items = new BannerView(true);
			items.screen = this;
		}
		menuBar = new MenuBar(this, StyleRegistry.menuBarStyle);
		if (title != null) {
			setTitle(title);
		}
	}

	/** The selector name of this screen type, used to find its style. */
	protected String getStyleName()
	{
		return "screen";
	}

	public void applyStyle(Style2 style)
	{
		this.style = style;
		styleApplied = true;
		if (items != null) {
			items.relayout();
		}
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
		if (title == null) {
			titleItem = null;
		} else {
			setTitle(new StringItem(null, title, StyleRegistry.titleStyle));
		}
		refresh();
	}

	public void setTitle(FormItem item)
	{
		titleItem = item;
		if (item != null) {
			item.screen = this;
		}
		refresh();
	}

	// ---- items -----------------------------------------------------------------------------

	public FormItem getCurrentItem()
	{
		return items == null ? null : items.focusedItem;
	}

	public int getCurrentIndex()
	{
		return items == null ? -1 : items.focusIndex;
	}

	public void setCurrentIndex(int index)
	{
		if (items != null) {
			items.selectIndex(index);
		}
	}

	public void setCurrentItem(FormItem item)
	{
		if (items != null) {
			// indexOf gives -1 for an item not in the container, which takes the focus away.
			setCurrentIndex(items.items.indexOf(item));
		}
	}

	/** Called when the user changed the value of an item. */
	public void handleItemEvent(FormItem item)
	{
		refresh();
	}

	/** Gives a text typed in elsewhere to the focused text item. */
	public void setInput(String text)
	{
		FormItem item = getCurrentItem();
		if (item instanceof EditField) {
			((EditField) item).setValue(text);
		} else if (item instanceof TextArea) {
			((TextArea) item).setValue(text);
		}
		refresh();
	}

	// ---- commands --------------------------------------------------------------------------

	public void addCommand(Command command)
	{
		menuBar.addCommand(command);
		refresh();
	}

	/** Adds a command with its own style, for example one with a submenu. */
	public void addCommandWithSubmenu(ExtendedCommand command, Style2 style)
	{
		menuBar.addCommandItem(command, style);
		refresh();
	}

	/** Adds child as a submenu entry of parent. */
	public void addCommand(Command child, Command parent)
	{
		addCommand(child, parent, StyleRegistry.menuItem);
	}

	public void addCommand(Command child, Command parent, Style2 style)
	{
		menuBar.addSubCommand(child, parent, style);
		refresh();
	}

	public void addSeparator(int priority)
	{
		menuBar.addSeparator(priority);
	}

	public void removeCommand(Command command)
	{
		menuBar.removeCommand(command);
		refresh();
	}

	/** Commands go first to the focused item that binds them (an open map dialog takes all). */
	public void setCommandListener(CommandListener listener)
	{
		// Each call builds a new dispatcher, with the given listener next in the chain.
		CommandDispatcher dispatcher = new CommandDispatcher(this);
		dispatcher.nextListener = listener;
		commandListener = dispatcher;
	}

	/** Shows the commands of item in the menu instead of those of the item shown before. */
	public void attachItem(FormItem item)
	{
		// An item without commands leaves the commands of the previous item in the menu.
		if (item.commandBinding == null || item.commandBinding.size() == 0) {
			return;
		}
		// Only one item's commands are in the menu at a time.
		if (commandItem != null && commandItem != item) {
			detachItem(commandItem);
		}
		commandItem = item;
		Object[] commands = item.commandBinding.toArray();
		for (int i = 0; i < commands.length; i++) {
			menuBar.addCommand((Command) commands[i]);
		}
		refresh();
	}

	public void detachItem(FormItem item)
	{
		// Detaching an item whose commands are not shown does nothing.
		if (item != commandItem) {
			return;
		}
		Object[] commands = item.commandBinding.toArray();
		for (int i = 0; i < commands.length; i++) {
			menuBar.removeCommand((Command) commands[i]);
		}
		commandItem = null;
		refresh();
	}

	/** Runs a command chosen in the menu or with a soft key. */
	public void executeCommand(Command command)
	{
		if (menuBar.expanded) {
			menuBar.setActive(false);
		}
		// The item listener gets only commands bound to that item. All other commands go to the
		// screen's listener.
		if (commandItem != null && commandItem.listener != null && commandItem.commandBinding.contains(command)) {
			commandItem.listener.onItemCommand(command, commandItem);
		} else if (commandListener != null) {
			commandListener.commandAction(command, this);
		}
		refresh();
	}

	// ---- events ----------------------------------------------------------------------------

	private int gameActionOf(int keyCode)
	{
		// getGameAction throws for a key code with no game action, and 0 stands for none.
		try {
			return getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public void keyPressed(int keyCode)
	{
		// The overlays (chat, dialogs, tooltips) get each press and repeat first; a press they use
		// is not given to the screen, nor is its release.
		if (Overlays.getInstance().keyPressed(this, keyCode)) {
			keyUsed = true;
			refresh();
			return;
		}
		int gameAction = gameActionOf(keyCode);
		// While the menu is open it takes every key and counts it as used, even one it ignores, so
		// the release is not handled.
		if (menuBar.expanded) {
			menuBar.handleKey(keyCode, gameAction);
			keyUsed = true;
		} else {
			// The menu bar sees the key before the items. keyUsed decides whether the release
			// reaches handleKeyReleased.
			keyUsed = menuBar.handleKey(keyCode, gameAction)
					|| (items != null && items.handleKey(keyCode, gameAction));
		}
		refresh();
	}

	public void keyRepeated(int keyCode)
	{
		if (Overlays.getInstance().keyRepeated(this, keyCode)) {
			refresh();
			return;
		}
		int gameAction = gameActionOf(keyCode);
		if (menuBar.expanded) {
			menuBar.handleKey(keyCode, gameAction);
		} else if (items == null || !items.handleKey(keyCode, gameAction)) {
			handleKeyRepeated(keyCode, gameAction);
		}
		refresh();
	}

	public void keyReleased(int keyCode)
	{
		// keyUsed is reset on every release, so it only ever covers one press.
		if (!keyUsed) {
			handleKeyReleased(keyCode, gameActionOf(keyCode));
			refresh();
		}
		keyUsed = false;
	}

	/** A key was released whose press nothing on the screen used; true when it was handled. */
	protected boolean handleKeyReleased(int keyCode, int gameAction)
	{
		return false;
	}

	/** A repeated key nothing on the screen used; true when it was handled. */
	protected boolean handleKeyRepeated(int keyCode, int gameAction)
	{
		return false;
	}

	/**
	 * Sends the game action to the items until their content scrolled by distance pixels, and at
	 * least once; FIRE with distance 0 activates the focused item.
	 */
	public void scroll(int gameAction, int distance)
	{
		if (items != null) {
			int start = items.scrollOffset;
			// steps caps the loop at one key per item plus one, so it ends even when the offset
			// never changes.
			int steps = items.getItemCount() + 1;
			while (items.handleKey(0, gameAction) && --steps > 0
					&& Math.abs(items.scrollOffset - start) < distance) {
				// The items are measured again so that the next key sees the new layout.
				items.measureHeight(contentWidth, contentWidth);
			}
		}
		refresh();
	}

	/** A pointer release at x, y of the screen. */
	protected boolean handlePointer(int x, int y)
	{
		if (items != null && y >= contentY && y < contentY + contentHeight) {
			return items.handlePointer(x - contentX, y - contentY);
		}
		return false;
	}

	public void showNotify()
	{
		StyleRegistry.currentScreen = this;
		// Marks a key as used so that the release of a key pressed on the previous screen is
		// ignored.
		keyUsed = true;
		// Only one scheduler is created and started, on the first show, and it is kept afterwards.
		if (StyleRegistry.animationScheduler == null) {
			StyleRegistry.animationScheduler = new AnimationScheduler();
			StyleRegistry.animationScheduler.start();
		}
		if (!styleApplied) {
			applyStyle(style);
		}
		if (titleItem != null) {
			titleItem.activate();
		}
		menuBar.activate();
		if (items != null) {
			items.screen = this;
			items.activate();
			// Focus is laid out again when the container is not focused or has no focused child.
			if (!items.focused || items.focusedItem == null) {
				items.computeLayout(null, 0);
			}
		}
	}

	public void hideNotify()
	{
		AnimationScheduler.screenChanged = true;
		if (items != null) {
			items.hideContent();
		}
		menuBar.hideContent();
	}

	public void sizeChanged(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		Overlays.getInstance().setSize(width, height);
		if (titleItem != null) {
			titleItem.initialized = false;
		}
		if (items != null) {
			items.initialized = false;
		}
		menuBar.initialized = false;
	}

	/** Advances the animations of the screen; true when it has to be painted again. */
	public boolean update()
	{
		boolean changed = menuBar.tick();
		if (titleItem != null) {
			changed |= titleItem.tick();
		}
		if (items != null) {
			changed |= items.tick();
		}
		changed |= Overlays.getInstance().anyDirty();
		return changed;
	}

	/** Asks for the screen to be painted again. */
	public void refresh()
	{
		if (refreshing) {
			SceneCanvas.refresh(this);
		}
	}

	/** Whether the values of the screen have to be kept when it is left. */
	public boolean needsSave()
	{
		return false;
	}

	/** Drops the items and commands of the screen. */
	public void releaseResources()
	{
		if (items != null) {
			items.hideContent();
			items.removeAllItems();
		}
		commandItem = null;
		menuBar.destroy();
	}

	// ---- painting --------------------------------------------------------------------------

	/** Sets the area left for the items. */
	protected void layoutContent(int x, int y, int width, int height)
	{
		contentX = x;
		contentY = y;
		contentWidth = width;
		contentHeight = height;
	}

	public void paint(Graphics g)
	{
		if (!styleApplied) {
			applyStyle(style);
		}
		Canvas canvas = SceneCanvas.instance;
		// SceneCanvas gives the size when it exists, as it is the canvas actually shown.
		int width = canvas != null ? canvas.getWidth() : getWidth();
		int height = canvas != null ? canvas.getHeight() : getHeight();
		if (width != screenWidth || height != screenHeight) {
			Overlays.getInstance().setSize(width, height);
		}
		screenWidth = width;
		screenHeight = height;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		if (style != null && style.background != null) {
			// The background starts at backgroundY. Without a background, the whole screen is
			// filled white.
			style.background.paint(0, backgroundY, width, height - backgroundY, g);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
		}
		int y = 0;
		if (titleItem != null) {
			titleItem.screen = this;
			int h = titleItem.measureHeight(width, width);
			titleItem.paint(0, y, 0, width, g);
			y += h;
		}
		// An empty banner takes no room.
		if (banner != null && banner.getItemCount() > 0) {
			banner.screen = this;
			int h = banner.measureHeight(width, width);
			banner.paint(0, y, 0, width, g);
			y += h;
		}
		int menuBarHeight = menuBar.measureHeight(width, width);
		menuBarY = height - menuBarHeight;
		int marginLeft = style != null ? style.marginLeft : 0;
		int marginRight = style != null ? style.marginRight : 0;
		// The content sits between the title and banner and the menu bar, inside the margins. For
		// example, width 240, margins 4 and 4, title 20 and menu 30 on height 320 give a 232 by
		// 270 area at 4, 20.
		layoutContent(marginLeft, y, width - marginLeft - marginRight, menuBarY - y);
		if (items != null) {
			items.screen = this;
			// The height limit is set before measuring, so the items scroll inside the content
			// area.
			items.setMaxHeight(contentHeight);
			items.measureHeight(contentWidth, contentWidth);
			g.clipRect(contentX, contentY, contentWidth, contentHeight);
			items.paint(contentX, contentY, contentX, contentX + contentWidth, g);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		menuBar.paint(0, menuBarY, 0, width, g);
		// The clip is restored before the overlays, so they can paint over the whole screen.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		Overlays.getInstance().paint(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
