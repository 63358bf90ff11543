/*
 * Draws a header row for a Poi. The row is a band getHeight pixels tall, filled black when focused
 * and white otherwise. The Poi's text is then drawn over it in a contrasting color, wrapped to the
 * given width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextPainter
{
    public static void drawHeader(Graphics g, Poi poi,int row, int innerWidth, boolean isFocused, int scrollWidth)
	{
		if (isFocused)
		{
			g.setColor(0,0,0);
		}
		else
		{
			g.setColor(255,255,255);
		}
		g.fillRect(0, row, innerWidth, getHeight());
		if (isFocused)
		{
			g.setColor(220,255,255);
		}
		else
		{
			g.setColor(0,0,0);
		}
		drawWrapped(g, 0, row, innerWidth, poi.getText());
	
	}
    public static int getHeight()
	{
        // The header is a fixed 18 pixels, whatever the font height.
        return 5+(12+1);

	}
    private static void drawWrapped(Graphics g, int xPos, int yPos, int width, String szData)
	{
		int index = 0;
		int startIndex = 0;
		int lineHeight = g.getFont().getHeight();
		int lineNum = 0;
		for (index = 0; index < szData.length() - 1; index++)
		{
			// This measures the text from the line start through index. Once that exceeds the
			// width, the line ends just before index, and the character at index starts the next
			// line.
			if (g.getFont().substringWidth(szData, startIndex, index - startIndex + 1) > width)
			{
				// draw the part that fits and continue on the next line
				g.drawString(szData.substring(startIndex, index), xPos, yPos + lineNum * lineHeight, Graphics.LEFT | Graphics.TOP);
				startIndex = index;
				lineNum++;
			}
		}
		g.drawString(szData.substring(startIndex), xPos, yPos + lineNum * lineHeight, Graphics.LEFT | Graphics.TOP);
	}
    

	
    
}
