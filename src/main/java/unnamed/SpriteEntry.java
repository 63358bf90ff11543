package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.game.Sprite;

/**
 * Entry holding a sprite with its attributes.
 */
public class SpriteEntry {
	public Sprite sprite;

	public int frame;
	
	public int sequence;
	
	/**
	 * Internal attributes table
	 */
	public Hashtable attributes = new Hashtable();	
}
