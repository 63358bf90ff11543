package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key handler of a RichTextEditor for a phone keypad. The number keys type by multi-tap: pressing
 * the same key again within a second replaces the character just typed by the next one of that
 * key. Other character keys type themselves, LEFT and RIGHT move the cursor, the clear key deletes
 * the character before the cursor and, in an editable (multi-line) editor, FIRE starts a new line.
 */
public class DefaultKeyHandler implements KeyHandler {

    /** Characters of the keys 0 to 9. */
    private static final String[] KEY_CHARS = {
        " 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    /** Time within which a second press of a key picks its next character. */
    private static final long MULTITAP_TIMEOUT = 1000;

    private RichTextEditor editor;

    /**
     * Set by activate; cleared by deactivate and release.
     */
    private boolean active = false;

    private boolean editable = false;

    /** The key of the character still being typed by multi-tap, or 0. */
    private int pendingKey = 0;

    /**
     * Position of the pending character within the characters of pendingKey.
     */
    private int tapIndex = 0;

    private long lastKeyTime = 0;

    public DefaultKeyHandler(RichTextEditor editor) {
        this.editor = editor;
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        // Ends the pending character while the editor is still held.
        commit();
        active = false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (editor == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the difference indexes KEY_CHARS.
            String chars = KEY_CHARS[keyCode - Canvas.KEY_NUM0];
            // The same key within the timeout steps on. Pressing "abc2" three times gives 'c', and
            // the fifth press wraps back to 'a'.
            if (keyCode == pendingKey && now - lastKeyTime < MULTITAP_TIMEOUT) {
                tapIndex = (tapIndex + 1) % chars.length();
            } else {
                commit();
                // Another key, or a press after the timeout, leaves the old character as typed and
                // starts again at the first character.
                tapIndex = 0;
            }
            // While a character is pending, replaceChar replaces it.
            editor.replaceChar(chars.charAt(tapIndex));
            pendingKey = keyCode;
            // The timeout runs from the latest press, so each press of the same key extends it.
            lastKeyTime = now;
            return true;
        }
        // Any key other than a number key ends the multi-tap first.
        commit();
        if (keyCode == -8 || keyCode == 8) {
            // clear key or backspace
            editor.deleteAt(2);
            return true;
        }
        if (gameAction == Canvas.LEFT) {
            editor.moveCursor(-1);
            return true;
        }
        if (gameAction == Canvas.RIGHT) {
            editor.moveCursor(1);
            return true;
        }
        if (gameAction == Canvas.FIRE && editable) {
            editor.editorList.insertBreak();
            return true;
        }
        // Character codes from 32 up are typed as they are; game keys with negative codes fall
        // through to false.
        if (keyCode >= 32) {
            editor.insertChar((char) keyCode);
            return true;
        }
        return false;
    }

    public boolean handlePointer(int x, int y) {
        return false;
    }

    public boolean handleDrag(int x, int y) {
        return false;
    }

    public void release() {
        // Without an editor, handleKey returns false for every key.
        editor = null;
        pendingKey = 0;
        active = false;
    }

    /** Ends the multi-tap of the pending character, which then stays as typed. */
    private void commit() {
        if (pendingKey != 0) {
            pendingKey = 0;
            editor.setEditable(false); // clears the editor's pending (shifted) state
        }
    }
}
