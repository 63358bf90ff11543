/*
 * Callback that receives a loaded Sprite together with an event string.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public interface SpriteListener extends EventListener {
    public void spriteLoaded(Sprite sprite, String event);
}
