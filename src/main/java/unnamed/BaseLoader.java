package unnamed;

/**
 * <p>Base class for loaders</p>
 */
public abstract class BaseLoader implements HttpListener {

	protected NetworkFacade network;
	protected volatile boolean cancelled;

	/**
	 * Sets the volatile flag so other threads see it, then cancels the network facade only if one is set.
	 */
	public void cancel() {
		cancelled = true;
		if (network != null) {
			network.cancel();
		}
	}

}
