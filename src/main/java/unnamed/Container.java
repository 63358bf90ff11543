package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * View that arranges the children of a BannerView; a style names it in attribute 39. The
 * BannerView hands layout, painting, keys and focus changes to it.
 */
public class Container
{
	protected int columnGap;
	protected int rowGap;
	/** Size of the arranged children, set by layoutChildren. */
	protected int contentWidth;
	protected int contentHeight;
	/** True while the container has focus. */
	protected boolean shown;
	protected boolean expandable;
	protected boolean fillParent;
	/** Layout flags of the container's style. */
	protected int flags;
	/** When set, every focus move is reported to the container at once. */
	protected boolean notifyOnChange;

	/** Arranges the children of parent and sets contentWidth and contentHeight. */
	protected void layoutChildren(FormItem parent, int firstLineWidth, int lineWidth)
	{
		// The base view arranges nothing, so a container using it takes no room.
		contentWidth = 0;
		contentHeight = 0;
	}

	/** Paints the children of parent at x, y between leftBorder and rightBorder. */
	protected void paintChild(FormItem parent, int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
	}

	/** Moves the focus for a key; true when the key was used. */
	public boolean handleKey(int keyCode, int gameAction)
	{
		return false;
	}

	/** Advances animations; true when the view has to be painted again. */
	public boolean isTraversable()
	{
		// The base view has no animations.
		return false;
	}

	/** The container got focus with the given style. */
	public void onShow(Style2 style, int direction)
	{
		shown = true;
	}

	/** The container lost focus and goes back to the given style. */
	protected void onHide(Style2 style)
	{
		shown = false;
	}

	protected void applyAttributes(Style2 style)
	{
		// The gaps between children come from the style's padding.
		columnGap = style.paddingHorizontal;
		rowGap = style.paddingVertical;
		flags = style.layout;
		// expandable follows bit 0x800 of the layout flags.
		expandable = (style.layout & 0x800) == 0x800;
	}
}
