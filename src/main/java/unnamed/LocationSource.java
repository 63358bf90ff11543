package unnamed;

/**
 * The device's location source.
 */
public interface LocationSource {

	/**
	 * Queries if location tracking has been started.
	 * 
	 * @return true when tracking runs.
	 */
	public boolean isEnabled();

	/**
	 * Queries if a position has been received while tracking runs.
	 * 
	 * @return true when a position is known.
	 */
	public boolean isAvailable();

	/**
	 * Gets the latitude of the last position.
	 * 
	 * @return the latitude in degrees.
	 */
	public double getLatitude();

	/**
	 * Gets the longitude of the last position.
	 * 
	 * @return the longitude in degrees.
	 */
	public double getLongitude();

	/**
	 * Starts location tracking.
	 */
	public void start();

	/**
	 * Reads a position where tracking runs already; it never starts tracking.
	 */
	public void requestFix();

	/**
	 * Stops location tracking.
	 */
	public void stop();

}
