/*
 * A map widget that sits inline in a form and can grow into a full-screen modal dialog around a
 * tile map view. The constructor builds the view (a StatefulList when stateful), adds the POIs,
 * positions it unless saved state exists, registers with Overlays and loads the GPS and cell-id
 * preferences. A FIRE key in handleKey calls openMap, which sets the animation rectangle to expand
 * from the inline position to the screen, and each isVisible call moves that rectangle closer
 * until closeMap's return trip settles and clears the modal. While the dialog is open, keyPressed
 * and paint dispatch on mode: 0 is the map, 2 the GPS question, 3 the popup menu and 10 the state
 * after the question is answered with FIRE.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapItem extends LayoutItem implements Listener, ItemActionListener, Overlay,
        CommandListener, QueryField {
    /**
     * Set in the constructor and nulled by destroy; of the methods here only onSizeChanged,
     * paintContent and onTraverse check it for null.
     */
    private MapView mapView;

    /**
     * Inline size, written by onSizeChanged and setSize; openMap and closeMap use it to compute
     * the inline rectangle.
     */
    private int mapWidth = 0, mapHeight = 0; 

    /**
     * Computed by applyStyle; 0 makes getHeightForWidth and getPreferredWidth fall back to
     * mapHeight and screen width.
     */
    private int menuWidth = -1, menuHeight = -1;
    /* menu */

    private static boolean firstRun = true;
    /**
     * Static, so once any instance records an answer to the GPS question, no MapItem asks it
     * again.
     */
    private static boolean gpsPrompt = true;

    /**
     * Set only by setSize; used as the expanded dialog size and for placing soft keys, the menu
     * and the warning panel.
     */
    private int screenWidth = -1, screenHeight = -1;

    /**
     * Computed in isVisible as edge minus origin, giving the current dialog size passed to the map
     * view and used by paint.
     */
    private int deltaWidth = -1, deltaHeight = -1;
    /**
     * Current dialog rectangle; the width and height fields hold the right and bottom edges, not
     * sizes.
     */
    private int animX = -1, animY = -1, animWidth = -1, animHeight = -1;
    /**
     * Rectangle that isVisible moves the anim fields toward, in the same edge form.
     */
    private int targetX = -1, targetY = -1, targetWidth = -1, targetHeight = -1;
    /**
     * Last position from paintAt, so the dialog grows out of and shrinks back into the inline
     * spot.
     */
    private int originX = -1, originY = -1;

    /**
     * True from openMap until the closing animation reaches its targets; gates key handling and
     * dialog painting.
     */
    private boolean dialogActive = false;
    /**
     * Set by closeMap so isVisible ends the dialog once every anim value equals its target.
     */
    private boolean settling = false;
    private M2Active app = null;

    boolean autoCenter = false;
    
    /**
     * Set by refresh and cleared by the next isVisible, which then reports a change.
     */
    private volatile boolean repaintRequested = false;
    /**
     * Cleared by onShow, so only the first traversal after showing starts the view and builds the
     * menu.
     */
    private volatile boolean pressed = false;
    /**
     * Makes sure mapView.start runs at most once, whether from the constructor or from onTraverse.
     */
    private boolean started = false;

    private boolean usingCurrentLocation = false;
    private TilePosition startPosition;
    /**
     * Preferred over startPosition when recentering; set by setSelectedPosition or from the
     * current tile.
     */
    private TilePosition selectedPosition = null;
    private int startLevel;
    private boolean centerOnStart = false;

    /**
     * 0 map, 2 GPS question, 3 popup menu, 10 after a FIRE answer to the question.
     */
    private int mode = 0; 
    
    private Font2 font;
    private WrappedText text;
    
    private boolean hasMenu;

    /**
     * Indices 0 to 2 read from and written to SettingsStore; for gpsMode, openMap starts the
     * location service on 0, asks the question on 1 while it is still pending, and requests a fix
     * on 2.
     */
    int cellIdMode = 1;
    int gpsMode = 1;
    int delayMode = 0;

	/* menu related members */
	private Vector commands = null;
	/**
	 * Rebuilt by createMenu on each first traversal; stays null when commands is null.
	 */
	private BannerView menu = null;
	/**
	 * Space added above and below soft key labels when the bar height is measured.
	 */
	private static int padding = 5;
	/**
	 * Static and loaded once in the constructor, then shared by all instances; the bar background
	 * is skipped while it is null.
	 */
	private static Image backImage = null;
	/**
	 * Height of the soft key bar from the last paint, used to keep the attribution text above it.
	 */
	private int softKeyHeight = 0;
	/**
	 * An empty label makes drawSoftKeys use its default right-hand label.
	 */
	private String closeLabel = "";
	/**
	 * Time of the previous handlePan call; handlePan speeds up or slows down panning from the gap
	 * since this time.
	 */
	private long lastKeyTime = -1;
	private long lastUpdateTime = -1;
	/**
	 * Pixels moved per pan step, tuned by handlePan within roughly 3 up to a little over mapWidth
	 * / 8.
	 */
	int panStep = 5;

	/**
	 * Size fields are still 0 here, so the view gets its real size later from onSizeChanged or
	 * setSize.
	 */
	protected MapItem(M2Active app, Vector levels, int zoom, boolean hasMenu,
			int startLevel, Vector pois, TilePosition startPosition,
			boolean inModal, boolean inStandalone, boolean autoCenter, boolean centerOnStart,
			boolean startRunning, Vector commands, boolean stateful, Style2 style) {

        super(null, style);

    	this.app = app;
    	this.autoCenter = autoCenter;
    	this.hasMenu = hasMenu;
    	
        // Both branches get a 0 by 0 view; isStateSaved below applies only to the StatefulList
        // branch.
        if (stateful)
        	mapView = new StatefulList(mapWidth, mapHeight, levels, zoom, hasMenu, autoCenter);
        else
        	mapView = new MapView(mapWidth, mapHeight, levels, zoom, hasMenu, autoCenter);

        // Exactly one POI goes through addPoi with the flag set; any other count, including none,
        // goes through addPois, so pois must not be null.
        if (pois.size() == 1)
        	mapView.addPoi((Poi)pois.elementAt(0), true);
        else
        	mapView.addPois(pois); 

        this.startPosition = startPosition;
        this.startLevel = startLevel;
        
        this.centerOnStart = centerOnStart;
        
        // A StatefulList that has restored saved state keeps its position; every other view jumps
        // to the start position and level.
        if (!stateful || (stateful && !((StatefulList)mapView).isStateSaved())) {
          mapView.jumpTo(startPosition, startLevel, true);
          mapView.selectLevel(startLevel);
        }
        // A marker is only placed when centering on start and the position's extra level is not
        // -1.
        if (centerOnStart && startPosition.getExtraLevel() != -1)
          mapView.setMarker(startPosition);
        mapView.addListener(this);

    	// Registers this item with Overlays; destroy removes it again.
    	Overlays.getInstance().add(this);
        // Without a menu, commands stays null, so onTraverse never builds one.
        if (hasMenu) this.commands = commands;
        resetAnimation();
        loadPreferences();
        
        // A failed load is only logged, and the soft key bar is then drawn without a background
        // image.
        try {
          if (backImage == null)
          	backImage = Image.createImage("/menubg.png");
        } catch (IOException e) {
          Logger.log("error", "com.jallador.m2active.MapItem", 175, "Error loading menubar image!");
        }
                
        // go straight to gps if we're centering or if we have a marker.
        if (centerOnStart || selectedPosition != null) gpsMode = 1;
        
        // Passes the view whatever gpsMode holds after preferences and the line above.
        mapView.setGpsState(gpsMode);
        // Without startRunning the view is started on the first traversal instead.
        if (startRunning) {
        	started = true;
        	mapView.start();
        }
	}

	/**
	 * Builds a new popup menu from commands, with one CommandItem each, limited to screenHeight as
	 * last recorded by setSize.
	 */
	private void createMenu() {
		menu = new BannerView(true, StyleRegistry.popupMenu);
		if (screen == null)
			screen = getScreen();
		
		int height = screenHeight;
		
		menu.setMaxHeight(height);
		if (commands.size() > 0) {
			for (int i=0; i < commands.size(); i++) {
				Command command = (Command) commands.elementAt(i);
				
				CommandItem item;
				// A command that carries a submenu passes the submenu to the item; every other
				// command gets the menuItem style.
				if (command instanceof ExtendedCommand &&
						((ExtendedCommand) command).getSubmenu() != null)
					 item = new CommandItem(command, this, ((ExtendedCommand) command).getSubmenu());
				else
					 item = new CommandItem(command, this, StyleRegistry.menuItem);

				item.screen = this.screen;
				menu.addItem(item);
			}
			// Selects the first entry, but only when the menu has entries.
			menu.selectIndex(0);
		}
		setListener(this);
	}


	private void resetAnimation() {
	}

	/**
	 * Clears the modal first if the dialog is open, then unregisters and disposes the view; the
	 * null check stops a repeated call from disposing twice.
	 */
	public void destroy() {
		if (dialogActive)
			Overlays.getInstance().clearModal(this);
		Overlays.getInstance().remove(this);
		if (mapView != null) {
			mapView.dispose();
			mapView = null;
		}
	}
	
	/**
	 * Needs mapView, so it must not follow destroy.
	 */
	public void pause() {
		mapView.stop();
	}

	/**
	 * Style key 218 gives the menu width and 290 the height, as "N%" of the display width (content
	 * height for height), a plain integer, or a negative value counted back from the full width or
	 * height. Unparsable text gives 0. With a 240 wide display, "80%" gives 192, "-40" gives 200,
	 * and "-10%" gives -24 and then 216.
	 */
	public void applyStyle(Style2 style) {
		super.applyStyle(style);

		String sMenuWidth = style.getString(218);
		if (sMenuWidth.endsWith("%")) {
			try {
				menuWidth = Integer.parseInt(sMenuWidth.substring(0, sMenuWidth
						.length()-1));
				menuWidth = menuWidth * getDisplayable().getWidth() / 100;
			} catch (NumberFormatException e) {
				menuWidth = 0;
			}
		} else {
			try {
				menuWidth = Integer.parseInt(sMenuWidth);
			} catch (NumberFormatException e) {
				menuWidth = 0;
			}
		}
		if (menuWidth < 0) {
			menuWidth += getDisplayable().getWidth();
		}
		
		String sMenuHeight = style.getString(290);
		if (sMenuHeight.endsWith("%")) {
			try {
				menuHeight = Integer.parseInt(sMenuHeight.substring(0, sMenuHeight
						.length()-1));
				menuHeight = menuHeight * getScreen().contentHeight / 100;
			} catch (NumberFormatException e) {
				menuHeight = 0;
			}
		} else {
			try {
				menuHeight = Integer.parseInt(sMenuHeight);
			} catch (NumberFormatException e) {
				menuHeight = 0;
			}
		}
		if (menuHeight < 0) {
			menuHeight += getScreen().getHeight();
		}
	}
	
	/**
	 * The displayable the app's Display currently shows, as SceneCanvas reports it.
	 */
	public Displayable getDisplayable() {
        Display display = Display.getDisplay(M2Active.getInstance());
        return SceneCanvas.getCurrentDisplayable(display);		
	}
    /**
     * Each store maps "0", "1", … to "true" or "false", and the last index holding "true" wins.
     * For example {"0":"false","1":"true","2":"false"} gives 1. An empty store leaves the default,
     * and a missing key throws inside the loop, which is swallowed and keeps whatever was set so
     * far.
     */
    private void loadPreferences() {
        try {
            Hashtable values = new SettingsStore("allowcellid").getAll();
            for (int i = 0; i < values.size(); i++) {
                if (((String) values.get("" + i)).equals("true"))
                    cellIdMode = i;
            }
        } catch (Exception e) {
        }

        try {
            Hashtable values = new SettingsStore("allowgps").getAll();
            for (int i = 0; i < values.size(); i++) {
                if (((String) values.get("" + i)).equals("true"))
                    gpsMode = i;
            }
        } catch (Exception e) {
        }

        try {
            Hashtable values = new SettingsStore("allowdelayquestion")
                    .getAll();
            for (int i = 0; i < values.size(); i++) {
                if (((String) values.get("" + i)).equals("true"))
                    delayMode = i;
            }
        } catch (Exception e) {
        }
    }

    /**
     * key names one store ("cellid", "gps", "delayinfo") or "all". Keys "0" to "2" of that store
     * are written, with "true" only at the current mode index. Any other key writes nothing, and
     * all errors are swallowed.
     */
    private void savePreferences(String key) {
        try {
            SettingsStore cellId = new SettingsStore("allowcellid");
            SettingsStore gps = new SettingsStore("allowgps");
            SettingsStore delayQuestion = new SettingsStore(
            "allowdelayquestion");

            for (int i = 0; i <= 2; i++) {
                if (key.equals("cellid") || key.equals("all")) {

                    if (cellIdMode == i)
                        cellId.putAndSave("" + i, "true");
                    else
                        cellId.putAndSave("" + i, "false");
                }

                if (key.equals("gps") || key.equals("all")) {

                    if (gpsMode == i)
                        gps.putAndSave("" + i, "true");
                    else
                        gps.putAndSave("" + i, "false");
                }
                if (key.equals("delayinfo") || key.equals("all")) {
                    if (delayMode == i)
                        delayQuestion.putAndSave("" + i, "true");
                    else
                        delayQuestion.putAndSave("" + i, "false");
                }
            }

        } catch (Exception e) {
        }
    }
	
	/**
	 * A non-zero style height wins and is also stored in height; otherwise the inline map height
	 * is used, and width is ignored.
	 */
	protected int getHeightForWidth(int width) {
		if (menuHeight != 0) {
			height = menuHeight;
			return menuHeight;
		}
		return mapHeight;
	}
	
	/**
	 * A non-zero style width wins over the screen width.
	 */
	protected int getPreferredWidth(int height) {
		if (menuWidth != 0) return menuWidth;
		return getScreen().getWidth();
	}
	
    /**
     * Called on every inline paint, so the view is only resized when the size really changes.
     */
    protected void onSizeChanged(int w, int h) {   	
        height = h;
        
        if (mapWidth != w || mapHeight != h) {
            mapWidth = w;
            mapHeight = h;
            if (null != mapView) {
                mapView.setViewSize(w, h);
            }
        }
    }
    
    /**
     * Full-screen size: the anim and target rectangles are reset to 0,0 up to w,h, so any running
     * animation stops, and a repaint is flagged.
     */
    public void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        mapWidth = w;
        mapHeight = h;
        targetX = animX = 0;
    
        targetWidth = animWidth = w;
    
        targetY = animY = 0;

        targetHeight = animHeight = h;

        if (null != mapView)
            mapView.setViewSize(w, h);
        
        refresh();
    }

    /**
     * Syncs the inline size into the view before painting it.
     */
    protected void paintContent(Graphics g, int w, int h) {
        if (dialogActive)
            // hide the widget when it's open as a dialog, the
            // dialog will paint itself
            return;
        if (mapView != null) {
        	onSizeChanged(w, h);
            mapView.paint(g);
        }               
    }

    /**
     * Clears mapHeight and recomputes the menu sizes from the current style before the base reset.
     */
    protected void reset() {
        mapHeight = 0;
        if (style != null) {
            applyStyle(style);
        }
        super.reset();
    }


    /**
     * The first traversal after onShow starts the view once, shows its overlay and rebuilds the
     * menu. For UP and DOWN the whole map is reported as the visible rectangle, while LEFT and
     * RIGHT leave it unchanged.
     */
    protected boolean onTraverse(int gameAction, int w, int h, int[] visRect_inout) {
    	if (! pressed && mapView != null) {
    		pressed = true;
            if (! started) {
            	started = true;
            	mapView.start();
            }
    		mapView.showOverlay();
           	if (commands != null) createMenu();
    	}
        if (visRect_inout.length == 4) {
            switch (gameAction) {
                case Canvas.UP:
                case Canvas.DOWN:
                    visRect_inout[0] = 0;
                    visRect_inout[1] = 0;
                    visRect_inout[2] = mapWidth;
                    visRect_inout[3] = mapHeight;
                    break;
                case Canvas.LEFT:
                case Canvas.RIGHT:
                    break;
            }
        }
        return false;
    }
    
    /**
     * Re-arms the first-traversal block in onTraverse.
     */
    protected void onShow() {
      pressed = false;  
    }
    
    /**
     * FIRE from any key other than 5 opens the dialog, so a key 5 mapped to FIRE still goes to the
     * base class; while the dialog is open, keys are left to keyPressed.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        if (dialogActive)
            return false;
        
        if (keyCode != Canvas.KEY_NUM5 && gameAction == Canvas.FIRE) {
            openMap();
            return true;
        }
        else return super.handleKey(keyCode, gameAction);
    }

    /**
     * Built from the view's current area. For example, tile 10,20 with offset 3,4 at zoom 12 gives
     * "x=10&y=20&tilex=3&tiley=4&zoom=12".
     */
    public String toQueryString() {
        TilePosition pos = mapView.currentArea();
        return "x=" + pos.getTileX() + "&y=" + pos.getTileY() + "&tilex="
                + pos.getOffsetX() + "&tiley=" + pos.getOffsetY() + "&zoom="
                + pos.getZoom();
    }
    
    public void refresh() {
        repaintRequested = true;
    }
    
    /**
     * Extended command URLs can be "poi:<id>" (e.g. "poi:42" selects "42"), "navtome" or
     * "zoom:in"/"zoom:out". Every command, handled or not, ends in mode 0 with a repaint, which
     * closes the menu. The URL must not be null.
     */
    public void onItemCommand(Command command, FormItem item) {
    	if (command instanceof ExtendedCommand) {
    		String url = ((ExtendedCommand)command).getUrl();
    		if (url.startsWith("poi:")) {
    			String poiId = url.substring(4);
    			mapView.selectPoi(poiId);
    		} else if (url.equals("navtome")) {
				// The current tile replaces the selection only when location is both enabled and
				// available; otherwise an earlier selection or the start position is used.
				if (LocationService.getInstance().isEnabled() && LocationService.getInstance().isAvailable()) {
					selectedPosition = TilePosition.currentTile();
					usingCurrentLocation = true;
				}
				if (selectedPosition != null)
					mapView.jumpTo(selectedPosition, startLevel, false);
				else
					mapView.jumpTo(startPosition, startLevel, false);
    		} else if (url.startsWith("zoom:")) {
    			String zoomType = url.substring(5);
    			if (zoomType.equals("in"))
    				mapView.zoomIn();
    			else if (zoomType.equals("out"))
    				mapView.zoomOut();

    		}
    	}
    	mode = 0;
    	repaint();
    }
    
    // API required for QueryField interface
    public String getValue() {
        return null;
    }
    // API required for QueryField interface
    public String getName() {
        return null;
    }

    /**
     * Advances the dialog animation by one step. X and width close half the remaining gap, Y and
     * height a fifth, using integer division. For example, Y moves from 100 toward 0 in steps of
     * 80, 64, 52 …, and once the gap is below 5 the delta is 0, so the value snaps to the target.
     * Returns true while anything moved or a repaint was flagged.
     */
    public boolean isVisible() {
        boolean result = false;
        if (dialogActive) {

            if (animX != targetX) {
                int delta = (targetX - animX) / 2;
                animX += delta;
                if (delta == 0)
                    animX = targetX;
                result |= true;
            }
            if (animWidth != targetWidth) {
                int delta = (targetWidth - animWidth) / 2;
                animWidth += delta;
                if (delta == 0)
                    animWidth = targetWidth;
                result |= true;
            }
            if (animY != targetY) {
                int delta = (targetY - animY) / 5;
                animY += delta;
                if (delta == 0)
                    animY = targetY;
                result |= true;
            }
            if (animHeight != targetHeight) {
                int delta = (targetHeight - animHeight) / 5;
                animHeight += delta;
                if (delta == 0)
                    animHeight = targetHeight;
                result |= true;
            }
            // Only the closing animation sets settling, so the dialog ends and the view returns to
            // its inline size once the rectangle is back at the inline spot.
            if (settling && animX == targetX && animWidth == targetWidth
                    && animY == targetY && animHeight == targetHeight) {
                settling = false;
                dialogActive = false;
                Overlays.getInstance().clearModal(this);
                mapView.setViewSize(mapWidth, mapHeight);
            }
            deltaWidth = (animWidth - animX);
            deltaHeight = (animHeight - animY);
            if (result)
                mapView.setViewSize(deltaWidth, deltaHeight);
        }
        if (repaintRequested) {
            repaintRequested = false;
            result |= true;
        }
        return result;
    }

    /**
     * Stores the inline origin before the base paint, for openMap and closeMap.
     */
    public void paintAt(int x, int y, int w, int h, Graphics g) {
        originX = x;
        originY = y;
        super.paintAt(x, y, w, h, g);
    }

    /**
     * Does nothing when the dialog is already open. The start edges include both borders plus 1:
     * originX 10, mapWidth 200 and border 2 give a right edge of 215. GPS handling is skipped when
     * centering on start; a failure to start the service is ignored. With gpsMode 1 and the
     * question pending, the question is shown only if the service is not enabled.
     */
    private void openMap() {
        if (!dialogActive) {
            mapView.hideOverlay();

            animWidth = originX + mapWidth + borderWidth + borderWidth + 1;
            animHeight = (originY) + mapHeight + borderWidth + borderWidth + 1;
            animX = originX;
            animY = originY;
            targetX = 0;
            targetWidth = (screenWidth);
            targetY = 0;
            targetHeight = (screenHeight);
            Overlays.getInstance().setModal(this);
            dialogActive = true;
            // only start loc service if location is not set
            if (!centerOnStart) {
                switch (gpsMode) {
                    case 0:
                    	try {
                    		LocationService.getInstance().start();	
                    	} catch (Exception e) {}
                        mode = 0;
                        break;
                    case 1:
                        if (gpsPrompt) {
                            if (!LocationService.getInstance().isEnabled())
                                mode = 2;
                            break;
                        } else {
                            LocationService.getInstance().requestFix();
                            mode = 0;
                        }
                        break;
                    case 2:
                        LocationService.getInstance().requestFix();
                        mode = 0;
                        break;
                }
            }
            repaint();
            Analytics.getInstance().track("viewmap", null);
        }
    }

    /**
     * Only sets the return targets; the dialog stays active until isVisible reaches them.
     */
    private void closeMap() {
        if (dialogActive) {
            targetX = originX;
            targetY = originY;
            targetWidth = originX + mapWidth + borderWidth + borderWidth + 1;
            targetHeight = originY + mapHeight + borderWidth + borderWidth + 1;
            settling = true;
        }
    }

    /**
     * Paints the map underneath, a rounded panel 4 pixels in from each edge, the warning image at
     * 12,12 if it loads, the question wrapped to screenWidth - 24 at y 50, and three labels placed
     * left, right and centered 4 pixels above the bottom. The image and fonts are loaded on every
     * call.
     */
    private void drawWarningDialog(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        mapView.paint(g);
        g.setColor(235, 242, 250);
        g.fillRoundRect(4, 4, screenWidth - 8, screenHeight - 8, 8, 8);
        g.setColor(0, 0, 0);
        g.drawRoundRect(4, 4, screenWidth - 8, screenHeight - 8, 8, 8);

        Image warning = null;

        try {
            warning = Image.createImage("/warning.png");
        } catch (Exception e) {
        }

        if (warning != null)
            g.drawImage(warning, 12, 12, Graphics.TOP | Graphics.LEFT);

        // draw warning text
        font = Font2.load("/medium.bmf");
        text = font
                .wrap("Global Position Satellites gebruiken om je te vinden?");
        text.layout(screenWidth - 24, screenWidth - 24, 4, 4);
        text.draw(12, 50, g);

        // draw commands
        font = Font2.load("/medium-bold.bmf");
        text = font.wrap("Ja");
        text.draw(8, screenHeight - text.getTotalHeight() - 4, g);
        text = font.wrap("Nee");
        text.draw(screenWidth - text.getMaxLineWidth() - 8, screenHeight
        		- text.getTotalHeight() - 4, g);
        text = font.wrap("Nooit");
        text.draw(
        		(screenWidth / 2) - (text.getMaxLineWidth() / 2),
        		screenHeight - text.getTotalHeight() - 4, g);
    }

    /**
     * FIRE is checked before key codes, so it sets gpsMode 2 and mode 10. Code -6 gives gpsMode 0
     * and code -7 gives gpsMode 1, both returning to mode 0. Each answer clears the static
     * gpsPrompt and saves the "gps" store; any other key leaves the question open and returns
     * false.
     */
    protected boolean handleGpsPromptKey(int keyCode, int gameAction) {
        switch (gameAction) {
            case Canvas.FIRE:
                gpsMode = 2;
                gpsPrompt = false;
                mode = 10;
                savePreferences("gps");
                return true;
        }

        switch (keyCode) {
            case -6:
                gpsMode = 0;
                gpsPrompt = false;
                savePreferences("gps");
                mode = 0;
                return true;
            case -7:
                gpsMode = 1;
                gpsPrompt = false;
                mode = 0;
                savePreferences("gps");
                return true;
        }

        return false;

    }

    /**
     * Ignored unless the dialog is open. In mode 0 the key is first offered to handlePan and is
     * only consumed there if the view moved. FIRE opens the selected POI's description as a page
     * and closes the map, and is consumed even with no selection. Mode 3 falls through to false
     * even when it handled the key.
     */
    public boolean keyPressed(Canvas canvas, int keyCode) {

        if (dialogActive) {
            int gameAction = canvas.getGameAction(keyCode);

            switch (mode) {
                case 0:
                    if(handlePan(canvas, gameAction)) return true;

                    if (gameAction == Canvas.FIRE) {

                        Poi selected = mapView.selectedPoi;
                        if (null != selected)
                            if (selected.getDescription() != null
                                    && !(selected.getDescription()).equals("")) {
                                closeMap();
                                app.loadPage(selected.getDescription());
                                repaint();
                            }
                        return true;
                    }

                    // -7 closes the map and -6 opens the menu when there is one; 1 and 3 zoom in
                    // and out, and 0 recenters on the selection, the current tile or the start
                    // position.
                    switch (keyCode) {
                        case -7:
                            closeMap();
                            return true;
                        case -6:
							if (hasMenu) {
								mode = 3;
								repaint();
							}
							return true;
                        case Canvas.KEY_NUM1:
                            mapView.zoomIn();
                            return true;
                        case Canvas.KEY_NUM3:
                            mapView.zoomOut();
                            return true;
                        case Canvas.KEY_NUM0:
								if (LocationService.getInstance().isEnabled() && LocationService.getInstance().isAvailable()) {
									selectedPosition = TilePosition.currentTile();
									usingCurrentLocation = true;
								}
								if (selectedPosition != null)
									mapView.jumpTo(selectedPosition, startLevel, false);
								else
									mapView.jumpTo(startPosition, startLevel, false);
								return true;
                    }
                    break;
                case 2:
                    if (handleGpsPromptKey(keyCode, gameAction)) {
                        repaint();
                        return true;
                    }
                    break;
                case 3:
					if (keyCode == -7) {
						mode = 0;
						repaint();
					} else if (menu != null) {
						CommandUtil.handleKey(menu, keyCode, gameAction);
						repaint();
					}
					break;
				case 10:
					switch(keyCode) {
						case -6:
						case -7:
							mode = 0;
							repaint();
							return true;
					}
	                if(gameAction == Canvas.FIRE) {
	                	mode = 0;
	                	repaint();
	                	return true;
	                }    					
            }
        }
        return false;
    }

    public boolean keyRepeated(Canvas canvas, int keyCode) {
        return false;
    }

    /**
     * Pans again on release in any mode while the dialog is open, so one press and release in mode
     * 0 pans twice, with the second step sped up by the short gap.
     */
    public boolean keyReleased(Canvas canvas, int keyCode) {
        if (dialogActive) {
            int gameAction = canvas.getGameAction(keyCode);

            if(handlePan(canvas, gameAction)) return true;
        }
        return false;
    }

    /**
     * Steps up while below mapWidth / 8: +5 under 300 ms, +3 under 400 ms, +1 under 500 ms. It
     * drops by 2 between 500 and 600 ms if above 5, and resets to 3 past 600 ms. The first call
     * and gaps of exactly 500 or 600 ms change nothing. With mapWidth 240 the cap check is 30, so
     * 28 can still reach 33.
     */
    private boolean handlePan(Canvas canvas, int gameAction) {
        long timePassed = 0;

        if (lastKeyTime > 0)
            timePassed = System.currentTimeMillis() - lastKeyTime;

        if (timePassed < 300 && timePassed > 0 && panStep < mapWidth / 8)
            panStep += 5;
        else if (timePassed < 400 && timePassed > 0 && panStep < mapWidth / 8)
            panStep += 3;
        else if (timePassed < 500 && timePassed > 0 && panStep < mapWidth / 8)
            panStep += 1;
        else if (timePassed < 600 && timePassed > 500 && panStep > 5)
            panStep -= 2;
        else if (timePassed > 600)
            panStep = 3;

        lastKeyTime = System.currentTimeMillis();

        // Every direction clears usingCurrentLocation and returns whether the view moved; other
        // actions return false.
        switch (gameAction) {
            case Canvas.LEFT:
                usingCurrentLocation = false;
                resetAnimation();
                return mapView.moveBy(-panStep, 0, true);
            case Canvas.RIGHT:
                usingCurrentLocation = false;
                resetAnimation();
                return mapView.moveBy(panStep, 0, true);
            case Canvas.UP:
                usingCurrentLocation = false;
                resetAnimation();
                return mapView.moveBy(0, -panStep, true);
            case Canvas.DOWN:
                usingCurrentLocation = false;
                resetAnimation();
                return mapView.moveBy(0, panStep, true);
        }
        return false;
    }

    /**
     * In modes 0, 3 and 10 it draws the background over the animated rectangle, clips inside the
     * border, and translates so the view paints from its own origin. It then undoes the
     * translation before drawing the soft keys and the attribution just above them. Mode 2 draws
     * the GPS question instead.
     */
    public void paint(Graphics g) {
    	int keysHeight = 0;
        if (dialogActive) {
            switch (mode) {
                case 0:
					// fall through
                case 3:
                case 10:
                    g.setClip(0, 0, screenWidth, screenHeight);

                    if (background != null)
                        background.paint(animX, animY, deltaWidth - 1, deltaHeight - 1, g);

                    g.setClip(animX + borderWidth, animY + borderWidth,
                            deltaWidth - borderWidth - 2, deltaHeight - borderWidth - borderWidth);

                    g.translate(animX + borderWidth, animY + borderWidth);
                    mapView.paint(g);

                    g.translate(-(animX + borderWidth), -(animY + borderWidth));
                    			
                    keysHeight = drawSoftKeys(g);
					softKeyHeight = keysHeight;
					WrappedText attribution = Font2.load("/small-gray.bmf").wrap("Powered By OpenStreetMap");
					attribution.draw(4, screenHeight - softKeyHeight - attribution.getTotalHeight() - 1, g);
                    break;
                case 2:
                    drawWarningDialog(g);
                    break;
            }
            
            // The menu is sized once with setItemSize and then drawn over the map, positioned from
            // the screen height minus the soft key bar and its own measured height.
            if (mode == 3 && hasMenu) {
				if (!menu.initialized)
					CommandUtil.setItemSize(menu, screenWidth);
				
				int x = 0;
				int y = 0;
				menu.paint(x, 
						screenHeight - keysHeight - menu.measureHeight(screenWidth, screenWidth), 
						y, menu.measureWidth(screenWidth, screenWidth), g);

			}
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Mode 3 shows "Kies" (with a menu) and "Annuleren"; the other modes show "Menu" (with a menu)
     * and closeLabel or "Afsluiten". The bar is the tallest label plus twice the padding, so a 14
     * pixel label gives 24. Each label sits 5 pixels in from its side, and the returned height is
     * later used by paint to place the attribution and menu.
     */
    public int drawSoftKeys(Graphics g) {
		// EXIT and/or menu key
		Font2 font = Font2.load("/medium.bmf");
		WrappedText leftSoftText = null;
		WrappedText rightSoftText = null;
		int height = 0;

		if (mode == 3) {
			if (hasMenu)
				leftSoftText = font.wrap("Kies");
			rightSoftText = font.wrap("Annuleren");
		} else {			
			if (hasMenu)
				leftSoftText = font.wrap("Menu");
			
			if (closeLabel != "")
				rightSoftText = font.wrap(closeLabel);
			else
				rightSoftText = font.wrap("Afsluiten");
		}

		if (leftSoftText != null)
			if (leftSoftText.getTotalHeight() + (2 * padding) > height)
				height = leftSoftText.getTotalHeight() + (2 * padding);

		if (rightSoftText != null)
			if (rightSoftText.getTotalHeight() + (2 * padding) > height)
				height = rightSoftText.getTotalHeight() + (2 * padding);

		if (backImage != null)
			g.drawImage(backImage, 0, screenHeight - height, Graphics.TOP
					| Graphics.LEFT);

		if (leftSoftText != null)
			leftSoftText.draw(5, screenHeight - leftSoftText.getTotalHeight()
					- padding, g);

		if (rightSoftText != null)
			rightSoftText.draw(screenWidth - rightSoftText.getMaxLineWidth()
					- 5, screenHeight - rightSoftText.getTotalHeight() - padding, g);

		return height;
	}

    public boolean isDialogActive() {
        return dialogActive;
    }

    /**
     * Used when recentering in preference to startPosition, and checked in the constructor before
     * gpsMode is set.
     */
    public void setSelectedPosition(TilePosition selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

	/**
	 * Replaces the default right-hand label outside menu mode.
	 */
	public void setCloseLabel(String closeLabel) {
		this.closeLabel = closeLabel;
	}
}
