/*
 * Vertical list layout that keeps the focused item centred and eases the scrolling. layoutItems
 * computes the scrollOffset that centres the focus, and findNext moves focus and sets targetOffset
 * and scrollDelta. Each isTraversable call moves scrollDelta a step towards the target, and
 * paintChild draws items at scrollOffset plus scrollDelta, with the focused item drawn last. Items
 * taller than the view get a maxScroll range that key presses step through 30 px at a time before
 * focus moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid container view that scrolls vertically and keeps the focused item centred.
 */
public class ScrollLayout extends GridContainer {

	private volatile int scrollOffset;
	private volatile int scrollDelta = 0;
	private volatile int targetOffset = 0;
	private volatile int maxScroll = 0;
	private volatile int viewHeight = 0;

	private volatile int lastItemSize = 0;
	private Pausable listener;
	private Object lock = new Object();

	private int gap;
	private int itemWidth = 1;
	private int totalSize;


	public boolean isTraversable() {
		boolean result = false;
		synchronized (lock) {
			// ease scrollDelta towards targetOffset
			int k = scrollDelta;
			if (scrollOffset > 0) {
				k += scrollOffset;
			}
			if (k != targetOffset) {
				double d = (k - targetOffset) / 2.5;
				scrollDelta = (int) (scrollDelta - d);
				if (d < 3 && d > -3) {
					scrollDelta = targetOffset;
				}
			}
		}

		return result;
	}

	protected void paintChild(FormItem child, int x, int y, int left,
			int right, Graphics g) {
		itemWidth = right - left;
		layoutItems();
		FormItem[] items = ((BannerView) child).getItems();

		// howMuch sums the heights above the focused item; it places that item when it is drawn
		// last.
		int howMuch = 0;
		int activeItemSize = 0;
		int size = 0;
		for (int i = 0; i < items.length; i++) {
			FormItem item = items[i];
			int  currentSize = item.measureHeight(
					itemWidth, itemWidth);
		
			if (i < focusIndex) {
				howMuch += currentSize;
			} else if (i == focusIndex) {
				activeItemSize = currentSize;
			}
			size = size + currentSize;
		}
		totalSize = size;

		viewHeight = ((BannerView) child).availableHeight;

		int sO = scrollOffset;
		if (this.scrollOffset + scrollDelta > 0) {
			// do not scroll past the top of the list
			sO = 0;
		} else {
			sO = sO + scrollDelta;
		}
		int itemY = sO;
		layout.scrollOffset = sO;

		for (int i = 0; i < items.length; i++) {
			FormItem item = items[i];
			int renderHeight = item.measureHeight(itemWidth, itemWidth);
			// Items wholly outside 0 to viewHeight are skipped, and the focused item is kept in
			// extraItem instead of drawn in order.
			if (itemY + renderHeight > 0 && itemY < viewHeight && (i != focusIndex)) {
				item.paint(x, y + itemY, left, right, g);

			} else {
				if (i == focusIndex) {
				    extraItem = item;
				}
			}
			itemY += renderHeight;
		}
		if (extraItem != null) {
			// render focused item last (so on top)
			if (this.scrollOffset + scrollDelta > 0) {
				extraItem.paint(x, y + howMuch, left, right, g);
			} else {
				extraItem.paint(x, y + this.scrollOffset + howMuch + scrollDelta, left,
						right, g);
			}
		}
	}

	public void setListener(Pausable listener) {
		this.listener = listener;
	}


	public void onShow(Style2 fs, int mode) {
		super.onShow(fs, mode);
	}


	public void layoutItems() {
		synchronized (lock) {
			FormItem[] items = layout.getItems();
			int currentSize = 0;

			int activeItemSize = 0;
			int y = 0;
			for (int i = 0; i < items.length; i++) {
				FormItem item = items[i];
				int itemHeight = item.measureHeight(
						itemWidth, itemWidth);
				item.offsetY = y;

				y = y + itemHeight;
				if (i < focusIndex) {
					currentSize += itemHeight;
				} else if (i == focusIndex) {
					activeItemSize = itemHeight;
				}
			}
			int height = layout.availableHeight;


			// center focussed item
			scrollOffset = (height / 2) - (activeItemSize / 2) - currentSize;

			// A newly focused item taller than the view starts at its top: scrollDelta and target
			// are half the overflow and maxScroll is minus that. For example, a view of 300 and an
			// item of 500 give 100 and -100.
			if (activeItemSize != lastItemSize) {
				if (activeItemSize > height) {
					maxScroll = (height - activeItemSize) / 2;
					scrollDelta = (activeItemSize / 2) - height / 2;
					targetOffset = scrollDelta;
					lastItemSize = activeItemSize;
				}
			}
		}
	}


	protected void focusItem(int index, FormItem item) {
		super.focusItem(index, item);
	}


	protected void moveFocus(int i, FormItem item, int sf) {
		super.moveFocus(i, item, sf);
	}


	public FormItem findNext(boolean dir, int currentIndex, FormItem[] items) {
		// Inside a tall item, each press moves targetOffset by 30 px and returns extraItem so
		// focus stays put. Focus moves only once the target is within 30 px of the limit in that
		// direction.
		if ((dir && (targetOffset - 30) < maxScroll)
				|| (!dir && (targetOffset + 30) > -maxScroll)) {
			int focusBefore = focusIndex;
			int oldSize = 0;
			if (extraItem != null) {
				oldSize = (extraItem).height;
			}
			FormItem foundItem = super.findNext(dir, currentIndex, items);

			if (foundItem != null && focusBefore != focusIndex) {
				int focusSize = foundItem.height;
				int height = layout.availableHeight;
				if (focusSize > height) {
					// focused item is taller than the view
					maxScroll = (height - focusSize) / 2;
					if (dir) {
					    targetOffset = (focusSize / 2) - (height / 2);
					} else {
					    targetOffset = -((focusSize / 2) - (height / 2));
					}
					lastItemSize = focusSize;
				} else {
					// focused item fits in the view
					maxScroll = 0;
					lastItemSize = focusSize;
					targetOffset = 0;
				}
				// scrollDelta shifts by half the old plus half the new height, so easing can start
				// near the previous position as the centre moves to the new item.
				if (dir) {
				    scrollDelta = scrollDelta + (oldSize / 2) + (focusSize / 2);
				} else {
				    scrollDelta = scrollDelta - ((oldSize / 2) + (focusSize / 2));
				}

			} else {
				if (dir) {
				    targetOffset = maxScroll;
				} else {
				    targetOffset = -maxScroll;
				}
			}

			layoutItems();

			// Moving forward pauses the listener when the list's end is above the view bottom.
			// Moving back resumes it when the list's top is below the view top.
			if (((!dir && scrollOffset > 0) || (dir && (scrollOffset + totalSize) < (layout.availableHeight)))
					&& listener != null) {
				if (dir) {
					listener.pause();
				} else {
					listener.resume();
				}
			}

			return foundItem;
		} else {
			if (dir) {
				targetOffset -= 30;
			} else {
				targetOffset += 30;
			}

			return extraItem;
		}
	}


	public void clearListener() {
		listener = null;
	}


	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
	}

}
