/*
 * Shows a scrollable, zoomable tile map with a marker, points of interest (POIs), an optional POI
 * list strip, a scale bar and load-status icons. It tracks two positions: a target (tileX/tileY
 * plus subOffsetX/subOffsetY), which moves at once on pan, jump or POI selection, and a drawn
 * centre (centerX/centerY plus offsetX/offsetY, guarded by lock), which moveCenter steps along and
 * paint uses. Tiles are requested for the grid around the target, queued in pendingTiles and
 * handed to tileLoader. The byte replies land in the static tileCache, which is trimmed by
 * distance from the drawn centre. POIs arrive through addPois and onPoi into poiResults and are
 * trimmed the same way. The constructor must run before start(), which creates the loader and
 * threads; dispose() clears the shared cache.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.jallador.m2active.M2Active;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MapView implements MapListener {
  /**
   * Upper bound on tileCache size. It is static, so it is shared by every view, and the
   * constructor and setViewSize only ever raise it to cover the visible grid.
   */
  private static int maxTileCount = 200;

  /**
   * evictPois trims poiResults while its size is above this, so at most 25 POIs stay after a trim.
   */
  private static int maxPoiCount = 25;

  int viewWidth;

  volatile int viewHeight;

  int mapWidth;

  int mapHeight;

  /**
   * Copied from the current level by setLevel; static, so all views share the last level's tile
   * size.
   */
  static int tileWidth;

  static int tileHeight;

  /**
   * setLevel sets this to viewWidth / tileWidth + 1, and grid loops run from the first column to
   * first + columnCount inclusive, so one column more than this is drawn to cover partial tiles at
   * both edges.
   */
  int columnCount;

  int rowCount;

  /**
   * Monitor for the drawn-centre fields and the level switch in setLevel, since painting and
   * moving run on different threads.
   */
  Object lock = new Object();

  /**
   * Tile index of the drawn centre; offsetX/offsetY hold the pixel position inside that tile, kept
   * in 0..tileWidth and 0..tileHeight by moveCenter.
   */
  int centerX = 0;

  int centerY = 0;

  int offsetX;

  int offsetY;

  private TilePosition marker;

  Vector levels;

  Level currentLevel;

  /**
   * Stays -1 until selectLevel or jumpTo commits a level; the constructor's setLevel does not set
   * it, and loadVisibleTiles requests nothing while it is -1.
   */
  int currentLevelId = -1;

  boolean needsRedraw = false;

  int fadeFrames = -1;

  /**
   * Start as sentinels (9999 and 0) so the constructor's scan over levels replaces them with the
   * real smallest and largest ids.
   */
  int minLevelId = 9999;

  int maxLevelId = 0;

  private static Image scaleBarImage;

  /**
   * Target level picked by zoomIn/zoomOut. While it differs from currentLevelId, paint draws a
   * zoom preview instead of switching levels.
   */
  int zoomLevel = -1;

  Poi selectedPoi = null;

  int pendingZoom = 0;

  int overlayPhase = 0;

  boolean overlayVisible = false;

  /**
   * Target position in tiles; moveBy and jumpTo change it immediately, and loadVisibleTiles
   * fetches tiles around it rather than around the drawn centre.
   */
  int tileX = 0;

  int tileY = 0;

  int subOffsetX = 0;

  int subOffsetY = 0;

  /**
   * Scale factor between neighbouring levels; paint raises it to the power of the level difference
   * to size the zoom preview.
   */
  static int zoomBase = 0;

  int tilesPerView = 10;

  String startUrl;

  boolean showPoiIcons = false;

  /**
   * When set, each missing tile is filled with the colour of this image's pixel at that tile's (x,
   * y) index instead of light grey.
   */
  Image backgroundImage;

  volatile boolean repaintPending;

  int tileDrawCount = 0;

  boolean loaded = false;

  TileLoader tileLoader;

  PoiChannel poiChannel = null;

  Vector poiList = null;

  int selectedIndex = -1;

  int scrollOffset = 0;

  /**
   * Set by scrollToSelected to the pixel offset of the first list line to show; paint shifts the
   * list by scrollOffset.
   */
  int scrollTarget = 0;

  private static Image crosshairImage = null;

  boolean forceCenter = false;

  /**
   * Set by setPoiList. It reserves a header strip of 3 text lines plus 4 pixels at the bottom, and
   * while it is true addPois ignores incoming POIs.
   */
  boolean listMode = false;

  /**
   * Static cache shared by all views; every access synchronizes on the vector itself.
   */
  static Vector tileCache;

  /**
   * Synchronized on itself wherever it is read or changed; setPoiList replaces the whole vector
   * with the caller's.
   */
  Vector poiResults;

  /**
   * Tile requests already sent and not yet answered; requestTile skips a request that indexOf
   * finds here, and onTileData removes it when the tile arrives.
   */
  Vector pendingTiles;

  Vector listeners;

  FormItem overlay;

  boolean disposed = false;

  int listSubIndex = 0;

  /**
   * Set by zoomIn/zoomOut. After that, scrollToSelected keeps the user's level instead of
   * switching to listLevelId.
   */
  boolean zoomChanged = false;

  int listLevelId = 17;

  boolean scrollPending = false;

  /**
   * The red "GPS Zoeken..." text is drawn only while this is 0 and location is enabled but not yet
   * available.
   */
  private int gpsState = 0;

  /**
   * Set by addPoi with centerHome true; setSearch puts it back into the cleared results and
   * selects it.
   */
  private Poi homePoi = null;

  public MapView(int w, int h, Vector levels, int zoom, boolean enablePoiRendering,
    boolean markerCenter) {
    // The field initializers at the end of the class (scaleBarWidth 17, scaleBarHeight 100) run
    // before this body, so the scale bar below is built with those sizes.
    listeners = new Vector();
    // Created only by the first view, so later views reuse tiles already cached.
    if (null == tileCache) tileCache = new Vector();
    poiResults = new Vector();
    pendingTiles = new Vector();
    viewWidth = w;
    viewHeight = h;
    this.levels = levels;
    showPoiIcons = enablePoiRendering;
    zoomBase = zoom;
    forceCenter = markerCenter;

    try {
      // Loaded once for all views; if loading fails it stays null and paint skips the crosshair.
      if (crosshairImage == null)
        crosshairImage = Image.createImage("/crosshair.png");
    } catch (IOException ex) {
    }
    PoiRenderer.init();

    // Built once: a black box with a white border, a plus sign near the top (around y 9 and x = 8)
    // and a minus sign 7 pixels above the bottom, the zoom-in and zoom-out ends of the slider.
    if (scaleBarImage == null) {
      final int w2 = scaleBarWidth / 2;
      Image image = Image.createImage(scaleBarWidth, scaleBarHeight);
      Graphics g = image.getGraphics();
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, scaleBarWidth, scaleBarHeight);
      g.setColor(255, 255, 255);
      g.drawRect(0, 0, scaleBarWidth, scaleBarHeight);
      g.setColor(255, 255, 255);
      g.drawLine(w2 - 6, 9, w2 + 6, 9);
      g.drawLine(w2 - 6, 10, w2 + 6, 10);
      g.drawLine(w2, 4, w2, 15);
      g.drawLine(w2 + 1, 4, w2 + 1, 15);
      g.drawLine(w2 - 6, scaleBarHeight - 7, w2 + 6, scaleBarHeight - 7);
      g.drawLine(w2 - 6, scaleBarHeight - 6, w2 + 6, scaleBarHeight - 6);

      Display dsp = Display.getDisplay(M2Active.getInstance());
      // With at least 16 alpha levels, every pixel whose value is not 0xFFFFFF gets alpha 0x80, so
      // the bar is drawn half-transparent over the map; otherwise the opaque image is used.
      if (dsp.numAlphaLevels() >= 16) {
        int[] pixels = new int[scaleBarWidth * scaleBarHeight];
        image.getRGB(pixels, 0, scaleBarWidth, 0, 0, scaleBarWidth, scaleBarHeight);
        for (int i = 0; i < pixels.length; i++) {
          if (pixels[i] != 0xFFFFFF) {
            pixels[i] = (pixels[i] & 0xFFFFFF) | 0x80000000;
          }
        }
        scaleBarImage = Image.createRGBImage(pixels, scaleBarWidth, scaleBarHeight, true);
      } else {
        scaleBarImage = image;
      }
    }

    // Finds the id range of the supplied levels; paint uses it to place the slider and
    // zoomIn/zoomOut use it to stop at the ends.
    Enumeration it = levels.elements();
    while (it.hasMoreElements()) {
      Level l = (Level) it.nextElement();
      if (l.getId() < minLevelId) minLevelId = l.getId();
      if (l.getId() > maxLevelId) maxLevelId = l.getId();
    }

    // Uses the first level in the vector, so the vector must not be empty. This also sets
    // tileWidth/tileHeight, which the centring below needs.
    setLevel((Level) levels.elementAt(0));
    synchronized (lock) {
      // introduce current tile
      centerX = tileX = (currentLevel.getMinX() + currentLevel.getMaxX()) / 2;
      centerY = tileY = (currentLevel.getMinY() + currentLevel.getMaxY()) / 2;
      offsetX = subOffsetX = tileWidth / 2;
      offsetY = subOffsetY = tileHeight / 2;
    }

    // Makes sure the cache can hold the whole grid plus 8 spare. With 240x320 and 64-pixel tiles:
    // columnCount 4, rowCount 7, (4+1)*(7+1) = 40, so the 200 limit stays.
    if (maxTileCount < (columnCount + 1) * (rowCount + 1))
      maxTileCount = (columnCount + 1) * (rowCount + 1) + 8;

    // Status icons for paintStatus; the spinner is a 16x16-frame sprite. If any image fails to
    // load, the bitmap font is loaded instead, and paintStatus draws text for each icon still
    // null.
    if (enablePoiRendering) {
      try {
        Image img = Image.createImage("/poiload.png");
        spinnerSprite = new Sprite(img, 16, 16);
        failIcon = Image.createImage("/poifail.png");
        disconnectIcon = Image.createImage("/disconnect.png");
        noPoiIcon = Image.createImage("/nopoi.png");
      } catch (IOException ex3) {
        font = Font2.load("/medium.bmf");
      }
    }
  }

  public void start() {
    // The loader must exist before the worker thread starts, because requestTile forwards every
    // new request to it.
    tileLoader = new TileLoader(this);
    new Thread(new TileWorker(this)).start();

    if (startUrl != null) {
      try {
        // Fetches the optional start URL once; a network IOException is ignored and the map opens
        // without it.
        new NetworkFacade().get(startUrl, 0L, new StartListener(this, null), null);
      } catch (IOException ex2) {
      }
    }

    if (showPoiIcons) {
      poiChannel = PoiChannel.getInstance();
      poiChannel.addListener(this);
    }

    new Thread(new UpdateLoop(this)).start();
  }

  public void stop() {
    // Releases the network use tagged "map" and unsubscribes from POIs, but unlike dispose it
    // neither sets disposed nor clears tiles.
    NetworkInfo.getInstance().sendRelease("map");
    if (poiChannel != null) poiChannel.removeListener(this);
  }

  public void dispose() {
    // Setting disposed first makes onTileData drop any tile that arrives after this point.
    disposed = true;
    NetworkInfo.getInstance().sendRelease("map");

    // Disposes and clears the static cache, which also removes tiles any other view had cached.
    synchronized (tileCache) {
      Enumeration it = tileCache.elements();
      while (it.hasMoreElements()) {
        ((Tile) it.nextElement()).dispose();
      }
      tileCache.removeAllElements();
    }

    if (poiChannel != null) poiChannel.removeListener(this);
    spinnerSprite = null;
    failIcon = null;
    disconnectIcon = null;
    noPoiIcon = null;
    font = null;
  }

  public void setMarker(TilePosition position) {
    marker = position;
  }

  public void showOverlay() {
    overlayPhase = 0;
    overlayVisible = true;
  }

  public void hideOverlay() {
    overlayVisible = false;
    pendingZoom = 0;
  }

  public void setLevel(Level level) {
    synchronized (lock) {
      currentLevel = level;
      // Level extent in tiles, computed as max minus min.
      mapWidth = level.getMaxX() - level.getMinX();
      mapHeight = level.getMaxY() - level.getMinY();
      tileWidth = level.getTileWidth();
      tileHeight = level.getTileHeight();

      // In list mode the rows come from the height above the header; for example, viewHeight 320,
      // text height 16 and 64-pixel tiles give (320 - 52) / 64 + 2 = 6.
      if (listMode) rowCount = (viewHeight - 3 * TextPainter.getHeight() - 4) / tileHeight + 2;
      else rowCount = viewHeight / tileHeight + 2;

      columnCount = viewWidth / tileWidth + 1;
    }
  }

  /**
   * Uses the tileWidth/tileHeight of the level already set, so a level must be set first. Rows
   * here are h / tileHeight + 1, one fewer than setLevel computes.
   */
  public void setViewSize(int w, int h) {
    viewWidth = w;
    viewHeight = h;
    columnCount = w / tileWidth + 1;
    rowCount = h / tileHeight + 1;
    tilesPerView = columnCount * rowCount;
    if (maxTileCount < (columnCount + 1) * (rowCount + 1))
      maxTileCount = (columnCount + 1) * (rowCount + 1);
  }

  /**
   * Only moves the target zoomLevel, stopping at maxLevelId; currentLevelId changes only when
   * selectLevel or jumpTo commits, and until then paint shows the preview.
   */
  public void zoomIn() {
    if (zoomLevel != maxLevelId) zoomLevel++;

    fadeFrames = 8;
    needsRedraw = true;
    invalidate();
    zoomChanged = true;
  }

  public void zoomOut() {
    if (zoomLevel != minLevelId) zoomLevel--;

    fadeFrames = 8;
    needsRedraw = true;
    invalidate();
    zoomChanged = true;
  }

  /**
   * If no level has this id, currentLevel stays as it was, but the steps below still run with the
   * new id.
   */
  public void selectLevel(int levelId) {
    Enumeration it = levels.elements();
    while (it.hasMoreElements()) {
      Level l = (Level) it.nextElement();
      if (l.getId() == levelId) setLevel(l);
    }

    // First level choice: there is no old position to convert yet, so both positions are put on
    // the middle tile of the new level and the offsets are kept.
    if (currentLevelId == -1) {
      synchronized (lock) {
        centerX = (currentLevel.getMinX() + currentLevel.getMaxX()) / 2;
        centerY = (currentLevel.getMinY() + currentLevel.getMaxY()) / 2;
        tileX = (currentLevel.getMinX() + currentLevel.getMaxX()) / 2;
        tileY = (currentLevel.getMinY() + currentLevel.getMaxY()) / 2;
        currentLevelId = levelId;
        zoomLevel = levelId;
      }

      return;
    }

    // Otherwise the drawn centre is expressed as a position on the current level, then moved to
    // the matching spot on the new one.
    synchronized (lock) {
      TilePosition old = new TilePosition(centerX, centerY, offsetX, offsetY, currentLevelId,
          zoomBase);
      moveToTile(old, levelId);
    }
  }

  void moveToTile(TilePosition pos, int levelId) {
    jumpTo(pos, levelId, false);
  }

  /**
   * When force is set or the level changes, the drawn centre jumps straight to pos (there is
   * nothing to scroll between levels) and the level is switched. On the same level only the target
   * moves, and the drawn centre catches up later through moveCenter.
   */
  void jumpTo(TilePosition pos, int levelId, boolean force) {
    if (null == pos) return;

    if (force || currentLevelId != levelId) {
      synchronized (lock) {
        centerX = pos.tileXAt(findLevel(levelId));
        centerY = pos.tileYAt(findLevel(levelId));
        offsetX = pos.offsetXAt(findLevel(levelId));
        offsetY = pos.offsetYAt(findLevel(levelId));
        currentLevelId = levelId;
        zoomLevel = levelId;
      }

      Enumeration it = levels.elements();
      while (it.hasMoreElements()) {
        Level l = (Level) it.nextElement();
        if (l.getId() == levelId) setLevel(l);
      }
    }

    // The target is set every time, and is converted with findLevel(levelId); findLevel returns
    // null for an id not in levels.
    tileX = pos.tileXAt(findLevel(levelId));
    tileY = pos.tileYAt(findLevel(levelId));
    subOffsetX = pos.offsetXAt(findLevel(levelId));
    subOffsetY = pos.offsetYAt(findLevel(levelId));
    updateSelection();
    lastMoveTime = System.currentTimeMillis();
  }

  private Level findLevel(int levelId) {
    Enumeration it = levels.elements();
    while (it.hasMoreElements()) {
      Level l = (Level) it.nextElement();
      if (l.getId() == levelId) return l;
    }
    return null;
  }

  /**
   * Linear scan of the whole cache; paintTiles calls this once per grid cell on every paint.
   */
  private Tile findTile(int x, int y, int level) {
    synchronized (tileCache) {
      Enumeration e = tileCache.elements();
      while (e.hasMoreElements()) {
        Tile tile = (Tile) e.nextElement();

        if (tile.getLevel() == level && tile.getY() == y && tile.getX() == x) return tile;
      }

      return null;
    }
  }

  /**
   * Returns a new vector, empty when nothing matches; positions are compared on the current
   * level's tile grid.
   */
  private Vector findPoisAt(int x, int y, int level) {
    Vector pois = new Vector();
    synchronized (poiResults) {
      Enumeration e = poiResults.elements();
      while (e.hasMoreElements()) {
        Poi poi = (Poi) e.nextElement();
        TilePosition pos = poi.getTilePosition();
        if (pos.tileYAt(findLevel(level)) == y && pos.tileXAt(findLevel(level)) == x) pois
          .addElement(poi);
      }
    }
    return pois;
  }

  /**
   * Selects the POI nearest the drawn centre, but only one under 25 pixels away (sum of x and y
   * differences). Because the comparison is strict, a tie keeps the POI found first; for example,
   * a POI 10 pixels right and 8 down scores 18.
   */
  private void updateSelection() {
    // find closest PoI that's on screen
    int distance = 25;
    Poi result = null;
    TilePosition center = new TilePosition(centerX, centerY, offsetX, offsetY, currentLevelId,
        zoomBase);
    synchronized (poiResults) {
      Enumeration e = poiResults.elements();
      while (e.hasMoreElements()) {
        Poi poi = (Poi) e.nextElement();
        int d = tileDistance(center, poi.getTilePosition());
        if (d < distance || distance == -1) {
          result = poi;
          distance = d;
        }
      }
    }

    selectedPoi = result;
  }

  /**
   * Manhattan distance in pixels on the current level. Tiles one apart in x with offsets 10 and 50
   * and 64-pixel tiles give 64 + (10 - 50) = -24, which becomes 24.
   */
  private int tileDistance(TilePosition x, TilePosition y) {
    int dx = (x.tileXAt(currentLevel) - y.tileXAt(currentLevel)) * tileWidth
        + (x.offsetXAt(currentLevel) - y.offsetXAt(currentLevel));
    int dy = (x.tileYAt(currentLevel) - y.tileYAt(currentLevel)) * tileHeight
        + (x.offsetYAt(currentLevel) - y.offsetYAt(currentLevel));
    if (dx < 0) dx *= -1;
    if (dy < 0) dy *= -1;
    return dx + dy;
  }

  public void paint(Graphics g) {

    if (needsRedraw || overlayVisible) {
      // A zoom is pending: the current tiles are shown together with a frame or a shrunk image of
      // how the new level will look.
      if (zoomLevel != currentLevelId) {
        int viewHeight2 = viewHeight;
        if (listMode) viewHeight2 -= 3 * TextPainter.getHeight() + 4;
        if (zoomLevel > currentLevelId) paintTiles(g, true);
        // draw downscaled image
        int dlevel = zoomLevel - currentLevelId;
        if (dlevel < 0) dlevel *= -1;
        // factor = zoomBase raised to the level difference; for example, base 2 and two levels
        // give 4, so on a 240-wide view kx = 60 and cx = 120 - 30 = 90.
        int factor = zoomBase;
        for (int i = 0; i < dlevel - 1; i++)
          factor *= zoomBase;
        int kx = viewWidth / factor;
        int ky = viewHeight2 / factor;
        int cx = viewWidth / 2 - kx / 2;
        int cy = viewHeight2 / 2 - ky / 2;
        g.setColor(0, 0, 0);
        if (zoomLevel > currentLevelId) {
          // Zooming in: the black rectangle marks the central part of the view that will fill the
          // screen at the new level.
          g.drawRect(cx, cy, kx, ky);
        } else {
          g.setColor(0xE0E0E0);
          g.fillRect(0, 0, viewWidth, viewHeight2);
          // zoom out
          if (Runtime.getRuntime().freeMemory() > viewWidth * viewHeight2 * 4 + 50000) {
            Image buffer = null;
            try {
              buffer = Image.createImage(viewWidth, viewHeight2);
            } catch (Exception ex) {
            }

            if (buffer != null) {
              Graphics og = buffer.getGraphics();
              paintTiles(og, false);

              Image result = null;
              try {
                // Scales the off-screen render down to width kx; any failure leaves result null,
                // and only the grey fill is drawn.
                result = M2Active.scaleImage(buffer, kx);
              } catch (Exception ex1) {
              }

              if (result != null) {
                g.setColor(0xE0E0E0);
                g.fillRect(0, 0, viewWidth, viewHeight2);
                g.drawImage(result, cx, cy, Graphics.LEFT | Graphics.TOP);
              }
            }
          }
        }
      } else {
        paintTiles(g, true);
      }

      paintScaleBar(g);
      g.drawImage(scaleBarImage, 5, 5, Graphics.LEFT | Graphics.TOP);

      // Slider top runs from y 25 at maxLevelId to 25 + (100 - 50) = 75 at minLevelId; Math.max
      // keeps the divisor at least 1 when there is a single level.
      int scrollPosition = 25 + (maxLevelId - zoomLevel) * (scaleBarHeight - 50)
          / Math.max(1, maxLevelId - minLevelId);
      g.setColor(255, 255, 255);
      g.fillRect(5, scrollPosition, scaleBarWidth, 12);
      g.setColor(179, 179, 179);
      g.drawRect(5, scrollPosition, scaleBarWidth, 12);
    } else {
      paintTiles(g, true);
    }

    if (overlay != null) {
      if (overlay instanceof BannerView) {
        BannerView bw = (BannerView) overlay;
        int height = bw.measureHeight(viewWidth, viewWidth);
        // The banner sits at the bottom on a translucent white fill (alpha 0xa0) sized by its
        // measured height.
        new PolygonFillItem(0xa0ffffff).paint(0, viewHeight - height, viewWidth, height, g);
        bw.paint(0, viewHeight - height - 1, 0, viewWidth, g);
      }
    }

    if (listMode) {
      // Header strip at the bottom, 3 text lines plus 4 pixels, with an orange background and a
      // 2-pixel inset.
      int headerHeight = 3 * TextPainter.getHeight() + 4;
      int top = viewHeight - headerHeight;
      g.setClip(0, top, viewWidth, headerHeight);
      g.setColor(0xFE641A);
      g.fillRect(0, top, viewWidth, headerHeight);

      g.setClip(2, top + 2, viewWidth - 4, headerHeight - 4);

      top += 2;
      headerHeight -= 4;

      g.setColor(0, 0, 0);
      g.translate(2, top - scrollOffset);
      // Draws only the rows from selectedIndex - 2 to selectedIndex + 2, clamped to the list. Each
      // row sits at i * line height, shifted up by scrollOffset through the translate.
      int from = selectedIndex - 2;
      if (from < 0) from = 0;
      int to = selectedIndex + 2;
      if (to > poiResults.size() - 1) to = poiResults.size() - 1;
      for (int i = from; i <= to; i++) {
        Poi next = (Poi) poiResults.elementAt(i);
        TextPainter.drawHeader(g, next, i * TextPainter.getHeight(), viewWidth - 4,
            i == selectedIndex, listSubIndex);
      }

      // Undo the translate and clip so later drawing uses full-view coordinates.
      g.translate(-2, -(top - scrollOffset));

      g.setClip(0, 0, viewWidth, viewHeight);
    }

    // draw cursor at center
    if (crosshairImage != null) {
      int cursorX = viewWidth / 2;
      int cursorY = viewHeight / 2;
      g.drawImage(crosshairImage, cursorX, cursorY, Graphics.VCENTER | Graphics.HCENTER);
    }

    // draw overlay
    if (overlayVisible) {
      LegendOverlay.draw(g, overlayPhase, viewWidth, viewHeight, listMode);
    }

    g.setColor(0xff, 0, 0);
    if (gpsState == 0 && LocationService.getInstance().isEnabled()
        && !LocationService.getInstance().isAvailable()) {
      g.drawString("GPS Zoeken...", viewWidth, 0, Graphics.TOP | Graphics.RIGHT);
    }

    // statusCode 0 means nothing to show; the other codes are drawn by paintStatus.
    if (statusCode != 0) paintStatus(g);
  }

  private void paintScaleBar(Graphics g) {
    g.drawImage(scaleBarImage, 5, 5, Graphics.LEFT | Graphics.TOP);

    int scrollPosition = 25 + (maxLevelId - zoomLevel) * (scaleBarHeight - 50)
        / Math.max(1, maxLevelId - minLevelId);
    g.setColor(255, 255, 255);
    g.fillRect(5, scrollPosition, scaleBarWidth, 12);
    g.setColor(179, 179, 179);
    g.drawRect(5, scrollPosition, scaleBarWidth, 12);
  }

  private void paintTiles(Graphics g, boolean drawPOIS) {
    int width2 = viewWidth / 2;
    int height2;

    if (listMode) {
      // Half-height of the map area in list mode, the centre the tiles are laid out around; the
      // clip keeps tiles out of the header strip.
      height2 = (viewHeight - (3 * TextPainter.getHeight() - 4)) / 2;
      g.setClip(0, 0, viewWidth, viewHeight - 3 * TextPainter.getHeight());
    } else {
      height2 = viewHeight / 2;
    }

    // Screen position of the centre tile's top-left corner. The loops step back one tile at a time
    // until that corner is at or left of 0, or the level edge is hit. For example, with width2
    // 120, offsetX 32 and 64-pixel tiles: 88, 24, -40, so dx ends at centerX - 2.
    int ctx = width2 - offsetX;
    int cty = height2 - offsetY;
    int dx = centerX; // last known center of map
    int dy = centerY; // when tiles were drawn

    while (ctx > 0 && dx > currentLevel.getMinX()) {
      ctx -= tileWidth;
      dx--;
    }

    while (cty > 0 && dy > currentLevel.getMinY()) {
      cty -= tileHeight;
      dy--;
    }

    // draw the tiles
    for (int x = dx; x <= dx + columnCount; x++) {
      for (int y = dy; y <= dy + rowCount; y++) {
        Tile tile = findTile(x, y, currentLevelId);

        if (tile != null) {
          g.drawImage(tile.getImage(), ctx + (x - dx) * tileWidth, cty + (y - dy) * tileHeight,
              Graphics.LEFT | Graphics.TOP);
        } else {
          // A tile not yet loaded is filled so the grid has no holes.
          if (backgroundImage == null) {
            g.setColor(0xE0E0E0);
          } else {
            int pos[] = new int[1];
            backgroundImage.getRGB(pos, 0, 1, x, y, 1, 1);
            g.setColor(pos[0]);
          }

          g.fillRect(ctx + (x - dx) * tileWidth, cty + (y - dy) * tileHeight, tileWidth, tileHeight);
        }
      }
    }

    // draw marker
    if (marker != null) {
      int cx = ctx + (marker.tileXAt(currentLevel) - dx) * tileWidth + marker.offsetXAt(currentLevel);
      int cy = cty + (marker.tileYAt(currentLevel) - dy) * tileHeight + marker.offsetYAt(currentLevel);
      // The circle radius comes from the marker's extra level and the current level id.
      int r = TilePosition.tileIndexOf(marker.getExtraLevel(), currentLevel.getId());

      DirectGraphics dg = DirectUtils.getDirectGraphics(g);
      // Translucent blue (alpha 0x40) through the Nokia DirectGraphics API; the colour is then
      // reset to opaque black for later drawing.
      dg.setARGBColor(0x400000ff);
      g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
      dg.setARGBColor(0xff000000);
    }

    if (drawPOIS) {
      // draw pois
      for (int x = dx; x <= dx + columnCount; x++) {
        // POI rows run up to dy + rowCount - 1, one row fewer than the tile loop, so POIs in the
        // last tile row are not drawn.
        for (int y = dy; y < dy + rowCount; y++) {
          Vector pois = findPoisAt(x, y, currentLevelId);
          if (pois == null) continue;

          for (int i = 0; i < pois.size(); i++) {
            Poi p = (Poi) pois.elementAt(i);
            Image img = p.getIcon();
            if (img != null) g.drawImage(img,
                ctx + (x - dx) * tileWidth + p.getDisplayPosition().offsetXAt(currentLevel), cty
                    + (y - dy) * tileHeight + p.getDisplayPosition().offsetYAt(currentLevel),
                Graphics.HCENTER | Graphics.VCENTER);
          }
        }
      }

      // draw only selected poi
      if (selectedPoi != null) {
        TilePosition pp = selectedPoi.getDisplayPosition();
        int cx = ctx + (pp.tileXAt(currentLevel) - dx) * tileWidth + pp.offsetXAt(currentLevel);
        int cy = cty + (pp.tileYAt(currentLevel) - dy) * tileHeight + pp.offsetYAt(currentLevel);
        Image img = selectedPoi.getSelectedIcon();
        if (img != null) g.drawImage(img, cx, cy, Graphics.HCENTER | Graphics.VCENTER);

        if (selectedPoi.getTooltip() != null) {
          // PoiPainter draws relative to the POI, so the origin is moved there and restored
          // afterwards.
          g.translate(cx, cy);
          PoiPainter.paint(g, selectedPoi, 0, this);
          g.translate(-cx, -cy);
        }
      }

      PoiRenderer.paint(g, viewWidth, viewHeight);
    }
  }

  /**
   * Codes 1 to 4 are loading, failure, no network and no POIs. Each shows its icon centred 3
   * pixels from the top, or, without the icon, wrapped text 6 pixels from the right edge; without
   * either, nothing is drawn.
   */
  private void paintStatus(Graphics g) {
    int x, y = 3;
    if (statusCode == 1) {
      // loading

      if (spinnerSprite != null) {
        x = viewWidth / 2 - spinnerSprite.getWidth() / 2;
        spinnerSprite.setRefPixelPosition(x, y);
        // Advances one animation frame per paint, so the spinner turns only as often as the view
        // repaints.
        spinnerSprite.nextFrame();
        spinnerSprite.paint(g);
      } else if (font != null) {
        WrappedText text = font.wrap("Laden...");
        text.draw(viewWidth - text.getMaxLineWidth() - 6, y, g);
      }
    } else if (statusCode == 2) {
      // failure
      if (failIcon != null) {
        x = viewWidth / 2 - failIcon.getWidth() / 2;
        g.drawImage(failIcon, x, y, Graphics.LEFT | Graphics.TOP);
      } else if (font != null) {
        WrappedText text = font.wrap("Laadfout POI");
        text.draw(viewWidth - text.getMaxLineWidth() - 6, y, g);
      }
    } else if (statusCode == 3) {
      // no network
      if (disconnectIcon != null) {
        x = viewWidth / 2 - disconnectIcon.getWidth() / 2;
        g.drawImage(disconnectIcon, x, y, Graphics.LEFT | Graphics.TOP);
      } else if (font != null) {
        WrappedText text = font.wrap("Geen verbinding");
        text.draw(viewWidth - text.getMaxLineWidth() - 6, y, g);
      }
    } else if (statusCode == 4) {
      // no pois
      if (noPoiIcon != null) {
        x = viewWidth / 2 - noPoiIcon.getWidth() / 2;
        g.drawImage(noPoiIcon, x, y, Graphics.LEFT | Graphics.TOP);
      } else if (font != null) {
        WrappedText text = font.wrap("Geen POI gevonden");
        text.draw(viewWidth - text.getMaxLineWidth() - 6, y, g);
      }
    }
  }

  /**
   * Called while loadVisibleTiles holds pendingTiles, so the check and the add happen together. A
   * duplicate is found through TileRequest equality, and tiles outside the current level's bounds
   * are never requested.
   */
  private void requestTile(int x, int y, int level) {
    int i = -1;
    synchronized (pendingTiles) {
      TileRequest t = new TileRequest(this, level, x, y);
      if ((i = pendingTiles.indexOf(t)) == -1) {
        if (t.tileX >= currentLevel.getMinX() && t.tileX <= currentLevel.getMaxX()
            && t.tileY >= currentLevel.getMinY() && t.tileY <= currentLevel.getMaxY()) {

          pendingTiles.addElement(t);
          tileLoader.requestTile(level, x, y);
        }
      }
    }

  }

  /**
   * Works from the target position rather than the drawn centre, so tiles where the view is
   * heading are requested before it scrolls there.
   */
  private void loadVisibleTiles() {
    if (currentLevelId == -1) return;
    synchronized (pendingTiles) {
      int qx = viewWidth / 2;
      int qy = viewHeight / 2;
      int dx = qx - subOffsetX;
      int dy = qy - subOffsetY;
      int x = tileX;
      int y = tileY;
      while (dx > 0) {
        dx -= tileWidth;
        x--;
      }

      while (dy > 0) {
        dy -= tileHeight;
        y--;
      }

      // Collects every grid cell not in the cache, sorts them with TileRequest.compareTo and
      // requests them in that order.
      Vector tiles = new Vector();
      for (int x2 = x; x2 <= x + columnCount; x2++) {
        for (int y2 = y; y2 <= y + rowCount; y2++) {
          if (findTile(x2, y2, currentLevelId) == null)
            tiles.addElement(new TileRequest(this, currentLevelId, x2, y2));
        }
      }

      sortTileRequests(tiles, 0, tiles.size() - 1);

      while (tiles.size() > 0) {
        TileRequest t = ((TileRequest) tiles.elementAt(0));
        requestTile(t.tileX, t.tileY, t.level);
        tiles.removeElementAt(0);
      }

      tiles = null;
    }
  }

  /**
   * Expected layout: three big-endian ints (level, x, y), then the image bytes from offset 12. Any
   * exception, including a bad image, drops the data.
   */
  private void onTileData(byte[] data) {
    if (disposed) return;
    DataInputStream r = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
    try {
      int tileLevel = r.readInt();
      int tileX = r.readInt();
      int tileY = r.readInt();
      Image image = Image.createImage(data, 12, data.length - 12);

      Tile twrap = new Tile(tileLevel, tileX, tileY, image);
      synchronized (tileCache) {
        // Evicting before adding keeps the cache at or below maxTileCount after the add.
        evictTiles();
        if (!tileCache.contains(twrap)) tileCache.addElement(twrap);
        else Logger.log("error", "com.jallador.m2active.MapViewer", 1352,
            "BUG: tile loaded twice!");
      }

      // Clearing the pending entry lets the tile be requested again if it is evicted later.
      synchronized (pendingTiles) {
        TileRequest t = new TileRequest(this, tileLevel, tileX, tileY);
        pendingTiles.removeElement(t);
      }
    } catch (Exception x) {
    }
  }

  /**
   * Only sets a flag; repainting is left to whatever polls repaintPending.
   */
  public void invalidate() {
    repaintPending = true;
  }

  public void addListener(Listener listener) {
    synchronized (listeners) {
      listeners.addElement(listener);
    }
  }

  /**
   * -1 until the first move; updated whenever the position changes and read or reset through the
   * static helpers.
   */
  private long lastMoveTime = -1;

  public boolean pan(int dx, int dy) {
    return moveBy(dx, dy, false);
  }

  /**
   * Moves the target by pixels and carries into the tile index at most once per axis, so each step
   * should be under one tile. For example, subOffsetX 60, dx 10, tileWidth 64 gives 70, so tileX
   * goes up by 1 and subOffsetX becomes 6. With absolute set, the drawn centre snaps to the target
   * as well.
   */
  public boolean moveBy(int dx, int dy, boolean absolute) {
    subOffsetX += dx;
    subOffsetY += dy;

    if (subOffsetX < 0) {
      tileX--;
      subOffsetX += tileWidth;

    } else if (subOffsetX > tileWidth) {
      tileX++;
      subOffsetX -= tileWidth;

    }

    if (subOffsetY < 0) {
      tileY--;
      subOffsetY += tileHeight;

    } else if (subOffsetY > tileHeight) {
      tileY++;
      subOffsetY -= tileHeight;

    }

    // Clamps to the level: past the min edge the offset becomes 0, past the max edge it becomes a
    // full tile.
    if (tileX < currentLevel.getMinX()) {
      tileX = currentLevel.minX;
      subOffsetX = 0;
    }

    if (tileX > currentLevel.getMaxX()) {
      tileX = currentLevel.getMaxX();
      subOffsetX = currentLevel.getTileWidth();
    }

    if (tileY < currentLevel.getMinY()) {
      tileY = currentLevel.getMinY();
      subOffsetY = 0;
    }

    if (tileY > currentLevel.getMaxY()) {
      tileY = currentLevel.maxY;
      subOffsetY = currentLevel.getTileHeight();
    }

    if (absolute) {
      centerX = tileX;
      centerY = tileY;
      offsetX = subOffsetX;
      offsetY = subOffsetY;
      invalidate();
    }

    // no further movement possible at the level edges
    if (dx > 0 && tileX == currentLevel.getMaxX() || dy > 0 && tileY == currentLevel.getMaxY())
      return false;
    // At an edge the method returns false before updateSelection and lastMoveTime run, so a
    // blocked move does not count as movement.
    if (dx < 0 && tileX == currentLevel.getMinX() || dy < 0 && tileY == currentLevel.getMinY())
      return false;

    updateSelection();
    lastMoveTime = System.currentTimeMillis();

    return true;
  }

  /**
   * Splits the shift into whole tiles and a remainder; Java's % keeps the sign of dx. For example,
   * dx -70 with 64-pixel tiles gives rx -6 and tx -1; offsetX 4 becomes -2, which borrows one more
   * tile and ends at 62.
   */
  private void moveCenter(int dx, int dy) {
    synchronized (lock) {
      int rx = dx % tileWidth;
      int tx = (dx - rx) / tileWidth; // integer tile jump
      int ry = dy % tileHeight;
      int ty = (dy - ry) / tileHeight; // integer tile jump

      centerX += tx;
      centerY += ty;
      offsetX += rx;
      if (offsetX < 0) {
        centerX--;
        offsetX += tileWidth;
      } else if (offsetX > tileWidth) {
        centerX++;
        offsetX -= tileWidth;
      }

      offsetY += ry;
      if (offsetY < 0) {
        centerY--;
        offsetY += tileHeight;
      } else if (offsetY > tileHeight) {
        centerY++;
        offsetY -= tileHeight;
      }

      if (centerX < currentLevel.getMinX()) {
        centerX = currentLevel.minX;
        offsetX = 0;
      }

      if (centerX > currentLevel.getMaxX()) {
        centerX = currentLevel.getMaxX();
        offsetX = currentLevel.getTileWidth();
      }

      if (centerY < currentLevel.getMinY()) {
        centerY = currentLevel.getMinY();
        offsetY = 0;
      }

      if (centerY > currentLevel.getMaxY()) {
        centerY = currentLevel.maxY;
        offsetY = currentLevel.getTileHeight();
      }
    }

    updateSelection();
    lastMoveTime = System.currentTimeMillis();

  }

  /**
   * Manhattan distance in whole tiles from the target tile, read under lock.
   */
  private int tileDistanceTo(int px, int py) {
    int d;
    synchronized (lock) {
      int ddx = px - tileX;
      if (ddx < 0) ddx *= -1;
      int ddy = py - tileY;
      if (ddy < 0) ddy *= -1;
      d = ddx + ddy;
    }
    return d;
  }

  /**
   * Repeatedly removes the cached tile farthest from the drawn centre. Only tiles at a distance
   * above 0 can be chosen, so if all left are at distance 0 it returns with the cache still full.
   */
  private void evictTiles() {
    synchronized (tileCache) {
      Tile farthest;
      int distance = 0;
      while (tileCache.size() >= maxTileCount) {
        farthest = null;
        distance = 0;
        Enumeration e = tileCache.elements();
        while (e.hasMoreElements()) {
          Tile t = (Tile) e.nextElement();
          int d = t.distanceTo(centerX, centerY);
          if (d > distance) {
            farthest = t;
            distance = d;
          }
        }

        if (null != farthest) {
          farthest.dispose();
          tileCache.removeElement(farthest);
          farthest = null;
        }
        else return;
      }
    }
  }

  private void evictPois() {
    synchronized (poiResults) {
      // Builds the centre with 2 as its last argument, not zoomBase as elsewhere.
      TilePosition center = new TilePosition(centerX, centerY, offsetX, offsetY, currentLevel
          .getId(), 2);
      Poi farthest;
      int distance = 0;
      // Trims to maxPoiCount by dropping the farthest POI each pass; if every POI is at distance
      // 0, none is removed and it returns.
      while (poiResults.size() > maxPoiCount) {
        farthest = null;
        distance = 0;
        Enumeration e = poiResults.elements();
        while (e.hasMoreElements()) {
          Poi t = (Poi) e.nextElement();
          int d = t.distanceTo(center, currentLevel);
          if (d > distance) {
            farthest = t;
            distance = d;
          }
        }
        if (null == farthest) return;
        poiResults.removeElement(farthest);
        farthest = null;
      }
    }
  }

  /**
   * Partitions list[p..r] around its first element in place, moving elements into the hole left by
   * the pivot. Elements for which compareTo returns 2 stay right of it, those returning 0 stay
   * left, and any other result stops a scan and moves the element across. Returns the pivot's
   * final index.
   */
  private int partition(Vector list, int p, int r) {
    TileRequest x = (TileRequest) list.elementAt(p);
    int i = p;
    int j = r;
    while (true) {
      while (j > i && ((TileRequest) list.elementAt(j)).compareTo(x) == 2)
        j--;
      if (j == i) break;
      list.setElementAt(list.elementAt(j), i);
      i++;
      while (j > i && ((TileRequest) list.elementAt(i)).compareTo(x) == 0)
        i++;
      if (j == i) break;
      list.setElementAt(list.elementAt(i), j);
      j--;
    }
    list.setElementAt(x, i);
    return i;
  }

  /**
   * Recursive quicksort over partition; with the first element as pivot, an already ordered list
   * recurses once per element.
   */
  private void sortTileRequests(Vector list, int p, int r) {
    if (p >= r) return;
    int m = partition(list, p, r);
    sortTileRequests(list, p, m - 1);
    sortTileRequests(list, m + 1, r);
  }

  public void addPoi(Poi poi, boolean centerHome) {
    // centerHome marks this POI as the one setSearch keeps.
    if (centerHome) homePoi = poi;
    Vector pois = new Vector();
    pois.addElement(poi);
    addPois(pois);
  }

  public void addPois(Vector pois) {

    // Ignored in list mode, so a fixed list set by setPoiList is not changed by live updates.
    if (null != pois && !listMode) {
      synchronized (poiResults) {
        Enumeration e = pois.elements();
        while (e.hasMoreElements()) {
          Object result = e.nextElement();
          if (result instanceof Poi) {
            boolean match = false;
            boolean merge = false;
            Enumeration f = poiResults.elements();
            while (f.hasMoreElements()) {
              Object next = f.nextElement();
              Poi oi = (Poi) next;
              Poi result2 = (Poi) result;
              // Matching uses Poi.equals. A match with the same position and empty text is a
              // merge: the POI is not added and none of the effects below run. Otherwise the
              // stored POI takes the new position and text.
              if (next instanceof Poi && oi.equals(result2)) {
                // same position and no new text: only the text is taken over
                if (oi.getTilePosition().equals(result2.getTilePosition())
                    && (result2.getText() == null || result2.getText().equals(""))) {
                  merge = true;
                  oi.setText(result2.getText());
                  continue;
                }
                oi.setTilePosition(result2.getTilePosition());
                oi.setText(result2.getText());
                match = true;
              }
            }

            if (merge) continue;

            if (!match) {
              poiResults.addElement(result);
            }

            // A move-to POI also vibrates the device for 3000 ms and is passed to PoiRenderer.
            if (((Poi) result).isMoveTo()) {

              M2Active.getInstance().vibrate(3000);

              PoiRenderer.add((Poi) result);
            }

            // A route point moves the target onto it on the current level.
            if (((Poi) result).routePoint) {
              moveToTile(((Poi) result).getTilePosition(), currentLevelId);
            }

          }
        }
      }

      // Called once per batch rather than once per POI.
      invalidate();
    }

  }

  public void setPoiList(Vector pois) {
    // An empty list is ignored, so list mode always starts with at least one entry selected.
    if (pois.size() <= 0) return;
    synchronized (poiResults) {
      listMode = true;
      selectedIndex = 0;
      poiResults = pois;
    }
    // Recomputes rowCount now that the list header takes space.
    setLevel(currentLevel);
  }

  public boolean selectPoi(String key) {
    synchronized (poiResults) {
      Enumeration e = poiResults.elements();
      while (e.hasMoreElements()) {
        Poi next = (Poi) e.nextElement();
        // Takes the first POI whose key equals the argument, or equals it with "NUM" in front.
        if (next.getKey().equals(key)) {
          moveToTile(next.getTilePosition(), currentLevelId);
          return true;
        }

        if (("NUM" + next.getKey()).equals(key)) {
          moveToTile(next.getTilePosition(), currentLevelId);
          return true;
        }

      }

      return false;
    }
  }

  /**
   * Expects the parser just inside a poi element and reads its child elements until the closing
   * poi tag. Each text child is read by stepping once and calling getText. Unknown tags are
   * skipped, and a moveto tag sets the flag whatever its content. Without a coords child the POI
   * gets a null position.
   */
  public static Poi parsePoi(XmlParser p) {
    TilePosition coords = null;
    String text = "";
    String key = "";
    String interestingText = "";
    String icon = null;
    String selected = null;
    String url = null;
    String id = null;
    String directionIcon = null;
    boolean moveTo = false;

    int eventType = p.next();
    while (true) {
      if (XmlParser.END_TAG == eventType) {
        if (p.getName().equals("poi")) break;
      }

      if (XmlParser.START_TAG == eventType) {
        if (p.getName().equals("text")) {
          p.next();
          text = p.getText();
        }
        else if (p.getName().equals("key")) {
          p.next();
          key = p.getText();
        }
        else if (p.getName().equals("icon")) {
          p.next();
          icon = p.getText();
        }
        else if (p.getName().equals("directionicon")) {
          p.next();
          directionIcon = p.getText();
        }
        else if (p.getName().equals("url")) {
          p.next();
          url = p.getText();
        }
        else if (p.getName().equals("id")) {
          p.next();
          id = p.getText();
        }
        else if (p.getName().equals("moveto")) {
          p.next();
          moveTo = true;
        }
        else if (p.getName().equals("interestingtext")) {
          p.next();
          interestingText = p.getText();
        }
        else if (p.getName().equals("selected")) {
          p.next();
          selected = p.getText();
        }
        else if (p.getName().equals("coords")) {
          coords = parseCoords(p);
        }
      }

      eventType = p.next();
    }

    Poi poi = new Poi(coords, icon, selected, key, text, url, id, moveTo, interestingText);
    if (directionIcon != null) poi.setDirectionIcon(directionIcon);
    return poi;

  }

  /**
   * Reads integer children until the closing coords tag. Missing values default to 0, radius to
   * -1; a non-numeric value throws NumberFormatException to the caller.
   */
  public static TilePosition parseCoords(XmlParser p) {
    int zoom = 0;
    int x = 0;
    int y = 0;
    int tileX = 0;
    int tileY = 0;
    int radius = -1;
    int eventType = p.next();
    while (true) {
      if (XmlParser.END_TAG == eventType) {
        if (p.getName().equals("coords")) break;
      }

      if (XmlParser.START_TAG == eventType) {
        if (p.getName().equals("zoom")) {
          p.next();
          String str = p.getText();
          if (null != str) zoom = Integer.parseInt(str);
        }
        else if (p.getName().equals("x")) {
          p.next();
          String str = p.getText();
          if (null != str) x = Integer.parseInt(str);
        }
        else if (p.getName().equals("y")) {
          p.next();
          String str = p.getText();
          if (null != str) y = Integer.parseInt(str);
        }
        else if (p.getName().equals("tilex")) {
          p.next();
          String str = p.getText();
          if (null != str) tileX = Integer.parseInt(str);
        }
        else if (p.getName().equals("tiley")) {
          p.next();
          String str = p.getText();
          if (null != str) tileY = Integer.parseInt(str);
        }
        else if (p.getName().equals("radius")) {
          p.next();
          String str = p.getText();
          if (null != str) radius = Integer.parseInt(str);
        }
      }

      eventType = p.next();
    }

    TilePosition pos = new TilePosition(x, y, tileX, tileY, zoom, zoomBase, radius);
    return pos;
  }

  public void nextPoi() {
    if (selectedIndex < poiResults.size() - 1) selectedIndex++;
    scrollToSelected();
  }

  public void prevPoi() {
    if (selectedIndex > 0) selectedIndex--;
    scrollToSelected();
  }

  private void scrollToSelected() {
    // scroll list
    int from = selectedIndex - 1;
    if (from > poiResults.size() - 3) {
      from = poiResults.size() - 3;
    }
    if (from < 0) {
      from = 0;
    }

    scrollTarget = from * TextPainter.getHeight();

    synchronized (poiResults) {
      Poi selectedPoi = (Poi) poiResults.elementAt(selectedIndex);
      // Unless the user has zoomed, jumps to the level whose id is listLevelId before centering on
      // the selected POI.
      if (!zoomChanged) selectLevel(listLevelId);

      // Centres the map target on the selected POI at whatever level is current after the optional
      // switch.
      moveToTile(selectedPoi.getTilePosition(), currentLevel.getId());
    }
  }

  public TilePosition currentArea() {
    // A snapshot of the drawn centre, read without taking lock.
    return new TilePosition(centerX, centerY, offsetX, offsetY, currentLevelId, zoomBase);
  }

  public void setOverlay(FormItem overlay) {
    this.overlay = overlay;
  }

  /**
   * Listener callback for a single POI from the channel; it goes through the same merge rules as
   * addPois.
   */
  public void onPoi(Poi poi) {
    Vector pois = new Vector();
    pois.addElement(poi);

    addPois(pois);
  }

  public void setSearch(String search) {
    synchronized (poiResults) {
      // Clears old results before the new query, keeping only the home POI if one was set.
      poiResults.removeAllElements();
      if (homePoi != null) {
        poiResults.addElement(homePoi);
        selectedPoi = homePoi;
      }
      else selectedPoi = null;

    }

    if (poiChannel != null) poiChannel.sendString(search);

    // After sending the query string, asks for POIs in the current area, which also sets the
    // loading state.
    if (poiChannel != null && currentLevel != null) requestPois();
  }

  public void setGpsState(int gpsState) {
    this.gpsState = gpsState;
  }

  public void onMessage(String status) {
    // "done" clears the status, "fail" shows failure and "none" shows no POIs. Any other string
    // leaves statusCode as it is but still requests a repaint.
    if (status.equals("done")) statusCode = 0;
    else if (status.equals("fail")) statusCode = 2;
    else if (status.equals("none")) statusCode = 4;

    invalidate();
  }

  private void requestPois() {
    // statusCode becomes 1 (spinner) only when sendBounds reports the request went out, otherwise
    // 0.
    if (poiChannel.sendBounds(new TilePosition(centerX, centerY, offsetX, offsetY, currentLevel
        .getId(), 2)))
      statusCode = 1;
    else statusCode = 0;
  }

  // static access to private members for the loader and worker classes
  static void pumpTiles(MapView view) {
    view.loadVisibleTiles();
  }

  static void applyTileData(MapView view, byte[] data) {
    view.onTileData(data);
  }

  /**
   * Returns the code it was given.
   */
  static int setLoadState(MapView view, int statusCode) {
    view.statusCode = statusCode;
    return statusCode;
  }

  static int distanceFromCenter(MapView view, int x, int y) {
    return view.tileDistanceTo(x, y);
  }

  static void moveCenterBy(MapView view, int dx, int dy) {
    view.moveCenter(dx, dy);
  }

  static long getLastMoveTime(MapView view) {
    return view.lastMoveTime;
  }

  static long setLastMoveTime(MapView view, long lastMoveTime) {
    view.lastMoveTime = lastMoveTime;
    return lastMoveTime;
  }

  static void refreshPoiStatus(MapView view) {
    view.requestPois();
  }

  static void trimPois(MapView view) {
    view.evictPois();
  }

  static int getStatusCode(MapView view) {
    return view.statusCode;
  }

  /**
   * Status shown by paintStatus: 0 none, 1 loading, 2 failure, 3 no network, 4 no POIs.
   */
  private int statusCode = 0;

  /**
   * Instance initializers, but they are assigned before the constructor body runs, which builds
   * the scale bar from them.
   */
  int scaleBarWidth = 17;

  int scaleBarHeight = 100;

  Sprite spinnerSprite = null;

  Image failIcon = null;

  Image disconnectIcon = null;

  Image noPoiIcon = null;

  Font2 font = null;

}
