package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Receives named events raised for a sprite.
 */
public interface SpriteListener extends EventListener {
    public void onSpriteEvent(Sprite sprite, String event);
}
