package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Base class that places and paints a child FormItem
 * according to the size and layout flags of a style.
 * </p>
 *
 */

public abstract class LayoutItem2 { 
	
	protected int layoutFlags;
 	/**
	 * attached state
	 */
	protected boolean attached;

	/**
	 * Child FormItem to arrange
	 */
	protected FormItem child;

	/**
	 * x coordinate of LayoutItem2
	 */
	protected int x;

	/**
	 * y coordinate of LayoutItem2
	 */
	protected int y;
	/**
	 * Width of LayoutItem2
	 */
	protected int width;

	/**
	 * Subcomponent/child FormItem is stretched against screen width?
	 */
	protected boolean stretched;
 
    /**
     * Height of LayoutItem2
     */
    protected int height;


	/**
	 * Subcomponent/child FormItem is centered against screen width?
	 */
	protected boolean centered;
	
	protected abstract void placeChild(FormItem child, int margin, int zoneWidth);
	protected abstract void paintChild(FormItem child, int leftBorder, int topBorder, int rightBorder, int bottomBorder, Graphics g);

	
	/**
	 * Marks this LayoutItem2 as attached and applies the given style.
	 *
	 * @param style the style to apply
	 * @param applicableStyles not used here
	 */
	public void attach(Style2 style, int applicableStyles) {
		this.attached = true;
		applyStyle(style);
	}
	
	/**
	 * Marks this LayoutItem2 as detached and applies the given style.
	 *
	 * @param style the style to apply
	 */
	protected void detach(Style2 style) {
		this.attached = false;
		applyStyle(style);
	}
	
	/**
	 * Called on every attach and detach, so size and flags always follow the latest style.
	 */
	protected void applyStyle(Style2 style) {
		height = style.height;
		width = style.width;
		this.layoutFlags = style.layout;
		// Bits 1 and 2 together mean stretched, which wins over centered. Layout 3 is stretched, 2
		// is centered and 1 is neither.
		if( (this.layoutFlags & 3) == 3) {
			this.stretched = true;
			this.centered = false;
		} else {
			this.stretched = false;
			if( (this.layoutFlags & 2) == 2 ) {
				this.centered = true;
			} else {
				this.centered = false;
			}
		}
	}
	
	/**
	 * By default not focusable, and keys go unhandled.
	 */
	public boolean isFocusable() {
		return false;
	}
	
    public boolean handleKeyCode(int keyCode, int keyEventType) {
        return(false);
    }
    
    
    public void onReset() {

    }

    public void onHide() {

    }
}
