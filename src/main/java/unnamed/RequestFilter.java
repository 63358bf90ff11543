/*
 * Declares a filter that decides on each TextFilter event and reports when it is finished.
 */
package unnamed;

public interface RequestFilter {

	public boolean accept(TextFilter event);
	
	public boolean isDone();
	
}
