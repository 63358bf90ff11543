/*
 * Paints a rounded rectangle outline in one colour, and thickens it to the border weight by
 * drawing further outlines inside it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RoundBorder extends Decoration {
	
	private int color;
	private int arcWidth;
	private int arcHeight;
	
	public RoundBorder(int color, int width, int arcWidth, int arcHeight){

		super();
		this.color = color;
		this.weight = width;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	
	}
	
	public void paint(int x, int y, int width, int height, Graphics g){
	
		g.setColor(this.color);
		g.drawRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
		
		
		// For weight 3 this draws the outer outline, then outlines inset by 2 and then by 1 pixel,
		// all with the same arc sizes.
		if (this.weight > 1){
			// wider border: draw further rectangles inset by one pixel each
			
			for (int i = this.weight-1; i > 0; i--){
 
				g.drawRoundRect(x+i, y+i, width-(2*i), height-(2*i), arcWidth, arcHeight);
			}	
		}
		
						

	}

	public RoundBorder() {
	}

}
