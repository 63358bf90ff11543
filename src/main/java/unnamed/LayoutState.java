/*
 * A mutable cursor for flowing items into rows. setX tracks the horizontal position, growLine
 * keeps the tallest item of the row, newLine moves the vertical offset past it, and getTotalHeight
 * combines that offset with per-column floors.
 */
package unnamed;

public class LayoutState
{
	public LayoutState(int size, int remaining)
	{
		this.size = size;
		this.remaining = remaining;
		slots = new int[size];
		// Each slot starts at -1, so unused columns never raise getTotalHeight above the offset.
		for (int i = 0; i < size; i++)
		{
			slots[i] = -1;
		}
	}

	public int getX()
	{
		return current;
	}

	public void setX(int w)
	{
		current = w;
		if (current > maxValue)
		{
			maxValue = current;
		}
	}

	public int getY()
	{
		return offset;
	}

	public int[] getColumnFloors()
	{
		return slots;
	}

	public int getWidth()
	{
		return size;
	}

	public int getLineHeight()
	{
		return peak;
	}

	/**
	 * Scans slots and offset, not the maxValue field set by setX; all -1 slots with offset 0
	 * give 0.
	 */
	public int getTotalHeight()
	{
		int max = 0;
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] > max)
			{
				max = slots[i];
			}
		}
		if (offset > max)
		{
			max = offset;
		}
		return max;
	}

	public void growLine(int h)
	{
		if (h > peak)
		{
			peak = h;
		}

	}

	public void newLine()
	{
		current = 0;
		// Moves past the tallest item plus one: peak 12 at offset 0 gives offset 13.
		offset += peak + 1;
		peak = 0;
	}

	public int getFreeWidth()
	{
		return extra;
	}

	public void setAvailable(int extra)
	{
		this.extra = extra;
	}

	public int getFitWidth()
	{
		return remaining;
	}

	public void noteWidth(int amount)
	{
		remaining -= amount;
	}

	private int current;
	private int offset;
	private int slots[];
	private int size;
	private int peak;
	private int maxValue;
	private int extra;
	private int remaining;
	
	{
		// The initializer runs before the constructor body, which then overwrites remaining.
		remaining = -1;
	}
}
