/*
 * Shows a message with a dismiss command and can dismiss itself after a timeout. showNotify
 * records when it appeared and which displayable was current. update ticks its items, then
 * compares the elapsed time with the timeout and fires the dismiss command through the listener or
 * its own commandAction, which shows the recorded displayable. commandCount keeps the dismiss
 * command present only while no other command is.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A Alert screen can be used to inform the user about errors or to warn her about specific tasks.
 *
 */
public class Alert extends BaseScreen implements CommandListener {
  public static final Command dismissCommand;
  static {
    dismissCommand = StyleRegistry.okCommand;
  }

  // -2 means no timeout
  private int timeout = -2;

  private long shownAt;

  private AlertType alertType;

  private TextItem messageItem;

  private GaugeItem extraItem;

  protected Displayable nextDisplayable;

  protected CommandListener commandListener;

  /**
   * Starts at 1 from the constructor's dismiss command. Adding one command makes it 2 and removes
   * dismiss; removing that command brings it back to 1 and restores dismiss.
   */
  private int commandCount;

  public Alert(String title, String message, Image image, AlertType type, Style2 style) {
    super(title, style, true);
    if ((message != null) || (image != null)) {
      initContent(message, image, null);
    }

    addCommand(dismissCommand);
    super.setCommandListener(this);
  }

  public void addCommand(Command cmd) {
    super.removeCommand(dismissCommand);
    super.addCommand(cmd);

    commandCount++;

    // A second command clears any timeout, so update no longer dismisses on its own.
    if (commandCount > 1) {
      timeout = -2;
    }
  }

  public void removeCommand(Command cmd) {
    super.removeCommand(cmd);

    commandCount--;

    // The dismiss command comes back once the own commands are gone, the count back at 1.
    if (commandCount == 1) {
      super.addCommand(dismissCommand);
    }
  }

  public void setCommandListener(CommandListener l) {
    // With null the alert listens to itself again, and commandListener stays null so a timeout
    // falls back to commandAction.
    if (l == null) {
      super.setCommandListener(this);
      commandListener = null;
    } else {
      super.setCommandListener(l);
      commandListener = l;
    }
  }

  private void initContent(String message, Image image, Style2 style) {
    if (style == null) {
      messageItem = new TextItem(message, image, StyleRegistry.alertContentStyle);
    } else {
      messageItem = new TextItem(message, image, style);
    }

    messageItem.offsetX = 0;
    items.addItem(messageItem);
  }

  public void setTimeout(int delay) {
    timeout = delay;
  }

  public AlertType getAlertType() {
    return this.alertType;
  }

  public void setAlertType(AlertType type) {
    this.alertType = type;
  }

  protected String getStyleName() {
    return "alert";
  }

  public boolean update() {
    boolean repaintNeeded = super.update();

    if (messageItem != null) {
      repaintNeeded |= messageItem.tick();
    }

    if (extraItem != null) {
      repaintNeeded |= extraItem.tick();
    }

    // Example: timeout 3000 and shownAt 10000 fire at the first update after 13000. It then
    // returns false, with no repaint request.
    if ((timeout != -2) && ((System.currentTimeMillis() - shownAt) > timeout)) {
      // timed out:
      if (commandListener != null) {
        commandListener.commandAction(dismissCommand, this);
      } else {
        commandAction(dismissCommand, this);
      }

      return false;
    }

    return repaintNeeded;
  }

  public void commandAction(Command cmd, Displayable display) {
    // Any command returns to nextDisplayable; if none was recorded, it is only logged.
    if (nextDisplayable == null) {
      Logger.log("error", "de.enough.polish.ui.Alert", 815, "unable" + "t to handle command " + cmd.getLabel(), ": nextDisplayable == null.");
      return;
    }

    Displayable next = nextDisplayable;
    // Cleared before showing, so a repeated command finds null and is logged rather than shown
    // twice.
    nextDisplayable = null;
    SceneCanvas.show(StyleRegistry.display, next);
  }

  public void showNotify() {
    shownAt = System.currentTimeMillis();

    // Only the first showing records a return target, and never this alert itself.
    if (nextDisplayable == null) {
      Displayable currentDisplayable = SceneCanvas.getCurrentDisplayable(StyleRegistry.display);

      if ((currentDisplayable != this) && (currentDisplayable != null)) {
        nextDisplayable = currentDisplayable;
      }
    }

    super.showNotify();
  }
}
