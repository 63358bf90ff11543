/*
 * A form that docks up to four BannerView parts on its left, right, top and bottom edges around
 * the central items container, and moves focus among them with direction keys. layoutContent lets
 * the base class compute the content area, takes each edge part's size out of it, and leaves the
 * rest to the central container. handleKey offers each key to the focused part first, and only
 * when it is refused looks for a neighbour in that direction. setFocusItem restyles the old and
 * new parts and tells focusListener. update ticks every docked part along with the base form.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class DockLayout
extends BaseForm
{
	public DockLayout(String label, Style2 style)
	{
		super(label, style);
		// Focus starts on the central container, so focusItem is set before handleKey or
		// getFocusedPart can run.
		focusItem = items;
	}
	protected void layoutContent(int targetX, int targetY, int maxX, int maxY)
	{
		super.layoutContent(targetX, targetY, maxX, maxY);
		int availX = contentX;
		int availY = contentY;
		int availWidth = contentWidth;
		int availHeight = contentHeight;
		savedWidth = availWidth;
		savedHeight = availHeight;
		savedX = contentY;
		savedY = contentX;
		if (leftItem != null)
		{
			leftCompressed = (leftItem.style.layout 
					& 8192) == 8192;
			if (leftCompressed)
			{
				leftItem.applyStyle(leftItem.style, true);
			}
			// The left part gets at most half the width. With 240 available it is offered 120, and
			// a part measuring 80 moves the content start right by 80 and leaves 160.
			int tWidth = leftItem.measureWidth(availWidth / 2, availWidth / 2);
			availX += tWidth;
			availWidth -= tWidth;
		}
		if (rightItem != null)
		{
			rightCompressed = (rightItem.style.layout 
					& 8192) == 8192;
			if (rightCompressed)
			{
				rightItem.applyStyle(rightItem.style, true);
			}
			// Measured against the full saved width, not what the left part left. With 240 wide,
			// the right part is still offered up to 120.
			int tWidth = rightItem.measureWidth(savedWidth / 2, savedWidth / 2);
			availWidth -= tWidth;
		}
		if (upItem != null)
		{
			// The top part spans the full saved width, including the columns of the side parts.
			int tHeight = upItem.measureHeight(savedWidth, savedWidth);
			availY += tHeight;
			availHeight -= tHeight;
		}
		if (downItem != null)
		{
			// The bottom part uses the width left between the side parts. If it is taller than the
			// remaining height, it is capped to that height and the centre gets zero height.
			int tHeight = downItem.measureHeight(availWidth, availWidth);
			if (tHeight > availHeight)
			{
				downItem.setMaxHeight(availHeight);
				availHeight = 0;
			}
			else
			{
				availHeight -= tHeight;
			}
		}
		// The centre is measured with the final width. The content fields are then overwritten, so
		// after this returns they describe only the centre area.
		items.relayout();
		items.measureHeight(availWidth, availWidth);
		contentX = availX;
		contentY = availY;
		contentWidth = availWidth;
		contentHeight = availHeight;
		items.setMaxHeight(availHeight);
		// Every layout pass moves focus to the top part when one exists.
		if (upItem != null && focusItem != upItem)
		{
			setFocusItem(upItem);
		}
	}
	protected boolean handleKey(int keyCode, int gameAction)
	{
		// The focused part handles the key first; only an unhandled key can move focus.
		boolean processed = focusItem.handleKey(keyCode, gameAction);
		if (!processed)
		{
			BannerView nextItem = null;
			BannerView potentialItems[] = null;
			// Game actions 1, 6, 2, 5 are up, down, left, right. The candidate in that direction
			// (the central container from the opposite edge item) is tried first, then its
			// neighbours, and the first one that is visible or interactive wins.
			switch (gameAction)
			{
			case Canvas.UP:
				potentialItems = (new BannerView[] 
						{
					focusItem == downItem ? items : upItem, leftItem, rightItem
						});
				break;
			case Canvas.DOWN:
				potentialItems = (new BannerView[] 
						{
					focusItem == upItem ? items : downItem, leftItem, rightItem
						});
				break;
			case Canvas.LEFT:
				potentialItems = (new BannerView[] 
						{
					focusItem == rightItem ? items : leftItem, upItem, downItem
						});
				break;
			case Canvas.RIGHT:
				potentialItems = (new BannerView[] 
						{
					focusItem == leftItem ? items : rightItem, upItem, downItem
						});
				break;
			}
			// A candidate must be non-null and either selectable or interactive. For a game action
			// that is not a direction, the array stays null, focus is unchanged and the method
			// returns false.
			for (int i = 0; potentialItems != null && i < potentialItems.length; i++)
			{
				BannerView item = potentialItems[i];
				if (item != null 
						&& (item.selectable != 0 
						|| item.interactive))
				{
					nextItem = item;
					break;
				}
			}
			if (nextItem != null && nextItem != focusItem)
			{
				setFocusItem(nextItem);
				processed = true;
			}
			return processed;
		}
		else
		{
			return processed;
		}
	}
	public FormItem getFocusedPart()
	{
		if (focusItem != null)
		{
			return focusItem.focusedItem;
		}
		else
		{
			return null;
		}
	}
	/**
	 * The old part is reached through focusItem, so it must be restyled before focusItem is
	 * reassigned.
	 */
	private void setFocusItem(BannerView item)
	{
		focusItem.showItem(focusItem.style);
		item.computeLayout(StyleRegistry.fallbackStyle, 0);
		focusItem = item;
		if (focusListener != null)
		{
			focusListener.refresh();
		}
	}
	public boolean update()
	{
		// Non-short-circuit | makes every part tick even after an earlier one reports true.
		return super.update() 
				| (leftItem != null 
				&& leftItem.tick()) 
				| (rightItem != null 
				&& rightItem.tick()) 
				| (upItem != null 
				&& upItem.tick()) 
				| (downItem != null 
				&& downItem.tick());
	}
	private BannerView leftItem;
	private BannerView rightItem;
	private BannerView upItem;
	private BannerView downItem;
	private int savedHeight;
	private int savedWidth;
	private boolean rightCompressed;
	private boolean leftCompressed;
	private BannerView focusItem;
	private int savedX;
	private int savedY;
	/** Told when the focus moves to another part. */
	private Listener focusListener;
}
