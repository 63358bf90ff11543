/*
 * Callback that receives a new distance value whenever it changes.
 */
package unnamed;

public interface Scalable
{
	public void onChanged( int newDistance );
}
