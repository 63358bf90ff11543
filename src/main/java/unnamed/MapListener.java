package unnamed;

/**
 * Receives map points through onPoi and status text through onMessage.
 */
public interface MapListener
{
	void onPoi(Poi item);
	void onMessage(String msg);
}
