package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PoiRenderer
{
	private static Vector messages = new Vector();
	private static int tickCount = 0;
	private static String currentText = null;
	
	public static void add(Poi aPoi)
	{
		messages.addElement(aPoi);
	}
	
	public static void paint(Graphics g, int scaledWidth, int scaledHeight)
	{
		if( messages.size() > 0 )
		{
			// Only the head of the queue is shown, and tick() removes it, so tooltips appear one
			// at a time in enqueue order.
			currentText = ((Poi) messages.elementAt(0)).getTooltip();
			if( null == currentText ) currentText = "";
			if( !currentText.equals("") )
			{
	  			Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL); 
				g.setFont(font);
				g.drawString(currentText, 0, 0, Graphics.TOP | Graphics.LEFT );
			}
		}
	}
	
	public static boolean tick()
	{
		// drop the current message after 60 ticks
		if( null != currentText )
		{
			tickCount++;
			// Ageing starts only after paint has set currentText. An empty or missing tooltip is
			// still aged and dropped although nothing was drawn.
			if( tickCount == 60 )
			{
				tickCount = 0;
				currentText = null;
				messages.removeElementAt(0);
			}
			
			return true;
		}
		
		return false;
	}
	
	public static void init()
	{
		messages.removeAllElements();
		currentText = null;
		tickCount = 0;
	}
}
