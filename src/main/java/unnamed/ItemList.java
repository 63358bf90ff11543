package unnamed;

/**
 * A growing list of objects kept in one array; unlike Vector it is not synchronized.
 */
public class ItemList
{
	private Object[] elements;
	private int count;
	private int growBy;

	public ItemList()
	{
		this(10, 75);
	}

	public ItemList(int initialCapacity)
	{
		this(initialCapacity, 75);
	}

	/**
	 * @param growthPercent how much the array grows when full, in percent of its size
	 */
	public ItemList(int initialCapacity, int growthPercent)
	{
		// A capacity of 0 or less still gets one slot, so growth always has a length to start
		// from.
		elements = new Object[initialCapacity > 0 ? initialCapacity : 1];
		growBy = growthPercent;
	}

	public int size()
	{
		return count;
	}

	public Object get(int index)
	{
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("index " + index + " of " + count);
		}
		return elements[index];
	}

	public int indexOf(Object element)
	{
		for (int i = 0; i < count; i++) {
			// Identity is checked first, then equals, so null finds a null entry.
			if (elements[i] == element || (element != null && element.equals(elements[i]))) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object element)
	{
		return indexOf(element) != -1;
	}

	public void add(Object element)
	{
		insert(count, element);
	}

	public void insert(int index, Object element)
	{
		// An index equal to count appends.
		if (index < 0 || index > count) {
			throw new IndexOutOfBoundsException("index " + index + " of " + count);
		}
		if (count == elements.length) {
			// Grows by one plus growBy percent. For example, 10 slots at 75 become 10 + 1 + 7 =
			// 18, and the extra one keeps growth going at 0 percent.
			Object[] grown = new Object[elements.length + 1 + elements.length * growBy / 100];
			System.arraycopy(elements, 0, grown, 0, count);
			elements = grown;
		}
		System.arraycopy(elements, index, elements, index + 1, count - index);
		elements[index] = element;
		count++;
	}

	public Object set(int index, Object element)
	{
		Object old = get(index);
		elements[index] = element;
		return old;
	}

	/** Removes the element at index and returns it. */
	public Object removeAt(int index)
	{
		Object old = get(index);
		count--;
		System.arraycopy(elements, index + 1, elements, index, count - index);
		// Clears the freed slot so the array no longer holds the removed object.
		elements[count] = null;
		return old;
	}

	/** Removes the first occurrence; false when the element is not in the list. */
	public boolean remove(Object element)
	{
		int index = indexOf(element);
		if (index == -1) {
			return false;
		}
		removeAt(index);
		return true;
	}

	public void clear()
	{
		for (int i = 0; i < count; i++) {
			elements[i] = null;
		}
		count = 0;
	}

	public Object[] toArray()
	{
		return toArray(new Object[count]);
	}

	/** Copies as many elements as fit into the given array and returns it. */
	public Object[] toArray(Object[] target)
	{
		// A shorter target gets only the first elements; this is not an error.
		int n = Math.min(count, target.length);
		System.arraycopy(elements, 0, target, 0, n);
		return target;
	}
}
