package unnamed;

/**
 * Turns the key and pointer events of a RichTextEditor into editing of its content.
 */
public interface KeyHandler {
    /** Whether the handler is active, i.e. the editor has the focus. */
    public boolean isActive();

    /**
     * activate and deactivate follow the editor gaining and losing focus, and isActive reports
     * which state applies.
     */
    public void activate();

    public void deactivate();

    /** Sets whether the editor is editable (multi-line). */
    public void setEditable(boolean editable);

    /** Returns whether the key was used. */
    public boolean handleKey(int keyCode, int gameAction);

    /** Returns whether the pointer release was used. */
    public boolean handlePointer(int x, int y);

    /** Returns whether the pointer drag was used. */
    public boolean handleDrag(int x, int y);

    /** The editor is disposed; the handler lets go of it. */
    public void release();
}
