/*
 * Keeps a map view's position, zoom and search text in static fields, so they outlive the instance
 * and are reapplied when a new view is built. Moving, zooming, jumping and searching each record
 * their result as they happen. The constructor jumps back to the last recorded position, and start
 * reapplies the last search unless this instance already has one.
 */
package unnamed;

import java.util.Vector;

public class StatefulList extends MapView {
    /**
     * Shared by all instances: written by moveBy and jumpTo, and read by restoreSavedState.
     */
    static TilePosition savedState = null;
    static boolean hasSavedState = false;
    static int savedIndex;
    static String savedName;
    /**
     * Per instance, so start skips a search this instance has already applied through setSearch.
     */
    boolean nameSet = false;

    public StatefulList(int width, int height, Vector pois, int levelId, boolean showOnlyWithWifi,
                        boolean gps) {
        super(width, height, pois, levelId, showOnlyWithWifi, gps);
        // Runs during construction, so a fresh view opens where the last one stopped.
        restoreSavedState();
    }

    public void start() {
        super.start();
        if (nameSet || savedName == null)
            return;
        setSearch(savedName);
    }

    public boolean isStateSaved() {
        return hasSavedState;
    }

    public boolean moveBy(int dx, int dy, boolean allowWrapping) {
        boolean result = super.moveBy(dx, dy, allowWrapping);
        // The position is rebuilt from the view's current tile fields after the move, reusing
        // savedIndex so the stored position keeps the last recorded zoom value.
        savedState = new TilePosition(tileX, tileY, subOffsetX, subOffsetY, currentLevel.id, savedIndex);
        hasSavedState = true;
        return result;
    }

    public void zoomIn() {
        super.zoomIn();
        savedIndex = zoomLevel;
    }

    public void zoomOut() {
        super.zoomOut();
        savedIndex = zoomLevel;
    }

    public void jumpTo(TilePosition targetPosition, int tileOffset, boolean sameScreen) {
        super.jumpTo(targetPosition, tileOffset, sameScreen);
        hasSavedState = true;
        savedState = targetPosition;
        savedIndex = tileOffset;
    }

    public void setSearch(String searchQuery) {
        super.setSearch(searchQuery);
        nameSet = true;
        savedName = searchQuery;
    }

    public boolean restoreSavedState() {
        if (hasSavedState) {
            // Calls the parent jumpTo directly, so restoring doesn't go through this class's
            // override and record the same state again.
            super.jumpTo(savedState, savedIndex, false);
            return true;
        }
        return false;
    }
}
