/*
 * Builds a map scene from XML. parseTag receives each start tag and collects zoom levels, the
 * start viewport, points of interest or route directions, a zoom factor, flags, a follow-up URL
 * and an optional banner; other tags go to Scene. onEvent then builds a MapView from the collected
 * state, wraps it in a CommandCanvas and marks the scene loaded. openMap sends the view's current
 * tile position to the collected URL.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

public class MapHandler extends Scene {
  MapView mapView;
  TilePosition viewport = null;
  String megamapUrl;
  boolean usePoiLoader = false;
  /**
   * Zero means no factor tag has been read, so coords parsed earlier keep their own scale base.
   */
  int zoomFactor = 0;
  Vector levels;
  Vector pois;
  Vector directions;
  FormItem banner = null;
  boolean selectLocation;
  String url;

  public MapHandler(AppContext context, String id, M2Active midlet) {
    super(context, id, midlet);
    this.levels = new Vector();
    this.pois = new Vector();
  }

  public void parseTag(XmlParser inEvent) {
    if (inEvent.getName().equals("level")) {
      Level level = parseLevel(inEvent);
      levels.addElement(level);
    } else if (inEvent.getName().equals("coords")) {
      viewport = MapView.parseCoords(inEvent);
      // The factor may arrive before or after coords; both branches apply it, so the order of the
      // two tags does not matter.
      if (zoomFactor != 0) {
        viewport.setScaleBase(zoomFactor);
      }
    } else if (inEvent.getName().equals("pois")) {
      pois = parsePois(inEvent);
    } else if (inEvent.getName().equals("directions")) {
      directions = parseDirections(inEvent);
    } else if (inEvent.getName().equals("factor")) {
      // next() moves to the text event. A null text leaves the old value, and non-numeric text
      // makes parseInt throw NumberFormatException out of parsing.
      inEvent.next();
      String s = inEvent.getText();
      if (null != s) {
        zoomFactor = Integer.parseInt(s);
      }

      if (viewport != null) {
        viewport.setScaleBase(zoomFactor);
      }
    } else if (inEvent.getName().equals("usepoiloader")) {
      // Only the presence of this tag counts; any content is not read.
      usePoiLoader = true;
    } else if (inEvent.getName().equals("url")) {
      inEvent.next();
      url = inEvent.getText();
    } else if (inEvent.getName().equals("banner")) {
      banner = parseBanner(inEvent);
    } else if (inEvent.getName().equals("selectlocation")) {
      selectLocation = true;
    } else {
      super.parseTag(inEvent);
    }
  }

  /**
   * Reads child tags until the closing level tag. Missing children stay 0, and unknown children
   * are passed to Scene.parseTag.
   */
  private Level parseLevel(XmlParser inEvent) {
    int zoom = 0;
    int left = 0;
    int right = 0;
    int top = 0;
    int bottom = 0;
    int tilewidth = 0;
    int tileheight = 0;
    int eventType = inEvent.next();
    while (XmlParser.END_TAG != eventType || !inEvent.getName().equals("level")) {
      if (XmlParser.START_TAG == eventType) {
        if (inEvent.getName().equals("zoom")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            zoom = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("left")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            left = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("right")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            right = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("top")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            top = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("bottom")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            bottom = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("tilewidth")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            tilewidth = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("tileheight")) {
          inEvent.next();
          String s = inEvent.getText();
          if (null != s) {
            tileheight = Integer.parseInt(s);
          }
        } else if (inEvent.getName().equals("megamap")) {
          inEvent.next();
          // The megamap URL is stored on the handler, not on the level, so with several levels the
          // last one read wins.
          megamapUrl = inEvent.getText();
        } else {
          super.parseTag(inEvent);
        }
      }

      eventType = inEvent.next();
    }

    return new Level(zoom, left, right, top, bottom, tilewidth, tileheight);
  }

  /**
   * Only a mixscene child has effect: its start tags feed a new MixScene. A BannerView is returned
   * even when no mixscene was found.
   */
  private FormItem parseBanner(XmlParser inEvent) {
    MixScene itemScene = null;
    int eventType = inEvent.next();
    while (XmlParser.END_TAG != eventType || !inEvent.getName().equals("banner")) {
      if (XmlParser.START_TAG == eventType) {
        if (inEvent.getName().equals("mixscene")) {
          itemScene = new MixScene(null, null, client);
          int subEventType = inEvent.next();
          while (XmlParser.END_TAG != subEventType || !inEvent.getName().equals("mixscene")) {
            if (XmlParser.START_TAG == subEventType) {
              itemScene.parseTag(inEvent);
            }

            subEventType = inEvent.next();
          }
        } else {
          // Skips one more event after any other start tag.
          inEvent.next();
        }
      }

      eventType = inEvent.next();
    }
    BannerView item = new BannerView(false);
    if (itemScene != null) {
      // The MixScene's onEvent receives the BannerView being returned.
      itemScene.onEvent(item);
    }
    return item;
  }

  private Vector parsePois(XmlParser inEvent) {
    Vector poiList = new Vector();
    int eventType = inEvent.next();
    while (XmlParser.END_TAG != eventType || !inEvent.getName().equals("pois")) {
      if (XmlParser.START_TAG == eventType) {
        if (inEvent.getName().equals("poi")) {
          Poi poi = MapView.parsePoi(inEvent);
          // Entries for which parsePoi returns null are dropped.
          if (poi != null) {
            poiList.addElement(poi);
          }
        } else {
          super.parseTag(inEvent);
        }
      }

      eventType = inEvent.next();
    }

    return poiList;
  }

  private Vector parseDirections(XmlParser inEvent) {
    Vector poiList = new Vector();
    int eventType = inEvent.next();
    while (XmlParser.END_TAG != eventType || !inEvent.getName().equals("directions")) {
      if (XmlParser.START_TAG == eventType) {
        if (inEvent.getName().equals("poi")) {
          Poi poi = MapView.parsePoi(inEvent);
          if (poi != null) {
            // Same as parsePois, except that each entry is marked as a route point.
            poi.setRoutePoint(true);
            poiList.addElement(poi);
          }
        } else {
          super.parseTag(inEvent);
        }
      }

      eventType = inEvent.next();
    }

    return poiList;
  }

  /**
   * Expects a coords tag to have been parsed, since viewport is used without a null check.
   */
  public void onEvent(BannerView screen) {
    mapView = new MapView(0, 0, levels, zoomFactor, usePoiLoader, selectLocation);
    mapView.moveToTile(viewport, viewport.getZoom());

    // Directions replace the POI list and take precedence. pois starts as an empty Vector, so it
    // is added whenever there are no directions.
    if (directions != null) {
      mapView.setPoiList(directions);
    } else if (pois != null) {
      mapView.addPois(pois);
    }

    if (banner != null) {
      mapView.setOverlay(banner);
    }

    // The canvas is stored in the screen field before Scene.onEvent runs, and loaded is set only
    // after both.
    this.screen = new CommandCanvas(mapView, selectLocation, this);
    super.onEvent(screen);

    this.loaded = true;
  }

  public void openMap() {
    TilePosition area = mapView.currentArea();
    // Builds a query string such as "x=12&y=7&tilex=30&tiley=40&zoom=3", from tile 12,7 at offset
    // 30,40 and zoom 3.
    String data = "x=" + area.getTileX() + "&y=" + area.getTileY() + "&tilex=" + area.getOffsetX() + "&tiley=" + area.getOffsetY() + "&zoom=" + area.getZoom();
    M2Active.getInstance().openScene(url, data, null, (byte) 0, true, null);
  }

  public void dispose() {
    // The map view is disposed before the base scene, and the field is cleared so a second call
    // skips it.
    if (mapView != null) {
      mapView.dispose();
      mapView = null;
    }
    super.dispose();
  }

  public void releaseResources() {

  }
}
