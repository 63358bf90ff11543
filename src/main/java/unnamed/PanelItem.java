package unnamed;

/**
 * Element without focus, selection or measured height.
 */
public class PanelItem extends Element {

	/** Owner item */
	private final CleanItem owner;

	/**
	 * Create panel item
	 */
	public PanelItem(CleanItem owner, ElementData spec) {
		// Focus, selection and height are all disabled, so it only carries spec data.
		super(spec);
		this.owner = owner;
	}

	public boolean isFocusable() {
		return false;
	}

	protected int getDimension(int widthHint) {
		return 0;
	}

	public int getKind() {
		return 1;
	}

	public boolean isSelectable()
	{
		return false;
	}

}
