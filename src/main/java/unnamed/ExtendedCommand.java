/*
 * A Command that also carries navigation and menu data: a target URL and window target, a
 * category, several behaviour flags, an icon name, a submenu style name and nested items. All
 * values are fixed by the constructor; only the public flag fields can change afterwards. Most
 * getters return the stored value, but the submenu style is looked up when asked for.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public class ExtendedCommand extends Command {
  private String url;
  private boolean external;
  private boolean closeable;
  private String target;
  public byte category;
  public boolean visible;
  public boolean primary;
  /**
   * The false initializer is always replaced by the constructor argument.
   */
  private boolean enabled = false;
  public boolean confirm;
  private String submenu;
  private String iconName;
  private Vector items = null;
  public boolean closesMenu;

  public ExtendedCommand(String label, int type, int priority, String url, boolean external, String target, byte category, boolean visible, boolean primary, boolean confirm, boolean enabled, boolean closeable, boolean closesMenu, String iconName, String submenu, Vector items) {
    super(label, type, priority);
    this.url = url;
    this.external = external;
    this.target = target;
    this.category = category;
    this.visible = visible;
    this.primary = primary;
    this.confirm = confirm;
    this.enabled = enabled;
    this.closeable = closeable;
    this.submenu = submenu;
    this.items = items;
    this.closesMenu = closesMenu;
    this.iconName = iconName;
  }

  public String getUrl() {
    return url;
  }

  public boolean isExternal() {
    return external;
  }

  public boolean isCloseable() {
    return closeable;
  }

  public String getTarget() {
    return target;
  }

  public boolean isConfirm() {
    return confirm;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Vector getItems() {
    return items;
  }

  /**
   * The style is resolved through StyleRegistry on every call; it is null when no submenu name was
   * given.
   */
  public Style2 getSubmenu() {
    return submenu != null ? StyleRegistry.getStyle(submenu) : null;
  }

  public String getIconName() {
    return iconName;
  }
}
