package unnamed;

/**
 * Playback controls for a loaded media clip.
 */
public interface MediaControl {

	/**
	 * Queries if the media is ready to be played.
	 * 
	 * @return true when the media is ready.
	 */
	public boolean isReady();

	/**
	 * Queries if the media is paused and can be started again.
	 * 
	 * @return true when the control has been paused.
	 */
	public boolean isPaused();

	/**
	 * Gets the progress of the playback.
	 * 
	 * @return the progress of the playback.
	 */
	public double getProgress();

	/**
	 * The duration of the currently loaded clip.
	 * 
	 * @return the duration of the current clip.
	 */
	public double getDuration();

	/**
	 * Starts playing of the current media.
	 */
	public void start();

	/**
	 * Stops playing of the current media.
	 */
	public void stop();

}
