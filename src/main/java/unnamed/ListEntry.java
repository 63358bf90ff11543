package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One entry of an implicit list: its text line, the action run when it is chosen, and the image
 * or sprite shown while it is not selected and while it is selected. The images are loaded when
 * the entry is attached to its screen and dropped again by release.
 */
public class ListEntry
{
	public TextStyle label;
	/** An ExtendedCommand, or a url String. */
	public Object action;
	/** The style of the entry, or null. */
	public Style2 icon;
	/** Whether the entry shows an image or sprite. */
	public boolean hasIcon;
	public Color background;
	/** Background colour while the entry is selected. */
	public Color border;

	public Image image;
	public Sprite sprite;
	public int spriteFrame;
	public Image focusImage;
	public Sprite focusSprite;
	public int focusFrame;

	private String imagePath;
	private boolean imageIsSprite;
	private int imageFrames;
	private String focusImagePath;
	private boolean focusImageIsSprite;
	private int focusImageFrames;

	public ListEntry(TextStyle line, Object command, boolean interesting,
			String notSelImg, boolean notSelSprite, int notSelInterval, int notSelFrames,
			String selImg, boolean selSprite, int selInterval, int selFrames,
			Color notSelBg, Color selBg)
	{
		this(line, command, interesting, notSelImg, notSelSprite, notSelInterval, notSelFrames,
				selImg, selSprite, selInterval, selFrames, notSelBg, selBg, null);
	}

	public ListEntry(TextStyle line, Object command, boolean interesting,
			String notSelImg, boolean notSelSprite, int notSelInterval, int notSelFrames,
			String selImg, boolean selSprite, int selInterval, int selFrames,
			Color notSelBg, Color selBg, Style2 style)
	{
		this.label = line;
		this.action = command;
		this.imagePath = notSelImg;
		this.imageIsSprite = notSelSprite;
		this.imageFrames = notSelFrames;
		// spriteFrame and focusFrame start at the interval arguments, not the frame counts.
		this.spriteFrame = notSelInterval;
		this.focusImagePath = selImg;
		this.focusImageIsSprite = selSprite;
		this.focusImageFrames = selFrames;
		this.focusFrame = selInterval;
		this.background = notSelBg;
		this.border = selBg;
		this.icon = style;
		// Depends only on the paths, so it stays true even when loading fails later.
		this.hasIcon = notSelImg != null || selImg != null;
	}

	/** Loads the images and sprites of the entry for the screen that shows it. */
	public void attach(ItemScreen screen)
	{
		// Each state loads either a sprite or an image, never both; a null path loads nothing.
		if (imagePath != null) {
			if (imageIsSprite) {
				sprite = loadSprite(imagePath, imageFrames);
			} else {
				image = loadImage(imagePath);
			}
		}
		if (focusImagePath != null) {
			if (focusImageIsSprite) {
				focusSprite = loadSprite(focusImagePath, focusImageFrames);
			} else {
				focusImage = loadImage(focusImagePath);
			}
		}
	}

	private Sprite loadSprite(String path, int frames)
	{
		// A frame count of zero or less is requested as one frame. This entry is the owner that
		// release gives back.
		SpriteEntry entry = SpriteCache.getInstance().acquire(path, frames > 0 ? frames : 1, this);
		// When the cache gives nothing, the field stays null.
		return entry == null ? null : entry.sprite;
	}

	private Image loadImage(String path)
	{
		try {
			// A failed load is logged and leaves the image null, so attach still loads the other
			// state.
			return StyleRegistry.loadImage(path, this, true);
		} catch (IOException e) {
			Logger.log("error", "com.jallador.m2active.ListEntry", 0, "unable to load image [" + path + "]", e);
			return null;
		}
	}

	/** Drops the images and gives the sprites back to the cache. */
	public void release()
	{
		// Only sprites that were acquired are given back, under the same path they were acquired
		// with.
		if (sprite != null) {
			SpriteCache.getInstance().release(imagePath, this);
		}
		if (focusSprite != null) {
			SpriteCache.getInstance().release(focusImagePath, this);
		}
		// The fields are cleared only after the release calls, which test them to know what to
		// give back.
		image = null;
		sprite = null;
		focusImage = null;
		focusSprite = null;
	}
}
