/*
 * Draws a speech-bubble callout for a POI around the graphics origin, which marks the point the
 * bubble's pointer tip touches. The bubble is a white rounded box with a black outline, placed
 * above a 30-pixel triangular pointer. It holds the wrapped label, a small hint line when the POI
 * has a non-empty description, and the POI's image to the left of the text. Text is rewrapped when
 * the box would be wider than the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PoiPainter
{
	private static Font2 mediumFont = Font2.load("/medium.bmf");
	private static Font2 smallFont = Font2.load("/small.bmf");
	
	public static void paint(Graphics g, Poi currentPoi, int iconYPos, MapView view)
	{
		int boxPadding = 5;
		
		String label = currentPoi.getText();
		WrappedText labelText = mediumFont.wrap( label );

		WrappedText navigateText = null;
		if( currentPoi.getDescription() != null && !currentPoi.getDescription().equals("") )
			navigateText = smallFont.wrap("Selecteren voor meer info");		
		
		int maxLineWidth = labelText.getMaxLineWidth();
		if( null != navigateText && maxLineWidth < navigateText.getMaxLineWidth() )
			maxLineWidth = navigateText.getMaxLineWidth();
		
		int boxWidth = maxLineWidth + 2 * boxPadding;
		
		if( currentPoi.getLoadedImage() != null )
		{
			boxWidth += currentPoi.getLoadedImage().getWidth();
		}
		
		// With a 240-pixel view and a 32-pixel image, the wrap width is 240 - 32 - 10 - 4 = 194.
		if( null != view && boxWidth > view.viewWidth )
		{
			int wrapWidth = view.viewWidth;
			if( currentPoi.getLoadedImage() != null )
				wrapWidth -= currentPoi.getLoadedImage().getWidth();
			wrapWidth -= 2 * boxPadding;
			wrapWidth -= 4;
			
			labelText.layout(wrapWidth, wrapWidth, 2, 4);
			if( null != navigateText ) navigateText.layout(wrapWidth, wrapWidth, 2, 4);
			maxLineWidth = labelText.getMaxLineWidth();
		}
		
		int boxHeight = labelText.getTotalHeight() + boxPadding;
		if( null != navigateText )
			boxHeight += navigateText.getTotalHeight();
		
		if( currentPoi.getLoadedImage() != null )
		{
			if( currentPoi.getLoadedImage().getHeight() > boxHeight )
				boxHeight = currentPoi.getLoadedImage().getHeight();
			// Content width takes the image width plus a 10-pixel gap beside the text.
			maxLineWidth += currentPoi.getLoadedImage().getWidth() + 10;
		}
		
		// Text 100 wide with a 32-pixel image gives maxLineWidth 142 and boxWidth 152.
		boxWidth = maxLineWidth + 2 * boxPadding;
		boxHeight += 2 * boxPadding;

		  /* height of pointer triangle */
		int triangleHeight = 30;
		
		if( boxWidth < 65 ) boxWidth = 65; /* a minimal box width */
		
		g.setColor( 0xFFFFFF );
		
		// The box is centred horizontally, and its bottom edge sits on the line where the pointer
		// base is drawn, 30 pixels above the tip.
		g.fillRoundRect( -(boxWidth/2), -boxHeight - triangleHeight, boxWidth, boxHeight, 10, 10 );
		
		/* box outline */
		g.setColor( 0x000000 );
		g.drawRoundRect( -(boxWidth/2), -boxHeight - triangleHeight, boxWidth, boxHeight, 10, 10  );

		/* Triangle below the bubble pointing to the POI */
		int triX = 15; /* horizontal offset of the pointer base from the POI */
		g.setColor( 0xFFFFFF );
		g.fillTriangle( 0, 0, triX, -triangleHeight - 1, triX + 15, -triangleHeight - 1 );
		g.setColor( 0x000000 );
		
		/* Two angled lines forming the pointer outline */
		g.drawLine(0, 0, triX, -triangleHeight );
		g.drawLine(0, 0, triX+15, -triangleHeight );

		if( currentPoi.getLoadedImage() != null )
		{
			// The box's left edge is -(maxLineWidth/2) - boxPadding, so the image sits one padding
			// inside it and the text follows the image.
			labelText.draw(-(maxLineWidth/2) + boxPadding + currentPoi.getLoadedImage().getWidth(),
					-boxHeight - triangleHeight + boxPadding, g);
			if( null != navigateText )
			{
				navigateText.draw(-(maxLineWidth/2) + boxPadding + currentPoi.getLoadedImage().getWidth(),
						-boxHeight - triangleHeight + 2 * boxPadding + labelText.getTotalHeight(), g );
			}
			
			g.drawImage(currentPoi.getLoadedImage(), -(maxLineWidth/2), -boxHeight - triangleHeight + boxPadding, Graphics.LEFT | Graphics.TOP);
		}
		else
		{
			labelText.draw(-(maxLineWidth/2), -boxHeight - triangleHeight + boxPadding, g);
			if( null != navigateText )
			{
				navigateText.draw(-(maxLineWidth/2), -boxHeight - triangleHeight + 2 * boxPadding + labelText.getTotalHeight(), g );
			}
		}		
	}
}
