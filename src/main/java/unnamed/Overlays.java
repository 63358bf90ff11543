package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton registry of overlays, painted in list order over the screen and given first chance at
 * key events.
 */
public class Overlays
{
	private static Overlays	instance;

	private int				width, height;

	Vector					overlays;
	

	/**
	 * 
	 * The overlay that has received modal capture. Modal overlays are always on top.
	 */
	private Overlay			modalOverlay	= null;
	
	/**
	 * 
	 * Previous modal overlays, restored when the current modal overlay is cleared.
	 */
	Vector					modalStack;

	static Class			overlayClass;


	private Overlays()
	{
		overlays = new Vector();
		modalStack = new Vector();
	}


	public static Overlays getInstance()
	{
		if (instance == null)
		{
			instance = new Overlays();
		}
		return instance;
	}


	/**
	 * ChatClient overlays go to the front of the list, so they paint first
	 * and sit below the rest; others are appended. The new overlay always receives the current
	 * size.
	 */
	public void add(Overlay overlay)
	{
		synchronized (overlays)
		{
			// place top priority elements at the front
			if (overlay.getClass().equals(
					overlayClass == null ? ((overlayClass = ChatClient.class)) : overlayClass))
			{
				overlays.insertElementAt(overlay, 0);
			}
			else
			{
				overlays.addElement(overlay);
			}
		}
		overlay.setSize(width, height);
	}


	public void remove(Overlay overlay)
	{
		synchronized (overlays)
		{
			overlays.removeElement(overlay);
		}
	}


	public void paint(Graphics g)
	{
		// Resets translation and clip to the full screen before each layer, so one layer's
		// translate or clip cannot shift the next.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, width, height);
		synchronized (overlays)
		{
			Enumeration els = overlays.elements();
			while (els.hasMoreElements())
			{
				Overlay layer = (Overlay) els.nextElement();
				if (layer != modalOverlay)
				{ // modals should be above all
					layer.paint(g);
				}
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.setClip(0, 0, width, height);
			}
			// The modal overlay is skipped in the loop and painted last, so it always ends up on
			// top.
			if (modalOverlay != null)
			{
				modalOverlay.paint(g);
			}
		}
	}


	/**
	 * Stores the size even when resizing a layer throws, so overlays added later still get the new
	 * size. A failure stops resizing the remaining layers and is only logged.
	 */
	public void setSize(int w, int h)
	{
		synchronized (overlays)
		{
			try
			{
				this.width = w;
				this.height = h;
				Enumeration els = overlays.elements();
				while (els.hasMoreElements())
				{
					Object el = els.nextElement();
					if (el != null)
					{
						((Overlay) el).setSize(w, h);
					}
				}
			}
			catch (Throwable tr)
			{
				Logger.log("error",
						"com.jallador.m2active.Overlays", 97,
						"Throwable in Overlays sizeChanged "
								+ tr.getClass().getName() + " / ",
						tr.getMessage());
			}
		}
	}


	/**
	 * True when at least one overlay is visible; false for an empty list.
	 */
	public boolean anyDirty()
	{
		boolean dirty = false;
		synchronized (overlays)
		{
			Enumeration els = overlays.elements();
			while (els.hasMoreElements())
			{
				Overlay layer = (Overlay) els.nextElement();
				dirty |= layer.isVisible();
			}
		}
		return dirty;
	}
	
	/**
	 * A new modal replaces the current one, which is pushed onto the stack. When the new one has
	 * the ChatClient class, the displaced modal goes to the bottom of the stack instead of the top.
	 */
	public void setModal(Overlay sp)
	{
		if (modalOverlay == null)
		{
			modalOverlay = sp;
		}
		else
		{
			if (sp.getClass().equals(overlayClass == null ? (overlayClass = ChatClient.class) : overlayClass))
			{
				modalStack.insertElementAt(modalOverlay, 0);
			}
			else
			{
				modalStack.addElement(modalOverlay);
			}
			modalOverlay = sp;
		}
	}
	
	/**
	 * Only the current modal may clear itself; the last stacked modal then becomes current again.
	 * Clearing any other overlay changes nothing and is logged.
	 */
	public void clearModal(Overlay sp)
	{
		if (modalOverlay == sp)
		{
			if (modalStack.size() > 0)
			{
				modalOverlay = (Overlay) modalStack.lastElement();
				modalStack.removeElement(modalOverlay);
			}
			else
			{
				modalOverlay = null;
			}
		}
		else
		{
			Logger.log("error", "com.jallador.m2active.Overlays", 155, 
				"Cannot unregister someone else's modal overlay");
		}
	}
	
	
	/**
	 * While a modal is set it alone gets the key and the event counts as consumed. Otherwise every
	 * overlay gets the key, not just the first to handle it.
	 */
	public boolean keyPressed(Canvas canvas, int keyCode)
	{
		boolean b = false;
		if (modalOverlay != null)
		{
			modalOverlay.keyPressed(canvas, keyCode);
			return true;
		}
		else
		{
			synchronized (overlays)
			{
				Enumeration els = overlays.elements();
				while (els.hasMoreElements())
				{
					b |= ((Overlay) els.nextElement()).keyPressed(canvas, keyCode);
				}
			}
		}
		return b;
	}


	public boolean keyReleased(Canvas canvas, int keyCode)
	{
		boolean b = false;
		if (modalOverlay != null)
		{
			modalOverlay.keyReleased(canvas, keyCode);
			return true;
		}
		else
		{
			synchronized (overlays)
			{
				Enumeration els = overlays.elements();
				while (els.hasMoreElements())
				{
					b |= ((Overlay) els.nextElement()).keyReleased(canvas, keyCode);
				}
			}
		}
		return b;
	}


	public boolean keyRepeated(Canvas canvas, int keyCode)
	{
		boolean b = false;
		if (modalOverlay != null)
		{
			modalOverlay.keyRepeated(canvas, keyCode);
			return true;
		}
		else
		{
			synchronized (overlays)
			{
				Enumeration els = overlays.elements();
				while (els.hasMoreElements())
				{
					b |= ((Overlay) els.nextElement()).keyRepeated(canvas, keyCode);
				}
			}
		}
		return b;


	}

	public void showCurrent()
	{
			Display display = Display.getDisplay(M2Active.getInstance());
			Displayable current = SceneCanvas.getCurrentDisplayable(display);
			if (current instanceof BaseScreen)
			{
				SceneCanvas.refresh((BaseScreen) current);
			}
	}
	
	
	
	/**
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String clazz)
	{
		// Turns the checked exception into an Error, so callers in the add and modal paths need no
		// throws clause.
		try
		{
			return Class.forName(clazz);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}


}
