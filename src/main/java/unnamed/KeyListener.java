package unnamed;

/**
 * Callback for key input.
 */
public interface KeyListener
{
    /**
     * Handle a character key.
     *
     * @param ch
     * @param code
     */
    public void keyTyped(char ch, int code);

    /**
     * Handle a special key action.
     *
     * @param action
     */
    public void keyAction(int action);

    /**
     * Request a handler for a specific key code.
     *
     * @param keyCode
     */
    public KeyListener forKey(int keyCode);
}
