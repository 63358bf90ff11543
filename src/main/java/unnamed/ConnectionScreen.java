package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Overlay component displayed during reconnect process.
 */
class ConnectionScreen implements Overlay {
  private Image background;                               // background image

  private Font2 font;                               // font for text output

  private WrappedText statusLabel;                    // status text

  private WrappedText exitButton;                     // text to close application

  private int width;                                        // overlay width

  private int height;                                       // overlay height

  private String spinnerPath;                             // path of the spinner sprite

  private int spinnerSize;                                // sprite size

  private int bottomMargin;

  /**
   * Visibility follows this owner's connect-scheduled flag, and its lock guards the reset in
   * exitApplication.
   */
  private final NetworkInfo owner;

  public ConnectionScreen(NetworkInfo owner) {
    this.owner = owner;

    // Placeholder until setSize measures the exit button.
    this.bottomMargin = 30;
    this.statusLabel = null;
    this.exitButton = null;
    this.width = 0;
    this.height = 0;
    this.spinnerPath = "/spinner.png";
    this.spinnerSize = 12;

    try {
      // A missing background is ignored; paint then shows only the white fill.
      this.background = Image.createImage("/back.img");
    } catch (IOException ex1) {
    }

    // Without a font, setSize builds no labels, so only the background and spinner can be drawn.
    try {
      this.font = Font2.load("/medium.bmf");
    } catch (Exception ex) {
      Logger.log("error", "com.jallador.m2active.SocketConnectionManager", 797, "IOE while instantiating connection screen");

      // show error
      M2Active.getInstance().showFatalError("Fatale fout tijdens initialiseren multiplexer", true);
    }
  }

  /**
   * Shown only while a connect is scheduled on the owner.
   */
  public boolean isVisible() {
    if (!NetworkInfo.isConnectScheduled(owner)) {
      return false;
    }

    return true;
  }

  /**
   * Any FIRE key exits the application. Other keys are left to the next handler.
   */
  public boolean keyPressed(Canvas c, int key) {
    int action = c.getGameAction(key);

    // process key action events for button
    if (action == Canvas.FIRE) {
      exitApplication();

      return true;
    }

    return false;
  }

  public boolean keyRepeated(Canvas c, int key) {
    return false;
  }

  public boolean keyReleased(Canvas c, int key) {
    return false;
  }

  /**
   * Flags are reset under the owner's lock before exiting, so isVisible turns false.
   */
  private void exitApplication() {
    synchronized (owner.lock) {
      // reset state
      NetworkInfo.setConnectScheduled(owner, false);
      NetworkInfo.setConnected(owner, true);
    }

    exitButton = null;

    // close application
    M2Active.getInstance().handleAction("EXIT");

    // Failures while cancelling are swallowed so the exit request already made is not disturbed.
    try {
      // cancel all socket communication
      NetworkFacade.cancelAll();
    } catch (Throwable ex) {
    }
  }

  /**
   * Draws the overlay.
   *
   * @param g graphics object
   */
  public void paint(Graphics g) {
    // fill background
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, width, height);

    if (background != null) {
      g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    int spinnerHeight = 0;

    // draw spinner
    if (NetworkInfo.isConnectScheduled(owner)) {
      // acquire sprite from cache
      int height;
      // These locals shadow the overlay fields: they take entry.frameWidth and entry.frameHeight, while
      // this.width/this.height give the overlay size. For example, a 240x320 overlay and a 12x12
      // sprite put the spinner at (114, 154).
      int width;
      Sprite spinner;

      SpriteEntry entry = SpriteCache.getInstance().acquire(spinnerPath, spinnerSize, this);

      width = entry.frameWidth;
      height = entry.frameHeight;
      spinner = entry.sprite;
      spinnerHeight = height;

      // The cache may hand back no sprite. spinnerHeight is still set, so the status text keeps
      // its place.
      if (spinner != null) {
        // update position
        spinner.setPosition((this.width - width) / 2, ((this.height - height) / 2));

        // draw it
        spinner.paint(g);
      }
    }

    // draw status text above the spinner
    if (statusLabel != null) {
      int left = width / 2;
      // Back to the overlay fields here. The label's top sits 10 px plus its own height above the
      // spinner. With height 320 and spinner 12: 154 - 10 - labelHeight.
      int top = (height - spinnerHeight) / 2;

      top = top - 10 - statusLabel.getTotalHeight();

      statusLabel.draw(left, top, g);
    }

    if (exitButton != null) {
      int left = width / 2;

      int top = 2;

      // The exit button's bottom sits 2 px above the overlay's bottom edge.
      top = height - top - exitButton.getTotalHeight();

      exitButton.draw(left, top, g);
    }
  }

  /**
   * Texts are rebuilt on every resize because their wrapping depends on width. Both wrap at width
   * - 10.
   */
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;

    if (this.font != null) {
      String status = "";

      // recreate status text
      if (NetworkInfo.isActive(owner)) {
        status = "De verbinding met de Hyves server is verbroken, bezig met herstellen verbinding ...";
      } else {
        status = "Kon geen verbinding maken met de server, controleer of de internet instellingen kloppen en of je goede netwerk dekking hebt. Bezig met opzetten verbinding ...  ";
      }

      this.statusLabel = this.font.wrap(status);

      // relayout text
      statusLabel.layout(width - 10, width - 10, 2, 1);

      // recreate exit button
      this.exitButton = this.font.wrap("Applicatie sluiten");

      // relayout button
      exitButton.layout(width - 10, width - 10, 2, 1);

      // bottomMargin becomes the measured exit button height.
      bottomMargin = exitButton.getTotalHeight();
    }
  }

  /**
   * Shows the component.
   */
  public void show() {
    // notify canvas
    M2Active.getInstance().onHide();

    // register listener
    Overlays.getInstance().add(this);

    // make this modal
    Overlays.getInstance().setModal(this);

    // request re-rendering
    Overlays.getInstance().showCurrent();
  }

  /**
   * Hides the overlay.
   */
  public void hide() {
    // The modal flag is cleared before the overlay is removed.
    Overlays.getInstance().clearModal(this);

    // unregister listener
    Overlays.getInstance().remove(this);

    // notify canvas
    M2Active.getInstance().onShow();

    // update screen
    Overlays.getInstance().showCurrent();
  }
}
