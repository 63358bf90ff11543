package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ChatFlow implements RequestFilter {

	private Vector layoutQueue;

	/**
	 * All of the items in the flow. Changes to it are made while holding its
	 * lock.
	 */
	Vector items;

	private Vector deferredItems;

	private Vector lines;

	private Vector floats;

	private int selectableCount = 0;

	private int selectedIndex = -1;

	private int contentHeight;

	private int layoutWidth;

	private Vector listeners = new Vector();

	private int selectionX = 0;

	private int selectionY = 0;

	private int selectionWidth = 0;

	private int selectionHeight = 0;

	/** Layout state of the current layout pass */
	private LayoutState layoutState;

	private int reserved = 0;

	private int cursor = -1;

	private int textLength = -1;

	/**
	 * When this is true, boxes whose preferred width reaches the fit width of
	 * the layout are shrunk to it.
	 */
	private boolean fitToWidth = false;

	/**
	 * Whether the chatflow is already disposed. This is used to indicate that a
	 * layout would be futile
	 */
	private boolean disposed = false;

	/** Result of the last item that was asked to accept a request */
	private boolean lastResult = true;

	/**
	 * Set when the flow was created with items; the first layout then moves
	 * the cursor to the end.
	 */
	private boolean needsRelayout = false;

	public ChatFlow(Vector items) {
		this.items = items;
		this.deferredItems = new Vector();
		lines = new Vector();
		floats = new Vector();
		Enumeration it = items.elements();
		Cleaner.addListener(this);
		while (it.hasMoreElements()) {
			Object o = it.nextElement();
			// Only selectable ElementData items are counted. Any item at all makes the first
			// layout move the cursor to the end.
			if (o instanceof ElementData && ((ElementData) o).isSelectable())
				selectableCount++;
			needsRelayout = true;
		}
	}

	public void addItem(ElementData item) {
		synchronized (items) {
			items.addElement(item);
			if (item.isSelectable())
				selectableCount++;
		}
		notifyListeners();
	}

	public void insertItems(Vector items) {
		synchronized (this.items) {
			// Walking the new items backwards and inserting each at the front keeps their order,
			// so [a, b] ends up as a, b, then the old items. Each selectable item added ahead of
			// the selection also raises selectedIndex by one, so the same item stays selected.
			for (int i = items.size() - 1; i >= 0; i--) {
				ElementData item = (ElementData) items.elementAt(i);
				this.items.insertElementAt(item, 0);
				if (item.isSelectable()) {
					selectableCount++;
					selectedIndex++;
				}
			}
		}
		notifyListeners();
	}

	public void appendItems(Vector items) {
		synchronized (this.items) {
			for (int i = 0; i < items.size(); i++) {
				ElementData item = (ElementData) items.elementAt(i);
				this.items.addElement(item);
				if (item.isSelectable())
					selectableCount++;
			}
		}
		notifyListeners();
	}

	/**
	 * Deal with sizing and positioning for a box
	 */
	public void layoutBox(Element box) {
		synchronized (floats) {
			if (box.getStyle() != null) {
				Hashtable style = box.getStyle();
				String display = (String) style.get("display");
				if (display == null)
					display = "inline";
				String align = (String) style.get("align");
				if (align == null)
					align = "left";
				int margin = 0;
				String marginS = (String) style.get("margin");
				if (marginS != null)
					margin = Integer.parseInt(marginS);
				// Size
				applyBoxStyle(box);
				if ((display.equals("inline") && align.equals("left"))
						|| display.equals("block")
						|| display.equals("float-left")) {
					floats.addElement(box);
					box.setX(layoutState.getX());
					box.setY(layoutState.getY());
					layoutState.setX(box.getX() + box.getWidth());
					reserveFloatSpace(box);
					// Inline-left blocks increase line
					// height
					if (display.equals("inline")) {
						layoutState.growLine(box.getHeight());
					}
				} else if (display.equals("float-right")) {
					floats.addElement(box);
					// This pins the box to the right edge; x is then set to the width, so nothing
					// else fits on this line.
					box.setX(layoutState.getWidth() - box.getWidth());
					box.setY(layoutState.getY());
					layoutState.setX(layoutState.getWidth());
					reserveFloatSpace(box);
				} else if (display.equals("float-center")) {
					floats.addElement(box);
					box
							.setX(layoutState.getWidth() / 2 - box.getWidth() / 2);
					box.setY(layoutState.getY());
					// x continues after the centred box plus the margin. With width 100, a box of
					// 20 and margin 4, the box starts at 40 and x becomes 64.
					layoutState.setX(layoutState.getWidth() / 2
							- box.getWidth() / 2 + box.getWidth()
							+ margin);
					reserveFloatSpace(box);
				} else if (align.equals("center")) {
					floats.addElement(box);
					int startUse = layoutState.getX();
					box.setX(layoutState.getX()
							+ (layoutState.getFreeWidth() - box.getWidth())
							/ 2);
					box.setY(layoutState.getY());
					layoutState.setX(layoutState.getX()
							+ layoutState.getFreeWidth());
					layoutState.growLine(box.getHeight() + margin);
					// Centred boxes claim all of the free width they were given, not just their
					// own width. The stored floor excludes the margin, which was added to the line
					// height above.
					for (int i = startUse; i < layoutState.getX()
							&& i < layoutState.getWidth(); i++)
						layoutState.getColumnFloors()[i] = box
								.getY()
								+ box.getHeight() - margin;

				} else if (align.equals("right")) {
					floats.addElement(box);
					int startUse = layoutState.getX();
					box
							.setX(layoutState.getX()
									+ layoutState.getFreeWidth()
									- box.getWidth());
					box.setY(layoutState.getY());
					layoutState.setX(layoutState.getX()
							+ layoutState.getFreeWidth() + margin * 2);
					layoutState.growLine(box.getHeight() + margin);
					// Right-aligned boxes also claim every column from the old x to the new x.
					for (int i = startUse; i < layoutState.getX()
							&& i < layoutState.getWidth(); i++)
						layoutState.getColumnFloors()[i] = box
								.getY()
								+ box.getHeight();
				}
			}
			// A box is shrunk only when fitting is enabled and the fit width is not negative.
			if (fitToWidth && box.getPreferredWidth() >= layoutState.getFitWidth()
					&& layoutState.getFitWidth() >= 0)
				box.fitTo(layoutState.getFitWidth());
			this.layoutState.noteWidth(box.getPreferredWidth());
			// Check to see if we need to finish the row
			if (layoutState.getX() >= layoutState.getWidth())
				flushLines();
		}
	}

	/**
	 * Apply the background and margin settings from the style of a box
	 */
	private void applyBoxStyle(Element box) {
		Hashtable style = box.getStyle();
		if (style != null) {
			if (style.get("background") != null) {
				int color = Integer.parseInt((String) style
						.get("background"), 16);
				floats.addElement(new ColorRectItem(this, box, color));
			}
			// The combined margins setting takes precedence over the
			// separate ones
			if (style.get("margins") != null) {
				int margin = Integer.parseInt((String) style
						.get("margins"));
				box.setMargins(margin, margin);
			} else if (style.get("margin-horizontal") != null
					|| style.get("margin-vertical") != null) {
				int mh = 0;
				if (style.containsKey("margin-horizontal"))
					mh = Integer.parseInt((String) style
							.get("margin-horizontal"));
				int mv = 0;
				if (style.containsKey("margin-vertical"))
					mv = Integer.parseInt((String) style
							.get("margin-vertical"));
				box.setMargins(mh, mv);
			}
		}
	}

	/**
	 * Reserve the columns taken up by the box, so that later items are placed
	 * below it.
	 */
	private void reserveFloatSpace(Element box) {
		// Stamps the bottom of the box onto every column it covers, stopping before the last
		// column. fitItem then treats those columns as blocked until the layout passes below the
		// box.
		for (int i = box.getX(); i < box.getX() + box.getWidth()
				&& i < layoutState.getWidth() - 1; i++)
			layoutState.getColumnFloors()[i] = box.getY()
					+ box.getHeight();
	}

	public void addMarker() {
		synchronized (items) {
			items.addElement("marker");
		}
	}

	public void removeMarker() {
		synchronized (items) {
			// This removes entries from the front up to and including the first marker. With no
			// marker, it empties the list.
			while (items.size() > 0) {
				Object next = items.elementAt(0);
				items.removeElementAt(0);
				if (next instanceof String && ((String) next).equals("marker"))
					return;
			}
		}
	}

	public void clearItems() {
		synchronized (items) {
			while (items.size() > 0) {
				Object x = items.elementAt(0);
				items.removeElementAt(0);
				if (x instanceof ElementData)
					((ElementData) x).dispose();
			}
			cursor = 0;
			selectableCount = 0;
			selectedIndex = -1;
		}
	}

	/**
	 * Lay out all items for the given width and record the bounds of the
	 * selected line.
	 */
	public void layout(int width) {
		if (this.disposed)
			return;
		int oldHeight = this.contentHeight;
		synchronized (lines) {
			clearLayout();
			int counter = 0;
			this.layoutQueue = null;
			// The queue holds only ElementData items, so marker strings never reach layout. The
			// total length is taken while the list is locked so the scroll limit matches the
			// content.
			layoutQueue = new Vector(items.size());
			// We need this to not be modified while we get total lengths to
			// judge offsets
			synchronized (items) {
				Enumeration it = items.elements();
				while (it.hasMoreElements()) {
					Object next = it.nextElement();
					if (next instanceof ElementData) {
						ElementData item = (ElementData) next;
						counter += item.length();
						item.reset();
						layoutQueue.addElement(item);
					}
				}
			}
			this.textLength = counter;
			// On the first layout of a flow built with items, or when the cursor is past the end,
			// the cursor is moved to the total length of all items. With item lengths 3 and 4,
			// that puts it at 7.
			if (cursor > textLength || needsRelayout)
				cursor = textLength;
			needsRelayout = false;
			// This local counter shadows the field of the same name. Both start the count from
			// zero for this pass.
			int selectableCount = 0;
			layoutState = new LayoutState(width, cursor);
			// Fill the screen
			while (layoutQueue.size() > 0) {
				// Do regular layout
				while (layoutQueue.size() > 0) {
					// Take the next item off the queue
					ElementData item = (ElementData) layoutQueue.elementAt(0);
					layoutQueue.removeElementAt(0);
					if (item.isSelectable()) {
						// Every selectable item is counted, as handleKey and getSelectedItem count
						// them; a disabled one never shows as selected.
						if (this.selectedIndex == selectableCount && !item.isDisabled()) {
							item.setSelected(true);
						} else {
							item.setSelected(false);
						}
						selectableCount++;
						item.refresh();
					}
					// fitItem returns -1 when it deferred the item. The item is then skipped here
					// and comes back after the next flush.
					int fit = fitItem(item);
					layoutState.setAvailable(fit);
					// When the item's layout returns true, it has filled the line, so the line is
					// committed before the next item.
					if (fit > 0 && item.layout(fit, width,
							this)) {
						flushLines();
					}
				}
				// Flush the remaining line
				flushLines();
			}
			this.contentHeight = layoutState.getTotalHeight();
			this.layoutWidth = width;
		}
		synchronized (lines) {
			for (int i = 0; i < lines.size(); i++) {
				Element line = (Element) lines.elementAt(i);
				if (line.isSelected()) {
					this.selectionX = line.getX();
					this.selectionY = line.getY();
					this.selectionWidth = line.getWidth();
					this.selectionHeight = line.getHeight();
				}
			}
		}
		// Listeners are told only when the content height changed.
		if (oldHeight != this.contentHeight)
			notifyListeners();
	}

	/**
	 * How much of it will fit? Returns -1 when the item has been deferred.
	 */
	private int fitItem(ElementData ti) {
		if (ti.getStyle() != null) {
			Hashtable style = ti.getStyle();
			String display = (String) style.get("display");
			if (display == null)
				display = "inline";
			// Move on to the first column that is free at this line
			int start = layoutState.getX();
			// This moves x to the first column whose floor is at or above the current line. If
			// every column is blocked, start ends on the last column.
			for (int i = layoutState.getX(); i < layoutState.getWidth(); i++) {
				start = i;
				if (layoutState.getColumnFloors()[i] <= layoutState.getY())
					break;
			}
			layoutState.setX(start);
			// Find the next block in the way
			int ub = -1;
			// tub is the last free column before the next blocked one. It stays at the layout
			// width when nothing blocks, so ub stays -1 unless tub is past start.
			int tub = layoutState.getWidth();
			for (int i = start; i < layoutState.getWidth(); i++) {
				if (layoutState.getColumnFloors()[i] > layoutState.getY()) {
					tub = i - 1;
					break;
				}
			}
			// If necessary, cap the maximum
			if (tub > start)
				ub = tub - start;
			// Margins
			if (style.get("margin") != null)
				ub -= 2 * Integer.parseInt((String) style
						.get("margin"));
			if (ub > 0) {
				if (display.equals("inline") || display.equals("block"))
					return ub;
				else if (display.equals("float-left")) {
					if (layoutState.getX() == 0)
						return ub;
					else {
						addDeferred(ti);
						return -1;
					}
				} else if (display.equals("float-right")) {
					// A right float fits only when the rightmost column is clear at this line.
					if (layoutState.getColumnFloors()[layoutState.getWidth() - 1] <= layoutState
							.getY())
						return ub;
					else {
						addDeferred(ti);
						return -1;
					}
				} else if (display.equals("float-center"))
					if (layoutState.getX() > layoutState.getWidth() / 2) {
						addDeferred(ti);
						return -1;
					} else
						return 2 * (layoutState.getWidth() / 2
								- layoutState.getX());
			} else {
				addDeferred(ti);
				return -1;
			}
		}
		return layoutState.getWidth();
	}

	/**
	 * Commit our latest lines to the actual canvas.
	 */
	private void flushLines() {
		synchronized (floats) {
			// Now shift anything that should be shifted
			Enumeration floatEnum = floats.elements();
			while (floatEnum.hasMoreElements()) {
				Element fi = (Element) floatEnum.nextElement();
				lines.addElement(fi);
				String display = (String) fi.getStyle().get(
						"display");
				if (display == null)
					display = "inline";
				String valign = null;
				if (fi.getStyle().get("valign") != null)
					valign = (String) fi.getStyle().get(
							"valign");
				else
					valign = "bottom";
				// Only inline boxes are moved vertically; top leaves them where they were placed.
				// The default is bottom, which lines each box up with the bottom of the tallest
				// item in the line.
				if (display.equals("inline")) {
					if (valign.equals("top"))
						;
					else if (valign.equals("center")) {
						fi.setY(layoutState.getY()
								+ layoutState.getLineHeight()
								/ 2 - fi.getHeight() / 2);
					} else if (valign.equals("bottom"))
						fi.setY(layoutState.getY()
								+ layoutState.getLineHeight() - fi.getHeight());
				}
			}
			floats.removeAllElements();
		}
		// Start the new line
		layoutState.newLine();
		// addDeferred pushes onto the front, and this loop pushes each item onto the front of the
		// queue again, so the original order comes back. If a was deferred before b, the deferred
		// list is [b, a] and the queue becomes a, b, and so on.
		while (this.deferredItems.size() > 0) {
			Object next = deferredItems.elementAt(0);
			this.deferredItems.removeElementAt(0);
			layoutQueue.insertElementAt(next, 0);
		}
	}

	public void paint(Graphics g) {
		synchronized (lines) {
			Enumeration e = lines.elements();
			while (e.hasMoreElements()) {
				Element line = (Element) e.nextElement();
				line.paint(g);
			}
			g = null;
		}
	}

	/**
	 * Set an item aside; it goes back on the queue when the current line has
	 * been flushed.
	 */
	public void addDeferred(Object x) {
		this.deferredItems.insertElementAt(x, 0);
	}

	/**
	 * Place the provided item on the queue, to be dealt with before anything
	 * else
	 */
	public void queueItem(Object x) {
		layoutQueue.insertElementAt(x, 0);
	}

	/**
	 * Provided a parser that is on the <code>&lt;content&gt;</code> start tag,
	 * generate and return an appropriate vector
	 */
	public static Vector readContent(Scene data, XmlParser xp) {
		Vector items = new Vector();
		int next = xp.next();
		while (!(XmlParser.END_TAG == next && xp.getName()
				.equals("content"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("text")) {
					Style item = readText(xp);
					if (item != null)
						items.addElement(item);
				} else if (name.equals("datetime")) {
					DateTextElement item = readDateTime(xp);
					if (item != null)
						items.addElement(item);
				} else if (name.equals("link")) {
					LinkItem item = readLink(data, xp);
					if (item != null)
						items.addElement(item);
				} else if (name.equals("image")) {
					Cell item = readImage(data, xp);
					if (item != null)
						items.addElement(item);
				} else if (name.equals("br"))
					items.addElement(new LineBreak());
				else if (name.equals("clean"))
					items.addElement(new CleanItem());
				else if (name.equals("chatstatus")) {
					ChatStatusItem item = readChatStatus(data, xp);
					if (item != null)
						items.addElement(item);
				}
			}
			next = xp.next();
		}
		return items;
	}

	private static Style readText(XmlParser xp) {
		int next = xp.next();
		String font = null;
		String text = "";
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"text"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("content")) {
					// This steps from the start tag to its text event before reading the value.
					xp.next();
					text = xp.getText();
				} else if (name.equals("font")) {
					xp.next();
					font = xp.getText();
				} else if (name.equals("style")) {
					style = readStyle(xp);
				}
			}
			next = xp.next();
		}
		return new Style(style, text, font);
	}

	private static DateTextElement readDateTime(XmlParser xp) {
		int next = xp.next();
		String font = null;
		String format = "";
		int timeZoneOffset = 0;
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"datetime"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("format")) {
					xp.next();
					format = xp.getText();
				} else if (name.equals("tzoffset")) {
					xp.next();
					// The offset must be a plain integer, or parseInt throws.
					timeZoneOffset = Integer.parseInt(xp.getText());
				} else if (name.equals("font")) {
					xp.next();
					font = xp.getText();
				} else if (name.equals("style")) {
					style = readStyle(xp);
				}
			}
			next = xp.next();
		}
		return new DateTextElement(style, font, format, timeZoneOffset);
	}

	private static LinkItem readLink(Scene sd, XmlParser xp) {
		int next = xp.next();
		ExtendedCommand command = null;
		String font = null;
		String selectedFont = null;
		String text = "";
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"link"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("content")) {
					xp.next();
					text = xp.getText();
				} else if (name.equals("command"))
					command = sd.parseCommand(xp);
				else if (name.equals("font")) {
					xp.next();
					font = xp.getText();
				} else if (name.equals("selectedfont")) {
					xp.next();
					selectedFont = xp.getText();
				} else if (name.equals("style"))
					style = readStyle(xp);
			}
			next = xp.next();
		}
		return new LinkItem(style, command, font, selectedFont, text);
	}

	private static Cell readImage(Scene sd, XmlParser xp) {
		int next = xp.next();
		ExtendedCommand command = null;
		String source = "";
		String sourceSelected = null;
		String output = "";
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"image"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("src")) {
					xp.next();
					source = xp.getText();
				} else if (name.equals("srcselected")) {
					xp.next();
					sourceSelected = xp.getText();
				} else if (name.equals("output")) {
					xp.next();
					output = xp.getText();
				} else if (name.equals("command"))
					command = sd.parseCommand(xp);
				else if (name.equals("style"))
					style = readStyle(xp);
			}
			next = xp.next();
		}
		return new Cell(style, source, sourceSelected, output,
				command);
	}

	private static ChatStatusItem readChatStatus(Scene sd, XmlParser xp) {
		int next = xp.next();
		ExtendedCommand command = null;
		String username = null;
		boolean iscur = false;
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"chatstatus"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				if (name.equals("command"))
					command = sd.parseCommand(xp);
				else if (name.equals("username")) {
					xp.next();
					username = xp.getText();
				} else if (name.equals("style"))
					style = readStyle(xp);
				else if (name.equals("iscurrentuser"))
					iscur = true;
			}
			next = xp.next();
		}
		return new ChatStatusItem(style, command, username, iscur);
	}

	/**
	 * Read the tags inside a style tag into a table of name to value
	 */
	private static Hashtable readStyle(XmlParser xp) {
		int next = xp.next();
		Hashtable style = new Hashtable();
		while (!(XmlParser.END_TAG == next && xp.getName().equals(
				"style"))) {
			if (XmlParser.START_TAG == next) {
				String name = xp.getName();
				// Each child tag becomes one entry, with the tag name as the key and its text as
				// the value. A repeated name keeps the last value.
				xp.next();
				style.put(name, xp.getText());
			}
			next = xp.next();
		}
		return style;
	}

	public int getContentHeight() {
		return contentHeight;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public Vector getItems() {
		return this.items;
	}

	/**
	 * Handle key events coming in. This is mostly concerned with moving around
	 * clickable selectable gubbins. If width > 0 then a relayout will be done
	 * immediately.
	 * 
	 * @param keyCode
	 *            the keycode that turned up. Down and right (6, 5) move the
	 *            selection forward, up and left (1, 2) move it back
	 * @return whether the item has changed
	 */
	public boolean handleKey(int keyCode, int width, int lw, int[] selection) {
		boolean changed = false;
		if (selectableCount > 0) {
			// The first key press with nothing selected picks the first item when moving forward
			// and the last item otherwise. Presses at either end leave the selection unchanged.
			if (selectedIndex == -1) {
				if (keyCode == Canvas.DOWN || keyCode == Canvas.RIGHT)
					selectedIndex = 0;
				else
					selectedIndex = selectableCount - 1;
				changed = true;
			} else if ((keyCode == Canvas.DOWN || keyCode == Canvas.RIGHT)
					&& selectedIndex < selectableCount - 1) {
				this.selectedIndex++;
				changed = true;
			} else if ((keyCode == Canvas.UP || keyCode == Canvas.LEFT)
					&& selectedIndex > 0) {
				this.selectedIndex--;
				changed = true;
			}
		}
		// The selection bounds are copied into the caller's array only after a relayout, because
		// layout is what records them.
		if (changed && width > 0) {
			if (width == 0)
				width = 1;
			layout(width);
			selection[0] = selectionX;
			selection[1] = selectionY;
			selection[2] = selectionWidth;
			selection[3] = selectionHeight;
		}
		return changed;
	}

	public void resetSelection() {
		this.selectedIndex = -1;
	}

	public ExtendedCommand getSelectedCommand() {
		int result = 0;
		ElementData next;
		for (int i = 0; i < items.size(); i++) {
			if (!(items.elementAt(i) instanceof ElementData))
				continue; // a marker
			next = (ElementData) items.elementAt(i);
			if (next.isSelectable())
				if (selectedIndex == result)
					return next.getCommand();
				else
					result++;
		}
		return null;
	}

	public ElementData getSelectedItem() {
		int result = 0;
		ElementData next;
		for (int i = 0; i < items.size(); i++) {
			if (!(items.elementAt(i) instanceof ElementData))
				continue; // a marker
			next = (ElementData) items.elementAt(i);
			if (next.isSelectable())
				if (selectedIndex == result)
					return next;
				else
					result++;
		}
		return null;
	}

	public void addListener(ChangeListener listener) {
		this.listeners.addElement(listener);
	}

	public void notifyListeners() {
		if (listeners == null)
			return;
		Enumeration e = listeners.elements();
		while (e.hasMoreElements())
			((ChangeListener) e.nextElement()).contentChanged();
	}

	/**
	 * See whether we're holding anything that the user can actually interact
	 * with
	 */
	public boolean hasFocusable() {
		boolean result = false;
		synchronized (lines) {
			Enumeration e = lines.elements();
			while (e.hasMoreElements())
				result |= ((Element) e.nextElement()).isFocusable();
			e = null;
		}
		return result;
	}

	public void dispose() {
		if (disposed)
			return;
		Cleaner.removeListener(this);
		synchronized (items) {
			// disposed is set first, so a later layout returns straight away. Items are disposed
			// as they are removed.
			this.disposed = true;
			while (items.size() > 0) {
				Object o = items.elementAt(0);
				items.removeElementAt(0);
				if (o instanceof ElementData)
					((ElementData) o).dispose();
			}
		}
		synchronized (lines) {
			clearLayout();
		}
		if (this.listeners != null)
			listeners.removeAllElements();
		listeners = null;
		if (layoutQueue != null)
			layoutQueue.removeAllElements();
		System.gc();
	}

	/**
	 * Clear all of the lines and floats involved in the current layout.
	 */
	private void clearLayout() {
		synchronized (floats) {
			while (floats.size() > 0) {
				Object w = floats.elementAt(0);
				floats.removeElementAt(0);
				// Floats and lines are disposed when cleared, so the elements here must not be
				// used after a relayout.
				if (w instanceof Element)
					((Element) w).dispose();
			}
		}
		synchronized (lines) {
			while (lines.size() > 0) {
				Object w = lines.elementAt(0);
				lines.removeElementAt(0);
				if (w instanceof Element)
					((Element) w).dispose();
			}
		}
	}

	/**
	 * Unregister the flow and let every item unload what it holds, then free
	 * memory
	 */
	public void unload() {
		Cleaner.removeListener(this);
		synchronized (items) {
			Enumeration e = items.elements();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof ElementData)
					((ElementData) o).unload();
			}
		}
		System.gc();
	}

	/**
	 * Pass the two flags on to all Style objects.
	 */
	public void setStyleFlags(boolean noAnims, boolean noImages) {
		synchronized (items) {
			Enumeration e = items.elements();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (o instanceof Style)
					((Style) o).setFlags(noAnims, noImages);
			}
		}
	}

	public void scroll(int amount) {
		cursor += amount;
		// The cursor is kept between 0 and the total item length found by the last layout.
		if (cursor > textLength)
			cursor = textLength;
		if (cursor < 0)
			cursor = 0;
		notifyListeners();
	}

	public void reset() {
		cursor = 0;
		// An empty flow gets one empty style so there is always something to type into.
		if (items.size() == 0)
			items.addElement(new Style(new Hashtable(), "", "medium"));
	}

	/**
	 * Force scale down to perfect fit
	 */
	public void enableFit() {
		this.fitToWidth = true;
	}

	/**
	 * Lift the forced perfect fit
	 */
	public void disableFit() {
		this.fitToWidth = false;
	}

	/**
	 * Insert a character at the cursor position.
	 */
	public void insertChar(char c) {
		int offset = this.cursor;
		synchronized (items) {
			ElementData replace = null;
			int listOffset = 0;
			// This maps the character cursor to an item and an offset inside it. The last item
			// whose length reaches the remaining offset wins. With lengths 3 and 4 and a cursor of
			// 5, it picks the second item at offset 2. With a cursor of 3, the check is offset >=
			// 0, so it picks the start of the second item rather than the end of the first.
			for (int i = 0; i < items.size() && offset >= 0; i++) {
				Object e = items.elementAt(i);
				if (e instanceof ElementData) {
					ElementData ti = (ElementData) e;
					if (ti.length() >= offset) {
						replace = ti;
						listOffset = offset;
					}
					offset -= ti.length();
				}
			}
			// If for some reason we're in a vacuum, find a suitable
			// substitute.
			if (!(replace instanceof KeyListener)) {
				int pos = items.indexOf(replace);
				if (pos > 0 && listOffset == 0) {
					replace = (ElementData) items.elementAt(pos - 1);
					listOffset = replace.length();
				} else if (pos < items.size() - 1) {
					replace = (ElementData) items.elementAt(pos + 1);
					listOffset = 0;
				}
			}
			// Only items that accept keys take the character; otherwise a new style holding it is
			// inserted at the cursor.
			if (replace instanceof KeyListener) {
				KeyListener kl = (KeyListener) replace;
				kl.keyTyped(c, listOffset);
				cursor++;
			} else {
				// Invent some style and write to it
				insertItem(new Style(new Hashtable(), ""
						+ c, "medium"));
			}
		}
		notifyListeners();
	}

	/**
	 * Insert a line break at the cursor position.
	 */
	public void insertBreak() {
		int offset = cursor;
		synchronized (items) {
			boolean inventStyle = true;
			ElementData replace = null;
			int listOffset = 0;
			// Here the loop stops once offset reaches 0, so a cursor on a boundary lands at the
			// end of the earlier item. With lengths 3 and 4 and a cursor of 3, it picks the first
			// item at offset 3.
			for (int i = 0; i < items.size() && offset > 0; i++) {
				Object e = items.elementAt(i);
				if (e instanceof ElementData) {
					ElementData ti = (ElementData) e;
					if (ti.length() >= offset) {
						replace = ti;
						listOffset = offset;
					}
					offset -= ti.length();
				}
			}
			// With the cursor at 0 no item is found and pos stays -1, so the break goes in at the
			// start of the list
			int pos = items.indexOf(replace);
			if (replace instanceof KeyListener) {
				if (pos == -1)
					pos = 0;
				// Inside the item, split it and put the break between
				// the two halves.
				if (listOffset > 0 && listOffset < replace.length()) {
					// The item is split at the cursor; forKey returns the second half, which goes
					// after the break.
					KeyListener nb = ((KeyListener) replace)
							.forKey(listOffset);
					items.insertElementAt(new LineBreak(),
							pos + 1);
					items.insertElementAt(nb, pos + 2);
					cursor += 1;
				} else if (listOffset == 0) {
					// At the very start of an item, the break goes in front of it, and an empty
					// style goes in front of the break to hold the cursor.
					items.insertElementAt(new LineBreak(), pos);
					if (inventStyle)
						items.insertElementAt(new Style(new Hashtable(),
								"", "medium"), pos);
					cursor += 1;
				} else {
					items.insertElementAt(new LineBreak(),
							pos + 1);
					// If this is at the end of the list, make sure
					// there's something to edit here
					if (pos == items.size() - 2)
						items.addElement(new Style(
								new Hashtable(), "", "medium"));
					cursor += 1;
				}
			} else {
				items.insertElementAt(new LineBreak(), pos + 1);
				// An empty style is added before the break when the cursor is at 0 or the item is a
				// break or a clean item, so the cursor still has an editable item there.
				if (cursor == 0 || replace instanceof LineBreak
						|| replace instanceof CleanItem)
					items.insertElementAt(new Style(new Hashtable(),
							"", "medium"), pos + 1);
				// If this is at the end of the list, make sure
				// there's something to edit here
				if (pos == items.size() - 2)
					items.addElement(new Style(new Hashtable(), "",
							"medium"));
				cursor += 1;
			}
		}
		notifyListeners();
	}

	public void insertItem(ElementData ti) {
		int offset = cursor;
		synchronized (items) {
			boolean inventStyle = true;
			ElementData replace = null;
			int listOffset = 0;
			// This uses the same boundary rule as insertBreak: a cursor between two items picks
			// the end of the earlier one.
			for (int i = 0; i < items.size() && offset > 0; i++) {
				Object e = items.elementAt(i);
				if (e instanceof ElementData) {
					ElementData tie = (ElementData) e;
					if (tie.length() >= offset) {
						replace = tie;
						listOffset = offset;
					}
					offset -= tie.length();
				}
			}
			int pos = items.indexOf(replace);
			if (replace instanceof KeyListener) {
				if (pos == -1)
					pos = 0;
				// Inside the item, split it and put the new item between
				// the two halves.
				if (listOffset > 0 && listOffset < replace.length()) {
					KeyListener nb = ((KeyListener) replace)
							.forKey(listOffset);
					items.insertElementAt(ti, pos + 1);
					items.insertElementAt(nb, pos + 2);
					cursor += ti.length();
				} else if (listOffset == 0) {
					items.insertElementAt(ti, pos);
					if (inventStyle)
						items.insertElementAt(new Style(new Hashtable(),
								"", "medium"), pos);
					cursor += ti.length();
				} else {
					items.insertElementAt(ti, pos + 1);
					// If this is at the end of the list, make sure
					// there's something to edit here
					if (pos == items.size() - 2)
						items.addElement(new Style(
								new Hashtable(), "", "medium"));
					cursor += ti.length();
				}
			} else {
				items.insertElementAt(ti, pos + 1);
				if (cursor == 0 || replace instanceof LineBreak
						|| replace instanceof CleanItem)
					items.insertElementAt(new Style(new Hashtable(),
							"", "medium"), pos + 1);
				// If this is at the end of the list, make sure
				// there's something to edit here
				if (pos == items.size() - 2)
					items.addElement(new Style(new Hashtable(), "",
							"medium"));
				cursor += ti.length();
			}
		}
		notifyListeners();
	}

	/**
	 * Action 2 deletes one character
	 */
	public void handleAction(int action) {
		if (action == 2)
			deleteChar();
	}

	/**
	 * Delete one character
	 */
	void deleteChar() {
		if (cursor == 0)
			return;
		int offset = cursor;
		synchronized (items) {
			ElementData last = null;
			ElementData replace = null;
			int listOffset = 0;
			for (int i = 0; i < items.size() && offset > 0; i++) {
				Object e = items.elementAt(i);
				if (e instanceof ElementData) {
					ElementData ti = (ElementData) e;
					if (ti.length() >= offset) {
						if (offset == 0) {
							replace = last;
							listOffset = replace.length();
						} else {
							replace = ti;
							listOffset = offset;
						}
					}
					offset -= ti.length();
					last = ti;
				}
			}
			if (replace instanceof KeyListener) {
				KeyListener kl = (KeyListener) replace;
				kl.keyAction(listOffset);
				cursor--;
			} else {
				items.removeElement(replace);
				replace.dispose();
				cursor--;
				// Removing an item with no characters consumes no visible character, so the delete
				// is repeated until one is removed or the cursor reaches 0.
				if (replace.length() == 0)
					// The removed item held no characters, so delete
					// again
					deleteChar();
			}
		}
		notifyListeners();
	}

	/**
	 * Return a textually-meaningful interpretation of the flow. Object flags
	 * are not indicated.
	 */
	public String toString() {
		String result = "";
		synchronized (items) {
			Enumeration e = items.elements();
			while (e.hasMoreElements()) {
				Object next = e.nextElement();
				result += next.toString();
			}
		}
		return result;
	}

	/**
	 * Remove the given number of entries, starting at index
	 */
	public void removeItems(int index, int length) {
		synchronized (items) {
			// The selectable items before index, which is the count a removed selectable item has.
			int ordinal = 0;
			for (int i = 0; i < index; i++)
				if (items.elementAt(i) instanceof ElementData && ((ElementData) items.elementAt(i)).isSelectable())
					ordinal++;
			for (int i = 0; i < length; i++) {
				// Removal always happens at the same index, because the later entries move down
				// after each removal.
				Object o = items.elementAt(index);
				if (o instanceof ElementData) {
					ElementData data = (ElementData) o;
					if (data.isSelectable()) {
						this.selectableCount--;
						// Only selections after the removed item shift back.
						if (selectedIndex > ordinal)
							selectedIndex--;
					}
					data.dispose();
				}
				items.removeElementAt(index);
			}
		}
		notifyListeners();
	}

	public boolean accept(TextFilter event) {
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			Object f = e.nextElement();
			if (f instanceof RequestFilter) {
				// This records the answer of the last filter asked. isDone reports it, and the
				// first filter that accepts stops the search.
				lastResult = ((RequestFilter) f).accept(event);
				if (lastResult)
					return true;
			}
		}
		return false;
	}

	public boolean isDone() {
		return this.lastResult;
	}
}
