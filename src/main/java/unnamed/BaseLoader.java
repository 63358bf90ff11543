package unnamed;

/**
 * <p>Base class for loaders</p>
 */
public abstract class BaseLoader implements Listener2 {

	protected NetworkFacade worker;
	protected volatile boolean cancelled;

	/**
	 * Sets the volatile flag so other threads see it, then cancels the worker only if one is set.
	 */
	public void cancel() {
		cancelled = true;
		if (worker != null) {
			worker.cancel();
		}
	}

}
