package unnamed;

/**
 * Receives map item events through onEvent and status text through onStatus.
 */
public interface MapListener
{
	void onEvent(MapItem item);
	void onStatus(String msg);
}
