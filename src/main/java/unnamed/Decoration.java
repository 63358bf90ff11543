package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Decoration that paints into a given area.
 */
public abstract class Decoration {

	/**
	 * The weight of this decoration.
	 */
	public int weight = 1;
	
	
	/**
	 * Draws this decoration at the specified location of the given graphics.
	 * 
	 * @param x the horizontal position where this item should be painted
	 * @param y the vertical position where this item should be painted
	 * @param width the available width of this decoration 
	 * @param height the available height of this decoration
	 * @param g the graphics
	 */
	public abstract void paint( int x, int y, int width, int height, Graphics g );

}
