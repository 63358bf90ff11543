package unnamed;

import javax.microedition.lcdui.Display;

public class Color
{
	/**
	 * Creates a static color.
	 * 
	 * @param colorValue
	 *            the color definition, e.g. 0xff3333
	 */
	public Color(int colorValue)
	{
		this(colorValue, false);
	}

	/**
	 * Creates a dynamic or static color.
	 * 
	 * @param colorValue
	 *            the color definition, e.g. 0xff3333
	 * @param dynamic
	 *            true when the color is resolved through Display#getColor(int), false when the color is static and used as defined.
	 */
	public Color(int colorValue, boolean dynamic)
	{
		this.colorValue = colorValue;
		this.dynamic = dynamic;
	}

	/**
	 * Retrieves the cached color, resolving it on first use.
	 * 
	 * @return the corresponding int color
	 */
	public Integer getCachedColor()
	{
		// Resolved once and then cached. For a dynamic color, calling this before the display is
		// set throws and leaves the cache empty.
		if (cached == null)
		{
			cached = new Integer(getRgb());
		}
		return cached;
	}

	/**
	 * Resolves the actual color. See Display#getColor(int)
	 * 
	 * @return the corresponding int color
	 */
	public int getRgb()
	{
		if (!dynamic)
		{
			return this.colorValue;
		}
		// For dynamic colors, -1 is returned as is without a display lookup.
		if (this.colorValue == -1)
		{
			return -1;
		}
		Display display = StyleRegistry.display;
		if (display == null)
		{
			throw new IllegalStateException("unable to retrieve dynamic color before the startApp() method has been called.");
		}
		return display.getColor(this.colorValue);
	}

	@Override
	public String toString()
	{
		try
		{
			return "" + getRgb();
		}
		catch (IllegalStateException e)
		{
			// Before StyleRegistry.display is set, toString falls back to Object's form instead of
			// throwing.
			return super.toString();
		}
	}

	/**
	 * Leaves colorValue 0 and the color static.
	 */
	public Color()
	{
	}

	private int colorValue;
	private boolean dynamic;
	private transient Integer cached;
}
