package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen for displaying an image with an optional animated sprite.
 *
 */
public class PhotoCanvas extends BaseScreen {
  /**
   * Receives every pressed key after the screen's own handling; null once clearImage runs.
   */
  private Scene keyHandler;

  private int backgroundColor;

  boolean ready = false;

  /**
   * Volatile because setImage may run off the paint thread. paint draws the sprite only once this
   * is true, and the loading text until then.
   */
  private volatile boolean imageReady;

  private Sprite sprite;

  /**
   * Set from style keys 313 and 298; a negative value counts back from the right or bottom edge.
   */
  private int spriteX;

  private int spriteY;

  private String loadingText = "Laden...";

  private String message = null;
  /**
   * Only paint checks this; update still advances the sprite's frames while it is hidden.
   */
  private boolean spriteVisible = true;

  /**
   * keyPressed passes every key to keyHandler, so it must be non-null until clearImage.
   */
  public PhotoCanvas(Scene keyHandler, int backgroundColor, Style2 style) {
    super("", style, true);
    this.keyHandler = keyHandler;
    this.backgroundColor = backgroundColor;
    this.imageReady = false;
  }

  /**
   * A null image clears readiness before the background is changed. A non-null one sets readiness
   * only after the background holds it, then repaints.
   */
  public void setImage(Image image) {
    if (image == null) {
      imageReady = false;
    }

    // Only an ImageBackground holds the image; with any other background only the readiness flag
    // changes.
    if (CommandUtil.getScreenStyle(this).background instanceof ImageBackground) {
      ((ImageBackground) CommandUtil.getScreenStyle(this).background).setImage(image);
    }

    if (image != null) {
      imageReady = true;
      SceneCanvas.refresh(this);
    }
  }

  /**
   * s must not be null. Negative offsets count from the right/bottom: width 240 and spriteX -20
   * give x = 220.
   */
  public void setSprite(Sprite s) {
    sprite = s;
    int x = spriteX;
    int y = spriteY;

    // negative positions are relative to the right/bottom edge
    if (spriteX < 0) {
      x = screenWidth + x;
    }

    if (spriteY < 0) {
      y = screenHeight + y;
    }
    sprite.setPosition(x, y);
  }

  /**
   * Draws this item's contents
   *
   * @param g the Graphics context on which this item should be drawn
   */
  public void paint(Graphics g) {
    super.paint(g);
    if (imageReady) {
      if (spriteVisible && sprite != null) {
        sprite.paint(g);
      }
    } else {
      // Without the image (a failed load) the loading text shows in the middle, with the commands.
      g.setColor(0x00000000);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      // The baseline sits at half height, so the text is drawn just above the centre.
      g.drawString(loadingText, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }

    // The message is drawn even before the image is ready, centred 12 px below the top.
    if (message != null) {
      g.setColor(0x00000000);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      g.drawString(message, getWidth() / 2, 12, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * The text shows only while no image is ready; the refresh redraws it at once.
   */
  public void setLoadingText(String text) {
    loadingText = text;
    SceneCanvas.refresh(this);
  }

  public void keyPressed(int keyCode) {
    // A soft key's command (Back) may have the task thread dispose the scene, and clear
    // keyHandler, before super returns.
    Scene handler = keyHandler;
    super.keyPressed(keyCode);
    handler.handleKey(keyCode, getGameAction(keyCode));
  }

  public void keyRepeated(int keyCode) {
    super.keyRepeated(keyCode);
  }

  public void keyReleased(int keyCode) {
    super.keyReleased(keyCode);
  }

  /**
   * Notifies the screen that it is now shown on the display.
   */
  public void showNotify() {
    super.showNotify();
  }

  /**
   * Notifies the screen that it is now hidden on the display.
   */
  public void hideNotify() {
    super.hideNotify();
  }

  /**
   * Drops the key handler and marks the image as not ready.
   */
  public void clearImage() {
    // Cleared first, so sizeChanged no longer forwards the new size to the scene.
    keyHandler = null;
    setImage(null);
  }

  /**
   * Notifies this screen that is has been resized.
   *
   * @param newWidth the new width in pixels
   * @param newHeight the new width in pixels
   */
  public void sizeChanged(int newWidth, int newHeight) {
    super.sizeChanged(newWidth, newHeight);

    // A PhotoScene handler receives the new size through sizeChanged.
    if (keyHandler instanceof PhotoScene) {
      ((PhotoScene) keyHandler).sizeChanged(newWidth, newHeight);
    }

    // Repositions with the same negative-offset rule that setSprite uses.
    if (sprite != null) {
      int x = spriteX;
      int y = spriteY;

      if (spriteX < 0) {
        x = screenWidth + x;
      }

      if (spriteY < 0) {
        y = screenHeight + y;
      }

      sprite.setPosition(x, y);
    }
  }

  protected String getStyleName() {
    return "PhotoCanvasStyle";
  }

  public void applyStyle(Style2 style) {
    super.applyStyle(style);

    Integer temp;
    // Only offsets the style defines are replaced; absent values keep the previous ones.
    temp = style.getInteger(298);

    if (temp != null) {
      spriteY = temp.intValue();
    }

    temp = style.getInteger(313);

    if (temp != null) {
      spriteX = temp.intValue();
    }

    // Re-applies the negative-offset rule so the sprite follows the new style immediately.
    if (sprite != null) {
      int x = spriteX;
      int y = spriteY;

      if (spriteX < 0) {
        x = screenWidth + x;
      }

      if (spriteY < 0) {
        y = screenHeight + y;
      }

      sprite.setPosition(x, y);
    }
  }

  /**
   * Takes effect on the next paint; no refresh is requested here.
   */
  public void hideSprite() {
    spriteVisible = false;
  }

  public void showSprite() {
    spriteVisible = true;
  }

  /**
   * A null message stops it being drawn; the refresh shows the change at once.
   */
  public void setMessage(String msg) {
    this.message = msg;
    SceneCanvas.refresh(this);
  }

  /**
   * Updates the animation of this screen.
   *
   * @return true when this component's content was actually change and when it needs to be redrawn.
   */
  public boolean update() {
    // Returns true on every tick while a sprite is set, so the screen keeps repainting.
    if (sprite != null) {
      sprite.nextFrame();
      return true;
    }
    return false;
  }
}
