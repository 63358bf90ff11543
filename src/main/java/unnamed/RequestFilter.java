package unnamed;

/**
 * Filter consulted for key events while a request is outstanding.
 */
public interface RequestFilter {

	public boolean accept(KeyEvent event);
	
	public boolean isDone();
	
}
