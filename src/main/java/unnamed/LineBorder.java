package unnamed;

/**
 * A plain outline of one colour, width pixels thick on every side; width 0 draws nothing.
 */
public class LineBorder extends BorderPainter2
{
	/**
	 * Passes the one width to all four sides of the border.
	 */
	public LineBorder(int color, int width)
	{
		super(color, width, width, width, width);
	}
}
