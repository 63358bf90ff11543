package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Form item with custom layout and painting, implemented by subclasses.
 */
public abstract class LayoutItem extends FormItem

{


    private static final Font defaultFont = Font.getDefaultFont();
    /**
     * Shared focus rectangle (x, y, width, height) passed to onTraverse.
     */
    private int[] scratch = new int[4];
    private int clipHeight;
    private int clipWidth;


    /**
     * Create a LayoutItem object
     */
    protected LayoutItem(String label)
    {
        this(label, null);
    }


    /**
     * Create a LayoutItem object
     */
    protected LayoutItem(String label, Style2 attr)
    {
        // A new array is assigned here, replacing the one from the field initializer.
        super(label, 0, 3, attr);
        scratch = new int[4];
    }


    /** Return the game action of a key code, or 0 when no game canvas
     * can be created.
     */
    public int mapKeyToAction(int keyCode)
    {
        if (gameCanvas == null)
        {
            gameCanvas = createGameCanvas();
            if (gameCanvas == null)
                return 0;
        }
        return gameCanvas.getGameAction(keyCode);
    }



    /** Compute preferred width for the content (excluding border and padding). */
    abstract protected int getPreferredWidth(int heightHint);


    /** Compute height based on width for the content (excluding border and padding). */
    abstract protected int getHeightForWidth(int width);


    /** Called when the content size had to be adjusted to the constraints. */
    protected void onSizeChanged(int width, int height)
    {
    }


    /** Schedule a new layout of the item. */
    protected final void invalidateLayout()
    {
        relayout();
    }


    /** Draw content onto graphics. The origin is translated to the content
     * area; color, font and stroke are initialized before the call. */
    abstract protected void paintContent(Graphics g, int width, int height);



    /** Handle focus traversal inside the item. The direction is a game
     * action (1=up, 2=left, 5=right, 6=down). The rectangle holds the current
     * focus area and may be updated with the new one.
     *
     * @return true if onTraverse has handled focus traversal.
     */
    protected boolean onTraverse(int direction, int absX, int absY,
                                 int[] adjacencyRect)
    {
        return false;
    }


    /** Called before the item is shown. */
    protected void onShow()
    {
    }


    /** Handle a key code that was not used for traversal. */
    protected void onKeyEvent(int action)
    {
    }


    protected void onHoldKey(int x)
    {
    }


    protected void onReleaseKey(int x)
    {
    }


    /** type name of this item */
    protected String getTypeName()
    {
        return "customitem";
    }


    /** check constraints on sizes of item */
    protected void layoutText(int offsetX, int availableWidth)
    {
        // subject margins to available width, using preferred size as default
        int width = getPreferredWidth(-1);
        boolean notFit = false;
        if (width > availableWidth)
        {
            width = availableWidth;
            notFit = true;
        }
        int span = marginLeft + borderWidth + paddingLeft +
            paddingRight + borderWidth + marginRight + insetLeft + insetRight;
        if ((minWidth != 0) && ((width + span) < minWidth))
        {
            notFit = true;
            width = minWidth - span;
        }
        if ((maxWidth != 0) && ((width + span) > maxWidth))
        {
            notFit = true;
            width = maxWidth - span;
        }
        fitWidth = width;
        int height = getHeightForWidth(fitWidth);
        span = marginTop + borderWidth + paddingTop + paddingBottom + borderWidth + marginBottom;
        if ((minHeight != 0) && ((height + span) < minHeight))
        {
            notFit = true;
            height = minHeight - span;
        }
        if ((maxHeight != 0) && ((height + span) > maxHeight))
        {
            notFit = true;
            height = maxHeight - span;
        }
        fitHeight = height;
        // onSizeChanged is called only if some constraint changed the size.
        if (notFit)
        {
            onSizeChanged(width, height);
        }
        // Uses the old contentHeight, so the parent is laid out again only when the item shrinks.
        if ((contentHeight > height) && (parent instanceof BannerView))
        {
            ((BannerView)parent).relayout();
        }
        contentWidth = width;
        contentHeight = height;
    }


    /** Paint the item on the form.
     * @param offsetX x position of the item
     * @param offsetY y position of the item
     * @param minX left bound used for centering
     * @param maxX right bound used for centering
     * @param g current graphics context
     */
    protected void paintAt(int offsetX, int offsetY,
                           int minX, int maxX, Graphics g)
    {
        // Saves the caller's clip so it is restored after painting the content.
        int clipTotalX = g.getClipX();
        int clipTotalY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        if (isLayoutCenter)
        {
            // Centers within minX..maxX, e.g. range 240 and width 100 gives offset 70.
            offsetX = offsetX +
                (((maxX - minX) / 2) - (contentWidth / 2));
        }

        // clip the content area after adjusting translation.
        g.clipRect(offsetX, offsetY, contentWidth, contentHeight);
        g.translate(offsetX, offsetY);
        g.setColor(0);
        g.setStrokeStyle(0);
        g.setFont(defaultFont);
        // Content sees its own origin with black color, solid stroke and the default font.
        paintContent(g, contentWidth, contentHeight);
        g.translate(-offsetX, -offsetY);
        g.setClip(clipTotalX, clipTotalY, clipWidth, clipHeight);
    }


    protected void showItem(Style2 preferred)
    {
        onShow();
        super.showItem(preferred);
    }


    protected Style2 computeLayout(Style2 preferred, int dir)
    {
        // Gives the item a traversal call before layout; the result is ignored.
        onTraverse(dir, clipWidth, clipHeight, scratch);
        return super.computeLayout(preferred, dir);
    }


    /** Arrow game actions are first offered to onTraverse, other keys
     * go to onKeyEvent.
     * @param keyCode the active java key code
     * @param keyName the matching game action
     */
    protected boolean handleKey(int keyCode, int keyName)
    {
        // Only up, left, right and down are offered to onTraverse; the rectangle starts as the
        // whole item.
        if ((keyName == 1) || (keyName == 6) ||
            (keyName == 2) || (keyName == 5))
        {
            scratch[0] = 0;
            scratch[1] = 0;
            scratch[2] = contentWidth;
            scratch[3] = contentHeight;
            if (onTraverse(keyName, clipWidth, clipHeight, scratch))
            {
                focusX = scratch[0];
                focusY = scratch[1];
                focusWidth = scratch[2];
                focusHeight = scratch[3];
                return true;
            }
        }
        // Also runs when traversal was attempted but not handled.
        onKeyEvent(keyCode);
        // With defaultHandling false the item consumes every key.
        if (!defaultHandling)
            return true;
        return super.handleKey(keyCode, keyName);
    }


    /**
     * Pointer release and drag report only x to the subclass.
     */
    protected boolean handlePointer(int x, int y)
    {
        onReleaseKey(x);
        if (!defaultHandling)
            return true;
        return super.handlePointer(x, y);
    }


    protected boolean handleDrag(int x, int y)
    {
        onHoldKey(x);
        if (!defaultHandling)
            return true;
        return super.handleDrag(x, y);
    }


    public void applyStyle(Style2 style)
    {
        super.applyStyle(style);
    }


}
