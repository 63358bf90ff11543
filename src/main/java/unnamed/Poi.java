/*
 * Describes a map point of interest: its tile position, optional icons loaded eagerly from
 * resource paths, texts, a key and a tooltip. It also holds an image loaded on demand through a
 * shared static ImageLoader. The first call to getLoadedImage requests resourceName, and the
 * loader reports back through the imageLoaded callback. setTilePosition keeps the previous
 * position so toString can report movement. equals compares keys when both points have one and
 * compares fields otherwise.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class Poi implements EventListener {
    private static ImageLoader loader = new ImageLoader();
    TilePosition location;
    TilePosition previousLocation = null;
    Image icon = null;
    String iconPath;
    Image largeIcon = null;
    String largeIconPath;
    String label = null;
    String name = null;
    String description = null;
    String key = null;
    boolean routePoint = false;
    boolean enabled = false;
    String directionIcon;
    String tooltip;
    Image loadedImage;
    boolean loadRequested = false;
    String resourceName;

    /**
     * Delegates with an empty resource path, so points built this way request a resource named ""
     * when asked for their loaded image.
     */
    public Poi(final TilePosition location, final String iconPath, final String largeIconPath, final String name, final String label, final String description, final String key, final boolean enabled) {
        this(location, iconPath, largeIconPath, name, label, description, key, "");
        this.enabled = enabled;
    }

    public Poi(final TilePosition location, final String iconPath, final String largeIconPath, final String name, final String label, final String description, final String key, final String path) {
        super();
        this.iconPath = iconPath;

        // A missing or unnamed icon resource leaves the icon null instead of failing construction.
        try {
            // The icon is loaded while the point is constructed.
            if (iconPath != null) this.icon = Image.createImage(iconPath);
        } catch (final IOException e) {
        }

        this.largeIconPath = largeIconPath;

        try {
            if (largeIconPath != null) this.largeIcon = Image.createImage(largeIconPath);
        } catch (final IOException e) {
        }

        this.location = location;
        // Starts with the previous position equal to the current one, so toString reports no
        // movement until setTilePosition is called.
        this.previousLocation = new TilePosition(location);

        this.name = name;
        this.label = label;
        this.description = description;

        this.key = key;
        this.resourceName = path;
    }

    public Poi(final TilePosition location, final String icon, final String largeIcon, final String name, final String label, final String description, final String key, final boolean isEnabled, final String tooltip) {
        this(location, icon, largeIcon, name, label, description, key, isEnabled);

        this.tooltip = tooltip;
    }

    public void setRoutePoint(boolean routePoint) {
        this.routePoint = routePoint;
    }

    public void setDirectionIcon(String directionIcon) {
        this.directionIcon = directionIcon;
    }

    public TilePosition getTilePosition() {
        return location;
    }

    /**
     * A null or empty tooltip both count as no tooltip.
     */
    public boolean hasTooltip() {
        return tooltip != null && !tooltip.equals("");
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public TilePosition getDisplayPosition() {
        return this.location;
    }

    public boolean isMoveTo() {
        return enabled;
    }

    public Image getIcon() {
        return icon;
    }

    public Image getSelectedIcon() {
        return largeIcon;
    }

    public String getText() {
        return label;
    }

    public void setText(String text) {
        this.label = text;
    }

    /**
     * Returns the name field, while equals and toString use the separate key field.
     */
    public String getKey() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int distanceTo(TilePosition reference, Level level) {
        return this.getTilePosition().distanceTo(reference, level);
    }

    /**
     * Both positions are stored as new copies, so later changes to the caller's object do not move
     * the point.
     */
    public void setTilePosition(TilePosition newLocation) {
        previousLocation = new TilePosition(this.location);
        location = new TilePosition(newLocation);
    }

    public boolean equals(Object object) {
        if (object instanceof Poi) {
            final Poi item = (Poi) object;

            // When both points have a key, equality is by key alone; otherwise the points compare
            // location, icon paths, name and label.
            if (this.key != null && item.key != null) {
                return item.key.equals(this.key);
            } else {
                return
                        item.location.equals(this.location) &&
                                ((item.iconPath == null && this.iconPath == null) || item.iconPath.equals(this.iconPath)) &&
                                ((item.largeIconPath == null && this.largeIconPath == null) ||
                                        (item.largeIconPath.equals(this.largeIconPath) &&
                                item.name.equals(this.name) &&
                                ((item.label == null && this.label == null) || item.label.equals(this.label))));

            }
        }

        return false;
    }

    public String toString() {
        if (!location.equals(previousLocation)) {
            return key + ":" + location + ", on the move from " + previousLocation;
        }

        return key + ":" + location;
    }


    /******************************************
     * EventListener
     ******************************************/

    public void statusChanged(int id, String event) {

    }

    public void imageLoaded(Image image, String uri) {
        loadedImage = image;
    }

    public Image getLoadedImage() {
        // loadRequested makes the request happen at most once. Until imageLoaded runs, and after a
        // failed request, this keeps returning null.
        if (loadedImage == null && loadRequested == false) {
            loadRequested = true;

            // A failed request leaves the image unloaded.
            try {
                loader.loadImage(resourceName, this);
            } catch (IOException e) {
            } catch (AppException error) {
            }
        }

        return loadedImage;
    }
}
