package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Debug hooks that do nothing: logging and drawing are empty, and isDebugEnabled returns false for
 * any name.
 */
public class Debug {
    public static void logDebug(final String s) {
    }

    public static void drawDebugText(final String s, final Graphics graphics, final int width, final int height) {
    }

    public static boolean isDebugEnabled(final String s) {
        return false;
    }
}
