package unnamed;

/**
 * Callbacks of a service connection opened through NetworkInfo.register: its events and the
 * buffers its incoming data is read into.
 */
public interface ServiceListener {
    void navigateTo(String p0);

    void showAlert(String p0);

    ByteBuffer getCurrentPage();

    void setTitle(String p0);

    void setStatus(String p0);

    void refresh();
}
