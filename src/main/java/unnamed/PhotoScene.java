/*
 * Scene that shows one image on a PhotoCanvas, optionally with an animated sprite. parseTag fills
 * fields from XML, then onEvent validates them, builds the canvas and asks ImageLoader for the
 * image. An image returned at once is shown and the sprite load starts; otherwise imageLoaded
 * receives it later, matched by URL. The scene reports ready to sceneDef when the sprite is built,
 * when no sprite is set, or after a failure, which statusChanged shows as text.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PhotoScene extends Scene implements EventListener {

	private String imageUrl;
	private String spriteUrl;
	private PhotoCanvas photoView;
	private ImageLoader imageLoader;
	private Image image;
	private Sprite sprite;
	private String style;
	private String title;
	private String message = null;
	private int frameCount = 1;
	private boolean spriteReady = false;
	protected int backgroundColor = 0x000000;

	public PhotoScene(AppContext appContext, String url, M2Active client) {
		super(appContext, url, client);
	}

	public void parseTag(XmlParser xmlParser) {
		String tagName = xmlParser.getName();
		if (tagName.equals("bgcolor")) {
			xmlParser.next();
			String backgroundString = xmlParser.getText();
			if (null != backgroundString) {
				// The text is parsed as hexadecimal, so FF0000 gives 16711680, and a malformed
				// value throws NumberFormatException.
				backgroundColor = Integer.parseInt(backgroundString, 16);
			}
		} else if (tagName.equals("img")) {
			xmlParser.next();
			imageUrl = xmlParser.getText();
		} else if (tagName.equals("style")) {
			xmlParser.next();
			style = xmlParser.getText();
		} else if (tagName.equals("title")) {
			xmlParser.next();
			title = xmlParser.getText();
		} else if (tagName.equals("message")) {
			xmlParser.next();
			message = xmlParser.getText();
		} else if(tagName.equals("animation")) {
			parseAnimation(xmlParser);
		} else if(tagName.equals("storeinurlhistory")) {
			xmlParser.next();
			// Only the exact text false turns history off; any other text leaves the inherited
			// setting.
			if(xmlParser.getText().equals("false")) {
				storeInHistory = false;			
			}			
		} else {
			super.parseTag(xmlParser);
		}
	}
	
	private void parseAnimation(XmlParser xmlParser) {
		int eventType = xmlParser.next();
		// read until the closing animation tag
		while(!(eventType == XmlParser.END_TAG && xmlParser.getName().equals("animation"))) {
			if(eventType == XmlParser.START_TAG) {
				if(xmlParser.getName().equals("sprite")) {
					xmlParser.next();
					spriteUrl = xmlParser.getText();
				} else if (xmlParser.getName().equals("frames")) {
					xmlParser.next();
					String s = xmlParser.getText();
					if(s != null) {
						try {
							frameCount = Integer.parseInt(s);
						} catch(NumberFormatException e) {
						}					
					}
				} else {
					super.parseTag(xmlParser);
				}
			}
			eventType = xmlParser.next();
		}
	}
	
	public void onEvent(BannerView activeComponent) {

		// An image URL is required, and a positive timeout also needs a next URL to go to.
		if ((null == imageUrl) || (timeoutMs > 0 && null == timedNextUrl)) {
			throw new ParseException("Invalid photoscene");
		}
		// Without an explicit style, a scene with no commands gets the transparent canvas style
		// and one with commands the coloured style.
		if(style == null) {
			if(commands.size() == 0) {
				photoView = new PhotoCanvas(this, backgroundColor,
						StyleRegistry.photoCanvasTransparentStyle);
			} else {
				photoView = new PhotoCanvas(this, backgroundColor,
						StyleRegistry.photoCanvasColoredStyle);	
			}
		} else {
			photoView = new PhotoCanvas(this, backgroundColor,
					StyleRegistry.getStyle(style));
		}

		screen = photoView;
		imageLoader = new ImageLoader();
		try {
			// A null result leaves the image to arrive through imageLoaded, which matches it by
			// URL and then starts the sprite load with refresh set.
			Image anImage = imageLoader.loadImage(imageUrl, this);
			if (anImage != null) {
				image = anImage;
				photoView.setImage(anImage);
				loadSprite(false);
			}
		} catch (AppException e) {
			Logger.log("error", "com.jallador.m2active.PhotoScene", 190, "Failed to load image, transfer active");
			throw new ParseException("Image failed");
		} catch (IOException e) {
			throw new ParseException("Image failed");
		}
		if(title != null) {
			photoView.setTitle(title);
		}
		if(message != null) {
			photoView.setMessage(message);
		}
		initialized = false;
		handled = false;
		super.onEvent(activeComponent);
	}

	public void showScreen() {
		photoView.setImage(image);
		if(sprite != null) {
			photoView.setSprite(sprite);
		}
		super.showScreen();
	}
	
	/**
	 * loaded is set once the sprite is built or none is configured. sceneReady is called only when
	 * refresh is true; a sprite that fails to load goes to statusChanged, as a failed request does.
	 */
	private void loadSprite(boolean refresh) {
		if(spriteUrl != null) {
			Image spriteImage = null; 
			try {
				spriteImage = imageLoader.loadImage(spriteUrl, this);
			} catch (AppException e) {			
				statusChanged(0, spriteUrl);
			} catch (IOException e) {			
				statusChanged(0, spriteUrl);
			}
			if(spriteImage != null) {
				// The sheet is split into frameCount frames of full width stacked vertically, so a
				// 40x120 image with 3 frames gives 40x40 frames.
				sprite = new Sprite(spriteImage, spriteImage.getWidth(), spriteImage.getHeight() / frameCount);
				spriteReady = true;
				loaded = true;
				if(refresh) {
					sceneDef.sceneReady(this, sceneName);
				}
			}
		} else {
			loaded = true;
			if(refresh) {
				sceneDef.sceneReady(this, sceneName);
			}
		}
	}

	/**
	 * Matches by URL. The main image triggers sprite loading; the scene is ready once both are in.
	 */
	public void imageLoaded(Image loadedImage, String urlString) {
		if (urlString.equals(imageUrl)) {
			image = loadedImage;
			photoView.setImage(loadedImage);
			loadSprite(true);
		} else if(urlString.equals(spriteUrl)) {
			sprite = new Sprite(loadedImage, loadedImage.getWidth(), loadedImage.getHeight() / frameCount);
			spriteReady = true;
			loaded = true;
			sceneDef.sceneReady(this, sceneName);
		}
	}

	/**
	 * Any failure still marks the scene loaded and reports it ready, so it is shown with an error
	 * text rather than left waiting.
	 */
	public void statusChanged(int i, String urlString) {
		photoView.setLoadingText("Kan plaatje niet laden");
		loaded = true;
		sceneDef.sceneReady(this, sceneName);
	}

	/**
	 * Besides the base stop, cancels image transfers that are still running.
	 */
	public void requestStop() {
		super.requestStop();
		if (imageLoader != null) {
			imageLoader.cancel();
		}
	}

	/**
	 * Clears the canvas image and drops references before the base class disposes of the rest.
	 */
	public void dispose() {
		if (photoView != null) {
			photoView.clearImage();
		}
		photoView = null;
		client = null;
		imageLoader = null;
		image = null;
		super.dispose();
	}

	public void releaseResources() {
	}

	/**
	 * Handles a change of the screen's size.
	 * 
	 * @param width
	 *            the new width
	 * @param height
	 *            the new height
	 */
	public void sizeChanged(int width, int height) {
		refresh();
	}

	private void refresh() {
	}
}
