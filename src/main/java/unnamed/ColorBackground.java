/*
 * Paints a BorderBase area as one solid rectangle in the colour given at construction, with no
 * border drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fills the area with one colour.
 */
public class ColorBackground extends BorderBase
{
	private Color color;

	public ColorBackground(Color color)
	{
		this.color = color;
	}

	public void paint(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(color.getRgb());
		g.fillRect(x, y, width, height);
	}
}
