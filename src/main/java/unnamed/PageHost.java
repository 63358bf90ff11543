package unnamed;

/**
 * Callbacks a page uses to act on the screen that hosts it.
 */
public interface PageHost {
    void navigateTo(String p0);

    void showAlert(String p0);

    ByteBuffer getCurrentPage();

    void setTitle(String p0);

    void setStatus(String p0);

    void refresh();
}
