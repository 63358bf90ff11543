package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.game.Sprite;

/**
 * Entry holding a sprite with its attributes.
 */
public class SpriteEntry {
	public Sprite sprite;

	public int frameWidth;
	
	public int frameHeight;
	
	/**
	 * The callers holding this entry
	 */
	public Hashtable holders = new Hashtable();	
}
