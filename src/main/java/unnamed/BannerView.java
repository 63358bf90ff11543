package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Item that holds other items. Without a view the children are stacked from top to bottom; a
 * view (style attribute 39) arranges them otherwise. UP and DOWN move the focus between the
 * selectable children, and the content scrolls within availableHeight so the focused child stays
 * visible.
 */
public class BannerView extends FormItem
{
	protected ItemList items = new ItemList();
	/** Whether a child gets focus when the container gets focus: pendingIndex, else the first. */
	protected boolean autoFocus;
	protected int pendingIndex = -1;
	public int focusIndex = -1;
	public FormItem focusedItem;
	/** The style the focused child had before it got focus. */
	private Style2 itemStyle;
	/** Vertical shift of the children, 0 or negative. */
	public int scrollOffset;
	/** Height the container may show; -1 for no limit. */
	public int availableHeight = -1;
	protected Container view;
	public boolean interactive;
	protected boolean visible = true;
	/** State a tabbed form clears when it shows the container as a tab. */
	public Object lastItem, lastSelected;

	public BannerView(boolean autoFocus)
	{
		this(autoFocus, null);
	}

	public BannerView(boolean autoFocus, Style2 style)
	{
		this(null, autoFocus, style, -1);
	}

	public BannerView(String label, boolean autoFocus, Style2 style, int availableHeight)
	{
		super(label, 0, 0, style);
		this.autoFocus = autoFocus;
		this.availableHeight = availableHeight;
	}

	// ---- children --------------------------------------------------------------------------

	/** A snapshot of the children, taken on each call: other threads may change the list. */
	public FormItem[] getItems()
	{
		// The cast is safe because the array passed in fixes the element type, so toArray fills
		// and returns a FormItem array.
		return (FormItem[]) items.toArray(new FormItem[items.size()]);
	}

	public int getItemCount()
	{
		return items.size();
	}

	public FormItem getItem(int index)
	{
		return (FormItem) items.get(index);
	}

	public void addItem(FormItem item)
	{
		insertItem(items.size(), item);
	}

	public void insertItem(int index, FormItem item)
	{
		item.parent = this;
		items.insert(index, item);
		// A selectable child makes the container selectable, but removing that child never clears
		// the flag again.
		if (item.selectable != 0 && selectable == 0) {
			selectable = 3;
		}
		// Inserting at or before the focused index pushes the focused child down one place, so its
		// index follows it. For example, with focus 2 an insert at 1 moves the focus to 3.
		if (focusIndex >= index && focusedItem != null) {
			focusIndex++;
		}
		changed();
	}

	public void setItem(int index, FormItem item)
	{
		FormItem old = getItem(index);
		item.parent = this;
		items.set(index, item);
		// When the focused child is replaced, the old one gets its pre-focus style back. The new
		// one takes the focus only when it is selectable and the container itself is focused.
		if (old == focusedItem) {
			focusedItem = null;
			if (old.focused) {
				old.showItem(itemStyle);
			}
			if (item.selectable != 0 && focused) {
				moveFocus(index, item, 0);
			} else {
				focusIndex = -1;
			}
		}
		changed();
	}

	public FormItem removeItem(int index)
	{
		FormItem old = (FormItem) items.removeAt(index);
		// focusNext(index - 1, true) starts at index, which now holds the child after the removed
		// one, so the focus moves forward. When nothing selectable follows, nothing is focused.
		if (old == focusedItem) {
			if (old.focused) {
				old.showItem(itemStyle);
			}
			focusedItem = null;
			focusIndex = -1;
			if (focused) {
				focusNext(index - 1, true, 0);
			}
		} else if (index < focusIndex) {
			focusIndex--;
		}
		old.parent = null;
		changed();
		return old;
	}

	public void destroy()
	{
		super.destroy();
		FormItem[] children = getItems();
		for (int i = 0; i < children.length; i++) {
			children[i].destroy();
		}
	}

	public void removeAllItems()
	{
		if (focusedItem != null && focusedItem.focused) {
			focusedItem.showItem(itemStyle);
		}
		FormItem[] old = getItems();
		for (int i = 0; i < old.length; i++) {
			old[i].parent = null;
		}
		items.clear();
		focusedItem = null;
		focusIndex = -1;
		scrollOffset = 0;
		changed();
	}

	private void changed()
	{
		// Keeps the grid view's focus index in step with this container, using -1 while no child
		// is focused.
		if (view instanceof GridContainer) {
			((GridContainer) view).focusIndex = focusedItem == null ? -1 : focusIndex;
		}
		relayout();
	}

	// ---- focus -----------------------------------------------------------------------------

	public FormItem getActiveChild()
	{
		return focusedItem;
	}

	public int getSelectedIndex()
	{
		return focusIndex;
	}

	/** Gives the focus to the child at index; -1 takes it away. */
	public void selectIndex(int index)
	{
		if (index < 0 || index >= items.size()) {
			moveFocus(-1, null, 0);
		} else {
			// An index before the current one gives UP, after it gives DOWN, and the same index
			// gives 0. With no focus (-1), any valid index gives DOWN.
			int direction = index < focusIndex ? Canvas.UP : index > focusIndex ? Canvas.DOWN : 0;
			moveFocus(index, getItem(index), direction);
		}
	}

	/** Moves the focus to item, the child at index; the views call this too. */
	protected void moveFocus(int index, FormItem item, int direction)
	{
		// The old child's style is restored only when another child takes over. Refocusing the
		// same child keeps its focus style.
		if (focusedItem != null && focusedItem != item && focusedItem.focused) {
			focusedItem.showItem(itemStyle);
		}
		focusIndex = item == null ? -1 : index;
		focusedItem = item;
		if (view instanceof GridContainer) {
			((GridContainer) view).focusIndex = focusIndex;
		}
		// A child only computes its focus style when this container is focused or has no parent.
		// Otherwise it is only recorded, and computeLayout applies the style later when the
		// container gains focus.
		if (item != null && !item.focused && (focused || parent == null)) {
			itemStyle = item.computeLayout(item.getFocus(), direction);
		}
		// Forces a new layout before the next paint.
		initialized = false;
		repaint();
	}

	/**
	 * Focuses the next selectable child after index (forward) or before it; returns false when
	 * there is none.
	 */
	private boolean focusNext(int index, boolean forward, int direction)
	{
		FormItem[] children = getItems();
		int i = forward ? index + 1 : index - 1;
		while (i >= 0 && i < children.length) {
			// Hidden BannerView children are skipped, just like unselectable ones.
			if (children[i].selectable != 0 && isVisible(children[i])) {
				moveFocus(i, children[i], direction);
				return true;
			}
			i = forward ? i + 1 : i - 1;
		}
		return false;
	}

	protected Style2 computeLayout(Style2 focusStyle, int direction)
	{
		Style2 oldStyle = super.computeLayout(focusStyle, direction);
		if (view != null) {
			view.onShow(focusStyle != null ? focusStyle : style, direction);
		}
		// On gaining focus, the container keeps its current child, else uses pendingIndex, else
		// the first selectable child (the last when arriving with UP). Without autoFocus, only a
		// direction picks a child.
		if (focusedItem != null) {
			moveFocus(focusIndex, focusedItem, direction);
		} else if (autoFocus && pendingIndex >= 0 && pendingIndex < items.size()) {
			moveFocus(pendingIndex, getItem(pendingIndex), direction);
		} else if (autoFocus || direction != 0) {
			if (direction == Canvas.UP) {
				focusNext(items.size(), false, direction);
			} else {
				focusNext(-1, true, direction);
			}
		}
		return oldStyle;
	}

	protected void showItem(Style2 originalStyle)
	{
		// The child's style is restored first, but focusedItem is kept, so the same child is
		// refocused next time.
		if (focusedItem != null && focusedItem.focused) {
			focusedItem.showItem(itemStyle);
		}
		super.showItem(originalStyle);
		if (view != null) {
			view.onHide(style);
		}
	}

	// ---- style and layout ------------------------------------------------------------------

	public void applyStyle(Style2 style, boolean resetStyle)
	{
		super.applyStyle(style, resetStyle);
		if (style == null) {
			return;
		}
		Object viewType = style.getEntry(39);
		if (viewType instanceof Container) {
			// A view of the same class is kept with its state. If no copy can be made, the style's
			// own object is shared.
			if (view == null || view.getClass() != viewType.getClass()) {
				// the style holds one view object; each container gets its own copy
				try {
					view = (Container) viewType.getClass().newInstance();
				} catch (Exception e) {
					view = (Container) viewType;
				}
			}
			if (view instanceof GridContainer) {
				((GridContainer) view).layout = this;
			}
			view.applyAttributes(style);
		} else if (resetStyle) {
			view = null;
		}
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
		// Passing false does not clear selectable.
		if (interactive && selectable == 0) {
			selectable = 3;
		}
	}

	/** A hidden container takes no room and is not painted. */
	public void setBannerVisible(boolean visible)
	{
		this.visible = visible;
		relayout();
	}

	/** Limits the shown height; the content scrolls inside it. */
	public void setMaxHeight(int height)
	{
		if (availableHeight != height) {
			availableHeight = height;
			initialized = false;
		}
	}

	public void scrollTo(int offset)
	{
		scrollOffset = offset;
		repaint();
	}

	protected void layoutText(int firstLineWidth, int lineWidth)
	{
		FormItem[] children = getItems();
		boolean hasSelectable = interactive;
		if (!visible) {
			contentWidth = 0;
			contentHeight = 0;
			return;
		}
		if (view != null) {
			// The screen's height is written into availableHeight and kept, so later layouts use
			// it too.
			if (availableHeight <= 0 && getScreen() != null) {
				// a view scrolls within the screen's content area
				availableHeight = getScreen().contentHeight;
			}
			view.layoutChildren(this, firstLineWidth, lineWidth);
			contentWidth = view.contentWidth;
			contentHeight = view.contentHeight;
			for (int i = 0; i < children.length; i++) {
				hasSelectable |= children[i].selectable != 0;
			}
		} else {
			int y = 0;
			int maxWidth = 0;
			for (int i = 0; i < children.length; i++) {
				FormItem child = children[i];
				if (child instanceof WidgetHolder && availableHeight > 0) {
					// a fill item is as tall as the height this container shows
					((WidgetHolder) child).setOffset(availableHeight);
				}
				// Hidden children are still measured and placed, but they add no height or width.
				child.measureHeight(lineWidth, lineWidth);
				child.offsetX = 0;
				child.offsetY = y;
				if (!isVisible(child)) {
					continue;
				}
				y += child.height + verticalSpacing;
				if (child.width > maxWidth) {
					maxWidth = child.width;
				}
				hasSelectable |= child.selectable != 0;
			}
			// The spacing after the last child is dropped. For example, children of 20 and 30 with
			// spacing 4 give y = 58 and a contentHeight of 54.
			contentHeight = y > 0 ? y - verticalSpacing : 0;
			// Whenever there are children, the content is at least a full line wide.
			contentWidth = children.length > 0 ? Math.max(maxWidth, lineWidth) : maxWidth;
		}
		if (hasSelectable && selectable == 0) {
			selectable = 3;
		}
		if (availableHeight > 0 && contentHeight > availableHeight) {
			// keep the focused child in view
			showFocused();
		} else if (view == null) {
			scrollOffset = 0;
		}
	}

	private void showFocused()
	{
		if (view != null || focusedItem == null || availableHeight <= 0) {
			return;
		}
		// With availableHeight 100 and a child at offsetY 120 and height 30, the offset becomes
		// -50. For a child taller than the area, the top edge wins.
		int top = focusedItem.offsetY + scrollOffset;
		int bottom = top + focusedItem.height;
		if (bottom > availableHeight) {
			scrollOffset -= bottom - availableHeight;
			top -= bottom - availableHeight;
		}
		if (top < 0) {
			scrollOffset -= top;
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
	}

	private static boolean isVisible(FormItem item)
	{
		return !(item instanceof BannerView) || ((BannerView) item).visible;
	}

	protected void paintAt(int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
		if (!visible) {
			return;
		}
		// clipRect only narrows the clip, so the old clip is saved here and restored at the end.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (availableHeight > 0) {
			g.clipRect(leftBorder, y, rightBorder - leftBorder, availableHeight);
		}
		if (view != null) {
			view.paintChild(this, x, y, leftBorder, rightBorder, g);
		} else {
			FormItem[] children = getItems();
			// Only children that cross the narrowed clip are painted.
			int top = g.getClipY();
			int bottom = top + g.getClipHeight();
			for (int i = 0; i < children.length; i++) {
				FormItem child = children[i];
				int childY = y + scrollOffset + child.offsetY;
				if (isVisible(child) && childY < bottom && childY + child.height > top) {
					child.paint(x + child.offsetX, childY, leftBorder, rightBorder, g);
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** A container never takes more than availableHeight; the rest of its content scrolls. */
	protected void init(int firstLineWidth, int lineWidth)
	{
		super.init(firstLineWidth, lineWidth);
		if (availableHeight > 0 && height > availableHeight) {
			height = availableHeight;
		}
	}

	// ---- events ----------------------------------------------------------------------------

	protected boolean handleKey(int keyCode, int gameAction)
	{
		// A key goes first to the focused child, then to the view, then moves the focus with UP or
		// DOWN, and last scrolls.
		if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction)) {
			return true;
		}
		if (view != null) {
			if (view.handleKey(keyCode, gameAction)) {
				return true;
			}
		} else if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
			boolean down = gameAction == Canvas.DOWN;
			// With no focus, DOWN starts before the first child and UP after the last.
			if (focusNext(focusedItem == null ? (down ? -1 : items.size()) : focusIndex, down, gameAction)) {
				return true;
			}
			// nothing more to focus: scroll the rest of a tall container into view
			if (availableHeight > 0 && contentHeight > availableHeight) {
				// Scrolls half a page, kept between availableHeight - contentHeight and 0. For
				// example, with 100 of 260 shown, DOWN gives offsets -50, -100, -150, then -160.
				int step = availableHeight / 2;
				int old = scrollOffset;
				scrollOffset += down ? -step : step;
				if (scrollOffset < availableHeight - contentHeight) {
					scrollOffset = availableHeight - contentHeight;
				}
				if (scrollOffset > 0) {
					scrollOffset = 0;
				}
				// Returns true only if the offset moved, so at either end the key goes on to
				// super.
				if (old != scrollOffset) {
					repaint();
					return true;
				}
			}
		}
		return super.handleKey(keyCode, gameAction);
	}

	protected boolean handlePointer(int x, int y)
	{
		FormItem[] children = getItems();
		for (int i = 0; i < children.length; i++) {
			FormItem child = children[i];
			int childX = x - child.offsetX;
			// The first child under the point gets it, in its own coordinates. A point outside
			// every child returns false.
			int childY = y - child.offsetY - scrollOffset;
			if (childX >= 0 && childY >= 0 && childX < child.width && childY < child.height) {
				if (child.selectable != 0 && child != focusedItem) {
					moveFocus(i, child, 0);
				}
				return child.handlePointer(childX, childY);
			}
		}
		return false;
	}

	protected boolean handleDrag(int x, int y)
	{
		if (focusedItem != null) {
			// A drag goes to the focused child wherever the pointer is.
			return focusedItem.handleDrag(x - focusedItem.offsetX, y - focusedItem.offsetY - scrollOffset);
		}
		return false;
	}

	public boolean tick()
	{
		// The view counts as changed whenever it reports that its animations advanced.
		boolean changed = view != null && view.isTraversable();
		FormItem[] children = getItems();
		for (int i = 0; i < children.length; i++) {
			changed |= children[i].tick();
		}
		return changed;
	}

	protected void activate()
	{
		super.activate();
		FormItem[] children = getItems();
		for (int i = 0; i < children.length; i++) {
			children[i].activate();
		}
	}

	protected void hideContent()
	{
		super.hideContent();
		FormItem[] children = getItems();
		for (int i = 0; i < children.length; i++) {
			children[i].hideContent();
		}
	}
}
