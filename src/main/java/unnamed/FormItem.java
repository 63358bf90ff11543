package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item shown on a screen. The item measures itself in measureWidth/measureHeight,
 * which apply the style and run the subclass hook layoutText to size the content, and paints
 * itself in paint: background and border first, then the content through the hook paintAt.
 * Layout flags follow the MIDP Item constants (2 right, 3 centre, 0x800 expand ...).
 */
public class FormItem
{
	protected String label;
	public Style2 style;
	public String styleName;
	/** Whether the current style has been read into the fields below. */
	private boolean styleApplied;
	/** The line width of the last measuring. */
	private int lastLineWidth;
	/** Height of the label shown above the content; 0 without a label. */
	private int labelHeight;
	protected int layoutFlags;
	protected boolean isLayoutCenter;
	protected boolean isLayoutRight;
	/** The item takes the whole available width (layout expand). */
	protected boolean aligned;
	/** Appearance mode: 0 plain, 1 hyperlink, 2 button, 3 interactive; not 0 means it takes focus. */
	public int selectable;

	/** Size of the content area, set by layoutText. */
	public int contentWidth;
	public int contentHeight;
	/** Size of the whole item including margins, border and padding. */
	public int width;
	public int height;
	/** Position of the item inside its parent's content area. */
	public int offsetX;
	public int offsetY;
	protected int preferredWidth;
	protected int preferredHeight;
	protected int minWidth;
	protected int maxWidth;
	protected int minHeight;
	protected int maxHeight;
	protected int fitWidth;
	protected int fitHeight;
	/** Focused area inside the item, relative to it. */
	protected int focusX;
	protected int focusY;
	protected int focusWidth;
	protected int focusHeight;

	protected int marginLeft;
	protected int marginRight;
	protected int marginTop;
	protected int marginBottom;
	protected int paddingLeft;
	protected int paddingRight;
	protected int paddingTop;
	protected int paddingBottom;
	protected int paddingHorizontal;
	protected int verticalSpacing;
	protected int insetLeft;
	protected int insetRight;
	protected int borderWidth;
	protected BorderBase background;
	protected Decoration border;
	/** Background shown while the item has focus, null for the style's. */
	protected BorderBase selectedBackground;

	public boolean shown;
	public boolean active;
	/** False while the item needs to be measured again. */
	public boolean initialized;
	protected boolean focused;

	public FormItem parent;
	/** The screen or item this item was handed to. */
	public Object owner;
	public BaseScreen screen;

	/** The commands of this item; they are offered in the menu while it has focus. */
	protected ItemList commandBinding;
	protected Command defaultCommand;
	protected ItemActionListener listener;
	protected boolean popupMenu;

	/** Rank of an entry among the entries of a menu. */
	public int order;
	/** An item animated together with this one. */
	protected FormItem animation;
	protected Canvas gameCanvas;
	/** The item that shows the label, in the label style (attribute 3 of the style). */
	protected FormItem styleHolder;
	/** When false a LayoutItem consumes every key itself. */
	protected boolean defaultHandling = true;

	/**
	 * The layout and appearance mode given here hold until a style is applied; a style layout of 0
	 * keeps them.
	 */
	public FormItem(String label, int layout, int appearanceMode, Style2 style)
	{
		this.label = label;
		this.layoutFlags = layout;
		this.selectable = appearanceMode;
		this.style = style;
	}

	public FormItem(Style2 style)
	{
		this(null, 0, 0, style);
	}

	// ---- style -----------------------------------------------------------------------------

	public Style2 getStyle()
	{
		return style;
	}

	/** The style used while this item has focus (attribute 1 of its style), or null. */
	public Style2 getFocus()
	{
		// Entry 1 of the style is taken as the focus style.
		return style == null ? null : (Style2) style.getEntry(1);
	}

	public void applyStyle(Style2 style)
	{
		applyStyle(style, true);
	}

	/**
	 * Reads margins, paddings, layout, background and border of the style. With resetStyle false a
	 * style without background or border keeps the current ones.
	 */
	public void applyStyle(Style2 style, boolean resetStyle)
	{
		if (style == null) {
			return;
		}
		this.style = style;
		// Set before setLayout below, because setLayout calls ensureStyle, which would apply this
		// style again and again while the flag is still false.
		styleApplied = true;
		marginLeft = style.marginLeft;
		marginRight = style.marginRight;
		marginTop = style.marginTop;
		marginBottom = style.marginBottom;
		paddingLeft = style.paddingLeft;
		paddingRight = style.paddingRight;
		paddingTop = style.paddingTop;
		paddingBottom = style.paddingBottom;
		paddingHorizontal = style.paddingHorizontal;
		verticalSpacing = style.paddingVertical;
		if (resetStyle || style.background != null) {
			background = style.background;
		}
		if (resetStyle || style.border != null) {
			border = style.border;
		}
		// The border counts once per side, so twice per axis in init.
		borderWidth = border != null ? border.weight : 0;
		// A style layout of 0 keeps the layout flags set so far.
		setLayout(style.layout != 0 ? style.layout : layoutFlags);
		// Only positive style sizes override, so 0 leaves an earlier preferred size.
		if (style.width > 0) {
			preferredWidth = style.width;
		}
		if (style.height > 0) {
			preferredHeight = style.height;
		}
		// Makes the next measure or paint measure again with the new spacing.
		initialized = false;
	}

	/** Uses the color as background; null goes back to the style's background. */
	public void setBackground(Color color)
	{
		ensureStyle();
		// ensureStyle runs first, so a first-time style application does not later overwrite this
		// background.
		background = color == null ? (style != null ? style.background : null) : new ColorBackground(color);
		repaint();
	}

	public void setSelectedBackground(Color color)
	{
		selectedBackground = color == null ? null : new ColorBackground(color);
		repaint();
	}

	public int getLayout()
	{
		return layoutFlags;
	}

	public void setLayout(int layout)
	{
		ensureStyle();
		layoutFlags = layout;
		// The low two bits give alignment: 3 is centre, 2 is right, and any other value is painted
		// at the given x. For example, 0x803 is centre plus expand.
		isLayoutCenter = (layout & 0x3) == 0x3;
		isLayoutRight = (layout & 0x3) == 0x2;
		aligned = (layout & 0x800) == 0x800;
		initialized = false;
	}

	/** Sets the horizontal alignment: 1 left, 2 right, 3 centre. */
	public void setAlign(int align)
	{
		// Only the two alignment bits are replaced. For example, 0x802 with align 3 gives 0x803.
		setLayout((layoutFlags & ~0x3) | align);
	}

	/** Fixes the width of the whole item. */
	public void setWidth(int width)
	{
		// Equal minimum and maximum fix the width; 0 removes both limits.
		minWidth = width;
		maxWidth = width;
		initialized = false;
	}

	public void setInteraction(int appearanceMode)
	{
		selectable = appearanceMode;
	}

	/** The selector name of this item type, used to find its style. */
	protected String getTypeName()
	{
		return "item";
	}

	// ---- measuring -------------------------------------------------------------------------

	/**
	 * Measures the item: applies the style on first use, lets layoutText size the content and adds
	 * margins, border and padding.
	 */
	protected void init(int firstLineWidth, int lineWidth)
	{
		ensureStyle();
		labelHeight = 0;
		if (label != null) {
			if (styleHolder == null) {
				// The label item is made on first measuring from entry 3 of the style and reused
				// afterwards.
				Style2 labelStyle = style == null ? null : (Style2) style.getEntry(3);
				styleHolder = new StringItem(null, label, labelStyle != null ? labelStyle : StyleRegistry.defaultStyle);
				styleHolder.parent = this;
			}
			// The label is measured with the full line width, not the first-line width.
			labelHeight = styleHolder.measureHeight(lineWidth, lineWidth);
		}
		// This is everything around the content on one axis. For example, margins 2, border 1 and
		// paddings 3 give 2+1+3+3+1+2 = 12, so a 240 line leaves 228 for the content.
		int noneContentWidth = marginLeft + borderWidth + paddingLeft + paddingRight + borderWidth + marginRight;
		int noneContentHeight = marginTop + borderWidth + paddingTop + paddingBottom + borderWidth + marginBottom;
		layoutText(firstLineWidth - noneContentWidth, lineWidth - noneContentWidth);
		width = contentWidth + noneContentWidth;
		// The clamps run in this order: expand to the line, then min, then max, then the label
		// width. A label wider than maxWidth therefore still wins.
		if (aligned && width < lineWidth) {
			width = lineWidth;
		}
		if (minWidth > 0 && width < minWidth) {
			width = minWidth;
		}
		if (maxWidth > 0 && width > maxWidth) {
			width = maxWidth;
		}
		if (styleHolder != null && label != null && styleHolder.width > width) {
			width = styleHolder.width;
		}
		// The label height belongs to height but not to the painted box.
		height = contentHeight + noneContentHeight + labelHeight;
		// measureWidth and measureHeight measure again only when the line width changes; a new
		// first-line width alone reuses the old result.
		lastLineWidth = lineWidth;
		initialized = true;
	}

	/**
	 * Applies the style on first use; without one the style registry picks it. Setters that change
	 * what the style sets call it first, so the style does not undo them later.
	 */
	private void ensureStyle()
	{
		if (!styleApplied) {
			if (style == null) {
				screen = getScreen();
				if (styleName == null) {
					styleName = getTypeName();
				}
				// Without a screen the default style is used; otherwise the registry picks one for
				// this item and its styleName.
				style = screen == null ? StyleRegistry.defaultStyle : StyleRegistry.getItemStyle(this);
			}
			applyStyle(style);
		}
	}

	/** Content hook: sets contentWidth and contentHeight for the given widths. */
	protected void layoutText(int firstLineWidth, int lineWidth)
	{
		contentWidth = 0;
		contentHeight = 0;
	}

	public int measureWidth(int firstLineWidth, int lineWidth)
	{
		if (!initialized || lineWidth != lastLineWidth) {
			init(firstLineWidth, lineWidth);
		}
		return width;
	}

	public int measureHeight(int firstLineWidth, int lineWidth)
	{
		if (!initialized || lineWidth != lastLineWidth) {
			init(firstLineWidth, lineWidth);
		}
		return height;
	}

	public int getContentWidth()
	{
		return contentWidth;
	}

	/** Whether the point, relative to the parent's content area, lies on this item. */
	public boolean contains(int x, int y)
	{
		// Bounds are half-open: offsetX + width itself lies outside.
		return x >= offsetX && x < offsetX + width && y >= offsetY && y < offsetY + height;
	}

	// ---- painting --------------------------------------------------------------------------

	/**
	 * Paints the item with its top left corner at x, y; leftBorder and rightBorder limit the
	 * horizontal space, and a centred or right aligned item is placed inside them.
	 */
	public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
		if (!initialized) {
			// When not yet measured, both widths are the space between the borders.
			init(rightBorder - leftBorder, rightBorder - leftBorder);
		}
		if (labelHeight > 0) {
			styleHolder.paint(x, y, leftBorder, rightBorder, g);
			y += labelHeight;
		}
		// An expanded item already spans the line, so alignment only moves items that are not
		// expanded.
		if (!aligned) {
			if (isLayoutCenter) {
				// For example, borders 0 and 240 with width 100 put x at 70.
				x = leftBorder + (rightBorder - leftBorder - width) / 2;
			} else if (isLayoutRight) {
				x = rightBorder - width;
			}
		}
		int boxX = x + marginLeft;
		int boxY = y + marginTop;
		int boxWidth = width - marginLeft - marginRight;
		// The label was painted above and y has already moved past it, so the label height is
		// taken off the box.
		int boxHeight = height - labelHeight - marginTop - marginBottom;
		// The focus background is used only while focused and set; otherwise the style background
		// is used.
		BorderBase bg = (focused && selectedBackground != null) ? selectedBackground : background;
		if (bg != null) {
			bg.paint(boxX, boxY, boxWidth, boxHeight, g);
		}
		if (border != null) {
			border.paint(boxX, boxY, boxWidth, boxHeight, g);
		}
		// Content starts inside margin, border and padding. For example, x 10 with margin 2,
		// border 1 and padding 3 gives 16.
		int contentX = boxX + borderWidth + paddingLeft;
		int contentY = boxY + borderWidth + paddingTop;
		int right = boxX + boxWidth - borderWidth - paddingRight;
		paintAt(contentX, contentY, contentX, right, g);
	}

	/** Content hook: paints the content at x, y between leftBorder and rightBorder. */
	protected void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
	}

	public void repaint()
	{
		BaseScreen s = getScreen();
		if (s != null) {
			s.refresh();
		}
	}

	/** Measures the item again before the next paint. */
	public void relayout()
	{
		initialized = false;
		if (parent != null) {
			// The parent is marked too, because its size depends on this item's size.
			parent.initialized = false;
		}
		repaint();
	}

	// ---- tree ------------------------------------------------------------------------------

	public FormItem getParent()
	{
		return parent;
	}

	public BaseScreen getScreen()
	{
		// Looked up once and cached. An owning screen wins over the parent, and the parent wins
		// over an owning item.
		if (screen == null) {
			if (owner instanceof BaseScreen) {
				screen = (BaseScreen) owner;
			} else if (parent != null) {
				screen = parent.getScreen();
			} else if (owner instanceof FormItem) {
				screen = ((FormItem) owner).getScreen();
			}
		}
		return screen;
	}

	protected Canvas createGameCanvas()
	{
		return getScreen();
	}

	// ---- events ----------------------------------------------------------------------------

	/**
	 * Handles a key; FIRE runs the default command. Returns true when the key was used.
	 */
	protected boolean handleKey(int keyCode, int gameAction)
	{
		// This check comes first, so with popupMenu set and commands present, FIRE opens the menu
		// instead of running the default command.
		if (gameAction == Canvas.FIRE && popupMenu && commandBinding != null && getScreen() != null) {
			getScreen().menuBar.setActive(true);
			return true;
		}
		if (gameAction == Canvas.FIRE && defaultCommand != null && listener != null) {
			// active stays true until deactivate is called.
			active = true;
			listener.onItemCommand(defaultCommand, this);
			return true;
		}
		return false;
	}

	/** Pointer released at x, y relative to the item. */
	protected boolean handlePointer(int x, int y)
	{
		// x and y are relative to the item, so only a release inside it runs the default command.
		if (defaultCommand != null && listener != null && x >= 0 && y >= 0 && x < width && y < height) {
			listener.onItemCommand(defaultCommand, this);
			return true;
		}
		return false;
	}

	/** Pointer dragged to x, y relative to the item. */
	protected boolean handleDrag(int x, int y)
	{
		return false;
	}

	/**
	 * Called when the item gets focus: shows the focus style and offers the item commands.
	 * Returns the style it had before.
	 */
	protected Style2 computeLayout(Style2 focusStyle, int direction)
	{
		// Applied before oldStyle is read, so an item without a style returns the style it gets
		// now.
		ensureStyle();
		// The caller hands this back to showItem when focus is lost.
		Style2 oldStyle = style;
		if (focusStyle != null) {
			applyStyle(focusStyle);
		}
		focused = true;
		BaseScreen s = getScreen();
		if (s != null) {
			s.attachItem(this);
		}
		return oldStyle;
	}

	/** Called when the item loses focus; goes back to the given style. */
	protected void showItem(Style2 originalStyle)
	{
		if (originalStyle != null) {
			applyStyle(originalStyle);
		}
		focused = false;
		BaseScreen s = getScreen();
		if (s != null) {
			s.detachItem(this);
		}
	}

	/** The item is shown on the screen. */
	protected void activate()
	{
		shown = true;
	}

	/** The item is no longer shown. */
	protected void hideContent()
	{
		shown = false;
	}

	/** Whether the item is pressed, from FIRE until its command ran. */
	public boolean isActive()
	{
		return active;
	}

	public void deactivate()
	{
		active = false;
		repaint();
	}

	/** Tells the screen that the value of this item was changed by the user. */
	protected void notifyChanged()
	{
		BaseScreen s = getScreen();
		if (s != null) {
			s.handleItemEvent(this);
		}
	}

	/** Called when constraints changed the content size. */
	protected void onSizeChanged(int width, int height)
	{
	}

	/** Whether the values of the item and of the items in it are valid. */
	public boolean allChildrenValid()
	{
		return true;
	}

	/** Whether the item has loaded all it shows. */
	public boolean isLoaded()
	{
		return true;
	}

	/** Whether the item can take focus. */
	public boolean isReady()
	{
		return selectable != 0;
	}

	/** With true, FIRE opens the menu with the item commands instead of running the default command. */
	public void setPopupMenu(boolean popupMenu)
	{
		this.popupMenu = popupMenu;
	}

	/** Forgets the measured layout, so the item is measured again. */
	protected void reset()
	{
		initialized = false;
	}

	/** Releases what the item holds; it is not shown again afterwards. */
	public void destroy()
	{
		if (getScreen() != null) {
			getScreen().detachItem(this);
		}
		listener = null;
	}

	/** Advances animations; true when the item has to be painted again. */
	public boolean tick()
	{
		return false;
	}

	// ---- commands --------------------------------------------------------------------------

	public void addCommand(Command command)
	{
		if (commandBinding == null) {
			commandBinding = new ItemList();
		}
		// Duplicates by equals are ignored.
		if (!commandBinding.contains(command)) {
			commandBinding.add(command);
			// A focused item attaches again so the menu offers the new command at once.
			if (focused && getScreen() != null) {
				getScreen().attachItem(this);
			}
		}
	}

	public void removeCommand(Command command)
	{
		if (commandBinding != null && commandBinding.remove(command)) {
			// Removing the default command also stops FIRE from running it.
			if (command == defaultCommand) {
				defaultCommand = null;
			}
			if (getScreen() != null) {
				getScreen().removeCommand(command);
			}
		}
	}

	/** The command run by FIRE; it is added to the item commands too. */
	public void setDefaultCommand(Command command)
	{
		defaultCommand = command;
		if (command != null) {
			addCommand(command);
		}
	}

	public void setListener(ItemActionListener listener)
	{
		this.listener = listener;
	}
}
