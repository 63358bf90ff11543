package unnamed;

/**
 * Callbacks of a service connection opened through NetworkInfo.register: its events and the
 * buffers its incoming data is read into.
 */
public interface ServiceListener {
    /**
     * Every callback except onConnectionLost names the service it concerns.
     */
    void onOpened(String service);

    void onClosed(String service);

    ByteBuffer getReceiveBuffer();

    void onBufferFilled(String service);

    void onRefused(String service);

    void onConnectionLost();
}
