/*
 * Paints a filled rectangle with a border whose thickness is the inherited weight, drawn as nested
 * outlines. Both colors are read from their Color sources on the first paint, and the sources are
 * then dropped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BorderPainter extends BorderBase
{
	private int		fillColor;
	private Color	fillSource;
	
	private int		borderColor;
	private Color	borderSource;
	
	private boolean	resolved;


	public BorderPainter(Color fill, Color border, int pixels)
	{
		this.fillSource = fill;
		this.borderSource = border;
		this.weight = pixels;
		resolved = false;
	}


	public void paint(int x, int y, int w, int h, Graphics g)
	{
		if (!resolved)
		{
			fillColor = fillSource.getRgb();
			borderColor = borderSource.getRgb();
			resolved = true;
			fillSource = null;
			borderSource = null;
		}
		
		g.setColor(fillColor);
		// The fill is one pixel wider and taller because drawRect of width w covers w+1 pixels.
		g.fillRect(x, y, w + 1, h + 1);
		g.setColor(borderColor);
		g.drawRect(x, y, w, h);
		if (weight > 1)
		{
			// Each extra outline is inset by i pixels. With weight 3, the outlines sit at insets
			// 0, 2 and 1, which gives a solid three-pixel border.
			for (int i = weight - 1; i > 0; i--)
			{
				g.drawRect(x + i, y + i, w - 2 * i, h - 2 * i);
			}
		}
	}


	public BorderPainter()
	{
	}

}
