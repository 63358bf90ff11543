/*
 * Extends StringItem with an icon, either an Image or a Sprite (the sprite wins when both are
 * set), placed left, right, above, below or centred on the label according to layoutMode.
 * layoutText measures the icon, adds it to the content size and, in the side modes, computes
 * vertical offsets that align the shorter of icon and text within the taller. paintAt draws the
 * icon with those offsets, then passes a shifted y and narrowed borders to the superclass, which
 * draws the text. Setting the image, sprite or mode clears initialized, so the next layout
 * recomputes these values; tick keeps reporting activity while a sprite is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TextItem extends StringItem {

	Image image;
	Sprite sprite;
	int spriteAlign;
	/**
	 * Any value other than LEFT, RIGHT, TOP or BOTTOM falls through to centred painting.
	 */
	private int layoutMode = Graphics.LEFT;
	private int iconHeight;
	private int iconWidth;
	/**
	 * These offsets are set only by the LEFT and RIGHT layout path, and are 0 for whichever of
	 * icon and text is taller.
	 */
	private int labelOffsetY;
	private int imageOffsetY;

	public TextItem (String text, Image image, Style2 style) {
		this( null, text, image, style );
	}

	public TextItem(String name, String text, Image image, Style2 style)
	{
		super( name, text, 1, style );
		if (image != null)
			setImage( image );
	}

	protected String getTypeName() {
		return "icon";
	}

	protected void layoutText(int maxWidth, int maxHeight)
	{
		if (this.image == null && this.sprite == null) {
			super.layoutText(maxWidth, maxHeight);
			return;
		}
		if ( this.sprite == null ) {
			this.iconWidth = this.image.getWidth();
			this.iconHeight = this.image.getHeight();
		} else {
			this.iconWidth = this.sprite.getWidth();
			this.iconHeight = this.sprite.getHeight();
		}
		
		// Stacked modes add the icon height plus verticalSpacing to the text height: an icon 20
		// high, spacing 2 and text 30 high give 52. Width becomes the larger of the two.
		if( layoutMode != Graphics.LEFT && layoutMode != Graphics.RIGHT ) {
			this.iconHeight += this.verticalSpacing;
			super.layoutText(maxWidth, maxHeight);
			this.contentHeight += this.iconHeight; 

			if( this.iconWidth > this.contentWidth )
				this.contentWidth = this.iconWidth;
		} else {
			// Side modes reserve the icon width plus paddingHorizontal: maxWidth 200, icon 24 and
			// padding 4 leave 172 for the text.
			this.iconWidth += this.paddingHorizontal;
			maxWidth -= this.iconWidth;
			super.layoutText(maxWidth, maxHeight - this.iconWidth);
			if( this.iconHeight > this.contentHeight ) {
				this.imageOffsetY = 0;
				int vlayout = this.layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
				// Centring applies when both or neither of TOP and BOTTOM are set: icon 40 high
				// and text 16 high give labelOffsetY 12.
				if (vlayout == (Graphics.TOP | Graphics.BOTTOM) || vlayout == 0  ) {
					// center the text item vertically:
					this.labelOffsetY = (this.iconHeight - this.contentHeight) / 2;
				} else if (vlayout == Graphics.BOTTOM ) {
					// align the text item to the bottom:
					this.labelOffsetY = this.iconHeight - this.contentHeight;
				} else {
					// align the text item to the top:
					this.labelOffsetY = 0;
				}
				this.contentHeight = this.iconHeight;
			} else if( this.contentHeight > this.iconHeight ) {
				this.labelOffsetY = 0;
				int vlayout = this.layoutFlags & (Graphics.TOP | Graphics.BOTTOM);
				if (vlayout == (Graphics.TOP | Graphics.BOTTOM) || vlayout == 0) {
					// center the icon item vertically:
					this.imageOffsetY = (this.contentHeight - this.iconHeight) / 2;
				} else if (vlayout == Graphics.BOTTOM) {
					// align the icon item to the bottom:
					this.imageOffsetY = this.contentHeight - this.iconHeight;
				} else {
					// align the icon item to the top:
					this.imageOffsetY = 0;
				}
			} else {
				this.imageOffsetY = 0;
				this.labelOffsetY = 0;
			}
			// A right-aligned item with its icon on the right takes the full text width, so the
			// icon ends at the right edge.
			if (this.isLayoutRight && this.layoutMode == Graphics.RIGHT) {
				this.contentWidth = maxWidth;
			}
			// Final width includes the icon slot reserved above.
			this.contentWidth += this.iconWidth;
		}
	}
	
	public void paintAt( int x, int y, int leftBorder, int rightBorder, Graphics g)
	{
		if (this.image != null || this.sprite != null) {
			// first paint image then the label:
			if( this.layoutMode == Graphics.LEFT ) {
				if ( this.sprite == null ) {
					g.drawImage( this.image, x, y + this.imageOffsetY, Graphics.TOP | Graphics.LEFT );
				} else {
					this.sprite.setRefPixelPosition(x,  y + this.imageOffsetY );
					this.sprite.paint( g );
				}
				// Text starts after the icon, and its left border moves right by the same amount.
				x += this.iconWidth;
				leftBorder += this.iconWidth;
				y += this.labelOffsetY;
			} else if( this.layoutMode == Graphics.RIGHT ) {
				if ( this.sprite == null ) {
					// Anchored at the content's right edge, and the text's right border shrinks by
					// the icon slot.
					g.drawImage( this.image, x + this.contentWidth, y + this.imageOffsetY, Graphics.TOP | Graphics.RIGHT );
				} else {
					this.sprite.setRefPixelPosition(x + this.contentWidth,  y + this.imageOffsetY );
					this.sprite.paint( g );					
				}
				rightBorder -= this.iconWidth;
				y += this.labelOffsetY;
			} else if ( this.layoutMode == Graphics.TOP ) {
				int centerX = leftBorder + ((rightBorder - leftBorder) / 2);
				if ( this.sprite ==  null) {
					g.drawImage( this.image, centerX, y, Graphics.TOP | Graphics.HCENTER );
				} else {
					this.sprite.setRefPixelPosition(centerX,  y);
					this.sprite.paint( g );					
				}
				// iconHeight already includes verticalSpacing from layoutText, so the text starts
				// below that gap.
				y += this.iconHeight;
			} else if ( this.layoutMode == Graphics.BOTTOM) {
				int centerX = leftBorder + ((rightBorder - leftBorder) / 2);				
				// The text stays at y while the icon is anchored to the bottom of the content
				// height.
				int bottomY = y + this.contentHeight;
				if ( this.sprite ==  null) {
					g.drawImage( this.image, centerX, bottomY, Graphics.BOTTOM | Graphics.HCENTER  );
				} else {
					this.sprite.setRefPixelPosition(centerX,  bottomY);
					this.sprite.paint( g );					
				}
			} else {
				int centerX = leftBorder + ((rightBorder - leftBorder) / 2);
				int centerY = y + this.contentHeight / 2;
				if ( this.sprite ==  null) {
					g.drawImage( this.image, centerX, centerY, Graphics.VCENTER | Graphics.HCENTER  );
				} else {
					this.sprite.setRefPixelPosition(centerX,  centerY );
					this.sprite.paint( g );					
				}
			}
		}
		// Every mode ends by drawing the text with the adjusted position and borders.
		super.paintAt( x, y, leftBorder, rightBorder, g );
	}

	public void applyStyle(Style2 style)
	{
		super.applyStyle(style);
	}
	
	/**
	 * Loads the image from the given resource and shows it.
	 */
	public void loadImage(String imgStr) {
		try {
			// A null result keeps the current image; an IOException is logged and also keeps it.
			Image ima = StyleRegistry.loadImage(imgStr, this, false);
			
			if (ima != null)
				this.setImage(ima);
		} catch (IOException e) {
			Logger.log("error","de.enough.polish.ui.IconItem",466,"unable to load image [" + imgStr + "]", e);
		}
	}
	
	public void setImage(Image image)
	{
		setImageAndStyle( image, null );
	}
	
	/**
	 * The relayout runs only if the item was measured, and the flag is cleared before relayout().
	 */
	public void setSprite(Sprite sprite, int alignment) {
		this.sprite = sprite;
		this.spriteAlign = alignment;
		if (this.initialized) {
			this.initialized = false;
			this.relayout();
		}
	}
	
	/**
	 * The style is applied before the image is stored, so a single relayout covers both.
	 */
	public void setImageAndStyle(Image image, Style2 style)
	{
		// include style in relayout caused by additional image:
		if (style != null) {
			applyStyle( style );
		}
		this.image = image;
		if (this.initialized) {
			this.initialized = false;
			this.relayout();
		}
	}
	
	/**
	 * Sets the layout mode of this Item.
	 * 
	 * @param mode one of 
	 * {@link Graphics#LEFT} (the default),
	 * {@link Graphics#RIGHT} 
	 * {@link Graphics#TOP} 
	 * {@link Graphics#BOTTOM} or 
	 * {@link Graphics#VCENTER}
	 */
	public void setLayoutMode( int mode  ) {
		// Only marks the layout stale; no relayout runs until the next layout pass.
		this.layoutMode = mode;
		this.initialized = false;
	}
	
	public boolean tick() {
		
		// A set sprite makes the item report ticking even when the label does not.
		boolean isTicking = super.tick();
		
		if (this.sprite != null)
			isTicking = true;
		
		return isTicking;
	}

	/**
	 * Clears the image and forces a fresh layout on the next pass.
	 */
	public void reset() {
		super.reset();
		this.image = null;
		this.initialized = false;
	}

}
