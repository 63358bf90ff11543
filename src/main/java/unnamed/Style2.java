package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The look of a screen or item: margins, paddings, layout, font, font colour, background, border
 * and further attributes stored as parallel key and value arrays.
 */
public class Style2
{
	/** Boolean attribute values: MODE_A switches an attribute on, MODE_B off. */
	public static final Boolean MODE_A = Boolean.TRUE;
	public static final Boolean MODE_B = Boolean.FALSE;

	public String styleName;
	public int marginLeft, marginRight, marginTop, marginBottom;
	public int paddingLeft, paddingRight, paddingTop, paddingBottom, paddingVertical, paddingHorizontal;
	public int layout;
	public int fontColor;
	public Color fontColorObj;
	public Font font;
	public BorderBase background;
	public Decoration border;
	public int width, height;
	/**
	 * Parallel arrays: values[i] belongs to keys[i], so values must be at least as long as keys.
	 */
	private short[] keys;
	private Object[] values;

	public Style2(int marginLeft, int marginRight, int marginTop, int marginBottom,
			int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int paddingVertical, int paddingHorizontal,
			int layout, int fontColor, Font font, BorderBase background, Decoration border, short[] keys, Object[] values)
	{
		// With no Color object, getColor() returns the plain fontColor.
		this(marginLeft, marginRight, marginTop, marginBottom, paddingLeft, paddingRight, paddingTop, paddingBottom,
				paddingVertical, paddingHorizontal, layout, fontColor, null, font, background, border, keys, values);
	}

	public Style2(int marginLeft, int marginRight, int marginTop, int marginBottom,
			int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int paddingVertical, int paddingHorizontal,
			int layout, int fontColor, Color fontColorObj, Font font, BorderBase background, Decoration border, short[] keys, Object[] values)
	{
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.paddingVertical = paddingVertical;
		this.paddingHorizontal = paddingHorizontal;
		this.layout = layout;
		this.fontColor = fontColor;
		this.fontColorObj = fontColorObj;
		this.font = font;
		this.background = background;
		this.border = border;
		// The arrays are kept as given, so later changes to them show through getEntry.
		this.keys = keys;
		this.values = values;
	}

	/** Returns the value stored under the key, or null. */
	public Object getEntry(int key)
	{
		if (keys != null) {
			// Linear search: if a key is stored twice, the first entry wins.
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] == key) {
					return values[i];
				}
			}
		}
		return null;
	}

	/** A value that is no String (an Integer, a Color) is given as its text. */
	public String getString(int key)
	{
		Object value = getEntry(key);
		return value == null ? null : value.toString();
	}

	/** A Color value is given as its resolved colour. */
	public Integer getInteger(int key)
	{
		Object value = getEntry(key);
		if (value instanceof Color) {
			return ((Color) value).getCachedColor();
		}
		// A missing key gives null. A value of any other type throws ClassCastException.
		return (Integer) value;
	}

	public Boolean getBoolean(int key)
	{
		// A non-Boolean value throws ClassCastException; a missing key gives null.
		return (Boolean) getEntry(key);
	}

	public Color getColor(int key)
	{
		// A value that is not a Color throws ClassCastException.
		return (Color) getEntry(key);
	}

	/** The font colour; a Color object given to the constructor wins over the plain value. */
	public int getColor()
	{
		return fontColorObj != null ? fontColorObj.getRgb() : fontColor;
	}

	/** Lets the background drop what it loaded; safe to call repeatedly. */
	public void clearCache()
	{
		// A style without a background has nothing to clear.
		if (background != null) {
			background.reset();
		}
	}
}
