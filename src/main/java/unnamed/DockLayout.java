package unnamed;

/**
 * Places up to four edge Menus around a central container, and focus moves between them with game
 * actions.
 */
public class DockLayout
extends BaseForm
{
	public DockLayout(String label, Style2 style)
	{
		super(label, style);
		focusItem = container;
	}
	protected void layoutContent(int targetX, int targetY, int maxX, int maxY)
	{
		super.layoutContent(targetX, targetY, maxX, maxY);
		// hReserved and hBoundary carry the horizontal origin and width, wReserved and wBoundary
		// the vertical ones.
		int hReserved = contentX;
		int wReserved = contentY;
		int hBoundary = contentWidth;
		int wBoundary = contentHeight;
		savedWidth = hBoundary;
		savedHeight = wBoundary;
		savedX = contentY;
		savedY = contentX;
		if (leftItem != null)
		{
			// When bit 8192 of the layout is set, the style is reapplied with the true flag before
			// measuring.
			leftCompressed = (leftItem.style.layout 
					& 8192) == 8192;
			if (leftCompressed)
			{
				leftItem.setStyle(leftItem.style, true);
			}
			// Left and right each get at most half the original width, measured against that
			// width. Only the left item shifts the x origin.
			int tWidth = leftItem.getItemWidth(hBoundary / 2, hBoundary / 2);
			hReserved += tWidth;
			hBoundary -= tWidth;
		}
		if (rightItem != null)
		{
			rightCompressed = (rightItem.style.layout 
					& 8192) == 8192;
			if (rightCompressed)
			{
				rightItem.setStyle(rightItem.style, true);
			}
			int tWidth = rightItem.getItemWidth(savedWidth / 2, savedWidth / 2);
			hBoundary -= tWidth;
		}
		if (upItem != null)
		{
			int tHeight = upItem.getItemHeight(savedWidth, savedWidth);
			wReserved += tHeight;
			wBoundary -= tHeight;
		}
		if (downItem != null)
		{
			// The bottom item is clipped to the leftover height and the container gets 0; e.g.
			// height 100, top 30, bottom 80 gives bottom 70.
			int tHeight = downItem.getItemHeight(hBoundary, hBoundary);
			if (tHeight > wBoundary)
			{
				downItem.setItemHeight(wBoundary);
				wBoundary = 0;
			}
			else
			{
				wBoundary -= tHeight;
			}
		}
		// The container is laid out last, so it receives only the leftover rectangle that the
		// content fields then describe.
		container.invalidate();
		container.layoutItem(hBoundary, hBoundary);
		contentX = hReserved;
		contentY = wReserved;
		contentWidth = hBoundary;
		contentHeight = wBoundary;
		container.setItemHeight(wBoundary);
		// Every layout moves focus to the top item when one exists.
		if (upItem != null)
		{
			focusItem = upItem;
		}
	}
	protected boolean handleKey(int keyCode, int gameAction)
	{
		boolean processed = focusItem.handleKeyPressed(keyCode, gameAction);
		if (!processed)
		{
			Menu nextItem = null;
			Menu potentialItems[] = null;
			// Game actions 1, 6, 2, 5 are up, down, left, right. The candidate in that direction
			// is tried first, then its neighbours, and the first one that is visible or
			// interactive wins.
			switch (gameAction)
			{
			case 1:
				potentialItems = (new Menu[] 
						{
					upItem, leftItem, rightItem
						});
				break;
			case 6:
				potentialItems = (new Menu[] 
						{
					downItem, leftItem, rightItem
						});
				break;
			case 2:
				potentialItems = (new Menu[] 
						{
					leftItem, upItem, downItem
						});
				break;
			case 5:
				potentialItems = (new Menu[] 
						{
					rightItem, upItem, downItem
						});
				break;
			}
			for (int i = 0; potentialItems != null && i < potentialItems.length; i++)
			{
				Menu item = potentialItems[i];
				if (item != null 
						&& (item.appearanceMode != 0 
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
	private void setFocusItem(Menu item)
	{
		focusItem.defocus(focusItem.style);
		item.focus(StyleRegistry.fallbackStyle, 0);
		focusItem = item;
		if (focusListener != null)
		{
			focusListener.focusChanged(this);
		}
	}
	public boolean update()
	{
		// Non-short-circuit | so every item animates each frame even after one reports a change.
		return super.update() 
				| (leftItem != null 
				&& leftItem.animate()) 
				| (rightItem != null 
				&& rightItem.animate()) 
				| (upItem != null 
				&& upItem.animate()) 
				| (downItem != null 
				&& downItem.animate());
	}
	private Menu leftItem;
	private Menu rightItem;
	private Menu upItem;
	private Menu downItem;
	private int savedHeight;
	private int savedWidth;
	private boolean rightCompressed;
	private boolean leftCompressed;
	private Menu focusItem;
	private int savedX;
	private int savedY;
}
