package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rich text editor control.
 * Allows users to enter text, add smileys and insert media.
 *
 */
public class RichTextEditor extends LayoutItem implements ChangeListener, Overlay, HttpListener, CommandListener, TextEditListener, QueryField {

    /**
     * The key handler interprets key events and uses these to compose the content of the widget.
     */
    KeyHandler keyHandler = new DefaultKeyHandler(this);

    /** Style applied to items inserted into the editor. */
    Hashtable inlineStyle = new Hashtable();

    /** Stores style information for the cells of the 'add smily' and 'insert media' panels. */
    Hashtable styles = new Hashtable();

    /** List of flow items holding the richtext control itself. */
    ChatFlow editorList;

    /** Stores whether the next character will be 'shifted'. */
    private boolean shifted = false;

    /** Suppresses the refresh in contentChanged while set. */
    private boolean suppressKey = false;

    /** Holds the list of smily group from smilies.xml. */
    private static volatile Vector smileyGroups, groupTitles;

    /** Command that opens the 'add smily' panel when invoked. */
    protected Command smileyCommand;

    /** Command that opens the 'add media' panel when invoked. */
    protected Command mediaCommand;

    /**
     * Stores all video / photo categories, which can be used to split a list of albums into categories.
     * Null is used to indicate the richtext does not support multimedia.
     */
    private Vector items = null;

    /** Width of the RTE in pixels. */
    protected int width;

    /** Height of the RTE in pixels. */
    protected int height;

    /** Padding value used around the overlay content, e.g. submenu arrows and labels. */
    protected static int padding = 3;

    /** configurable editable flag */
    private boolean editable = false;

    protected long timeout = -1l;

    /** Background image for the 'add smily' panel. */
    private static Image backgroundImage;

    /** Arrow rendered next to menu items that open 'sub window'. */
    private static Image submenuArrow;

    /** Index of the currently selected item. Can indicate either a media category or a smily category */
    private int selectedIndex = 0;

    /** Margin for the top of the rich text editor. */
    private int topMargin = 0;

    /** Margin for the 'add smily' panel. */
    private int bottomMargin = 0;

    /** Color of background of 'add smily' panel; the device's own until a style gives one. */
    private Color backgroundColor = new Color(Display.COLOR_BACKGROUND, true);

    /** Color of text inside the 'add smily' panel; the device's own until a style gives one. */
    private Color textColor = new Color(Display.COLOR_FOREGROUND, true);

    /** Color of border of 'add smily' panel; the device's own until a style gives one. */
    private Color borderColor = new Color(Display.COLOR_BORDER, true);

    /** Flow list shown inside the smiley / media overlay. */
    private ChatFlow subList = null;

    /** Stores the current scroll position inside the overlay. */
    private int scrollOffset = 0;

    /** Specifies the style of each cell in the 'add smily' and 'insert media' panels. */
    private ExtendedCommand defaultCell = new ExtendedCommand("", 8, 0, "bla", false, null, (byte) 0, false, false, false, false, false, false, null, null, null);

    /** Counter of the number of media currently retrieved for the current category. */
    private int mediaCount = 0;

    /** Start index of the current view. */
    private int offset = 0;

    /** Category (album) currently open in the overlay. */
    private Category currentCategory = null;

    /** Latch that indicates a page is in the process of loading. */
    private boolean loading = false;

    /** Flag that indicates whether the new view will compile using a prepend (scroll up) or append (scroll down) action. */
    private boolean prepend = false;

    /** Number of media columns */
    int columns = 0;

    /** Number of media rows */
    int rows = 0;

    /**
     * Operating mode, which indicates what needs to be painted, for every key or drag movement.
     * Five modes exist:
     * <ul>
     *    <li>0 - No panel is visible, only the editor itself.</li>
     *    <li>1 - The smily group list overlay.</li>
     *    <li>2 - The smily list overlay of the selected group.</li>
     *    <li>3 - The video / photo category list overlay.</li>
     *    <li>4 - The video / photo item list overlay.</li>
     * </ul>
     */
    private int mode = 0;

    private String paramName;

    private boolean showToolbar;

    // Live search fields
    /** Switches live search behaviour on/off */
    private boolean liveSearch = false;

    /** Receives the typed text as a search request when it is a RequestFilter (set by the form). */
    private Object filter;

    private TextFilter typingState = null;
    private long lastKeyTime = System.currentTimeMillis();
    private String lastText = "";

    void setFilter(Object filter) {
        this.filter = filter;
    }

    /** The form ticks its items, not its overlays: live search runs here as well. */
    public boolean tick() {
        return super.tick() | isVisible();
    }

	/**
	 * Default RichTextEditor constructor.
	 */
	protected RichTextEditor(String title, String paramname, Vector root, boolean showSmilies, Vector items, boolean liveSearch, boolean edit, boolean toolbar, Style2 style) {
        super(title, style);

        this.items = items;
        paramName = paramname;
        this.liveSearch = liveSearch;
        editable = edit;
        showToolbar = toolbar;

        // Load the media image already
        try {

            // The images are static and loaded once for all editors; if loading fails the field
            // stays null and paint skips that image.
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/menubg.png");
            }

            if (submenuArrow == null) {
                submenuArrow = Image.createImage("/submenu.png");
            }
        }
        catch (IOException e) {
        }

        inlineStyle.put("display", "inline");
        inlineStyle.put("margins", "2");

        // Display smily's inline and add a margin
        styles.put("display", "inline");
        styles.put("width", "75");
        styles.put("height", "75");
        styles.put("margins", "2");

        // Set the style for a selected smily
        Hashtable selectedStyle = new Hashtable();
        selectedStyle.put("display", "inline");
        selectedStyle.put("margins", "2");
        selectedStyle.put("background", "6699CC");
        selectedStyle.put("width", "75");
        selectedStyle.put("height", "75");

        styles.put("selectedstyle", selectedStyle);

        // Initiate the rich text editor and listen to changes
        editorList = new ChatFlow(root);
        editorList.reset();
        editorList.addListener(this);

        // Add a smily command if specified
        if (showSmilies) {
            smileyCommand = new ListenerCommand("Voeg smilies toe", 8, 7, this);
            addCommand(smileyCommand);

            // Load the smilies if needed
            if (smileyGroups == null) {
                loadSmilies();
            }
        }

        // Add a media command if specified
        if (items != null) {
            mediaCommand = new ListenerCommand("Voeg foto's/video's toe", 8, 8, this);
            addCommand(mediaCommand);
        }
	}

	/** {@inheritDoc} */
	protected int getHeightForWidth(int width) {
        // Do layout / reflow the ChatFlow if not null
        if (editorList != null) {
            editorList.layout(width);
            return editorList.getContentHeight();
        }

        return 0;
	}

	/** {@inheritDoc} */
	protected int getPreferredWidth(int unusable) {
		return 10000;
	}

	/** {@inheritDoc} */
	protected void paintContent(Graphics g, int cx, int cy) {
        // Pass the editable flag to the key handler while it is inactive
        if (!keyHandler.isActive()) {
            // The editable flag is handed to the key handler only while it is inactive.
            keyHandler.setEditable(editable);
        }

		// Draw the editor itself when no panel is open
        if (mode == 0) {
            if (editorList != null) {
                editorList.paint(g);
            }
		}
	}

    public void contentChanged() {
        // Check if we need to do layout for a sub list
        if (subList != null) {
            subList.layout(width);
        }
        if (!suppressKey) {
            onShow();
            relayout();
        }
	}

	/** {@inheritDoc} */
	public boolean isVisible() {
        boolean res = false;

        if (editorList != null) {
            res |= editorList.hasFocusable();
        }

        if (subList != null) {
            res |= subList.hasFocusable();
        }

        // if there is a request filter and live search is enabled, trigger a reload
        // once no key has been pressed for more than 600 milliseconds and the text has changed.
        if (liveSearch && this.filter != null && this.filter instanceof RequestFilter) {
            String term = getText();

            // A reload fires only after more than 600 ms without a key press and only when the
            // text differs from the last term sent, so each pause sends a term once.
            if ((System.currentTimeMillis() - lastKeyTime > 600l) && !term.equals(lastText)) {
                lastText = term;
                RequestFilter filter = (RequestFilter) this.filter;

                // Create a text filter to proxy the call to filter.accept()
                if (null == typingState) {
                    typingState = new TextFilter();
                }

                // One TextFilter is kept and reused for every live search request, and only its text
                // is updated.
                typingState.pattern = term;

                res |= filter.accept(typingState);
            }
        }

        return res;
	}

	/** {@inheritDoc} */
	public void dispose() {
		if (null != editorList) {
			editorList.dispose();
			editorList = null;
		}

        if (keyHandler != null) {
            keyHandler.release();
        }
	}

	/** {@inheritDoc} */
	protected boolean handleKey(int keyCode, int gameAction) {
        if (mode == 0) {
            // Record time of last keypressed if there is a filter
            if (this.filter != null && this.filter instanceof RequestFilter && liveSearch) {
    	       lastKeyTime = System.currentTimeMillis();
            }

            // Ignore FIRE on an empty editor
            if (((editorList.getItems().size() < 1) && (gameAction == Canvas.FIRE))) {
                return false;
            }

            // Let the key handler process the key
            return keyHandler.handleKey(keyCode, gameAction);
        }

        return false;
    }

	/** {@inheritDoc} */
	protected boolean handleDrag(int x, int y) {
        if (mode == 0) {
            return keyHandler.handleDrag(x, y);
        }

        return false;
    }

	/** {@inheritDoc} */
	protected boolean handlePointer(int x, int y) {
        if (mode == 0) {
            return keyHandler.handlePointer(x, y);
        }

        return false;
    }

	/** Deletes at the caret; direction 2 deletes the character before it. */
	public void deleteAt(int direction) {
        if (mode == 0) {
            shifted = false;
		    editorList.enableFit();
		    editorList.handleAction(direction);
        }
	}

	/** Types a single character into the active location. */
	public void insertChar(char c) {
        insertCharFiltered(c, false);
	}

	/** Types a single character into the active location. */
	public void insertCharFiltered(char c, boolean forceShift) {
        if (mode == 0) {
            // A pending shift first moves the caret with direction 2 while suppressKey blocks the
            // refresh in contentChanged, then the shift is cleared before the character is inserted.
            if (shifted || forceShift) {
                suppressKey = true;
                deleteAt(2);
                suppressKey = false;
                shifted = false;
            }
            editorList.enableFit();
		    editorList.insertChar(c);
            if (showToolbar) {
		        editorList.setStyleFlags(true, shifted);
            }
        }
	}

	/** Enables / disables the shift state for the next entered character. */
	public void setEditable(boolean newShift) {
        shifted = newShift;
		editorList.setStyleFlags(showToolbar, shifted);
		editorList.notifyListeners();
	}

    /**
     * Moves the caret by the given number of characters.
     */
	public void moveCursor(int type) {
        if (mode == 0) {
            shifted = false;        
		    editorList.enableFit();
		    editorList.scroll(type);
            if (showToolbar) {
		        editorList.setStyleFlags(true, shifted);
            }
        }
	}

	/** Types a single character with shift enabled. */
	public void replaceChar(char c) {
        if (mode == 0) {
            // suppressKey covers the optional caret move; afterwards shifted is set so the next
            // typed character gets the same treatment.
            suppressKey = true;
            if (shifted) {
                deleteAt(2);
            }
            suppressKey = false;
            shifted = true;
		    editorList.disableFit();
		    editorList.insertChar(c);
            if (showToolbar) {
		        editorList.setStyleFlags(true, shifted);
            }
        }
	}

	/** Deletes a character at the caret when the editor is editable. */
	public void clearText() {
        if (mode == 0 && editable) {
            shifted = false;        
    		editorList.enableFit();
            editorList.deleteChar();
            if (showToolbar) {
		        editorList.setStyleFlags(true, shifted);
            }
        }
        
        if (!editable){
        }
	}

	/** {@inheritDoc} */
	public void commandAction(Command command, Displayable displayable) {
		if (command == smileyCommand) {
		    selectedIndex = 0;
            shifted = false;        
    		editorList.enableFit();
            Overlays.getInstance().add(this);
            Overlays.getInstance().setModal(this);

            // Set the smily group list mode
            mode = 1;
            Overlays.getInstance().showCurrent();
        }
		else if (command == mediaCommand) {
            selectedIndex = 0;
            shifted = false;        
            editorList.enableFit();
            Overlays.getInstance().add(this);
            Overlays.getInstance().setModal(this);

            // Set the media category list mode
            mode = 3;
            Overlays.getInstance().showCurrent();
		}
	}

	/** {@inheritDoc} */
	protected void showItem(Style2 style) {
        // Deactivate the richtext editor handler
        if (keyHandler != null) {
            keyHandler.deactivate();
        }

        // And also make sure we don't fit anymore
        if (editorList != null) {
            // Hiding deactivates key handling and fit; computeLayout turns both back on when the
            // item is laid out again.
            editorList.disableFit();
        }

		super.showItem(style);
	}

	/** {@inheritDoc} */
	protected Style2 computeLayout(Style2 style, int lowerLimit) {
        // Activate the richtext editor handler
        if (keyHandler != null) {
            keyHandler.activate();
        }

        if (editorList != null) {
            editorList.enableFit();
        }

		return super.computeLayout(style, lowerLimit);
	}


    /** Load the smily groups from the smilies.xml file inside the jar. */
    private void loadSmilies() {
        String baseUrl = "";
        smileyGroups = new Vector();
        groupTitles = new Vector();

		InputStream is = getClass().getResourceAsStream("/smilies.xml");

		XmlParser parser = new XmlParser();
		InputStreamReader reader = new InputStreamReader(is);

        try {
			parser.setInput(reader);

            for (int type = parser.next(); (XmlParser.END_TAG != type) || (!(parser.getName().equals("smilies")));
				type = parser.next()) {
				if (XmlParser.START_TAG == type) {
					String name = parser.getName();

					if (name.equals("group")) {
                        // Load the group
                        String groupName = "";

                        // Iterate through all attributes, searching for the group name
                        if (parser.getAttributeCount() > 0) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equals("name")) {
                                    groupName = parser.getAttributeValue(i);
                                }
                            }
                        }

                        loadGroup(baseUrl, groupName, parser);
                    }
					else if (name.equals("baseurl")) {
						// Base url for all smiley files
						parser.next();
						baseUrl = parser.getText();
					}
				}
            }
        }
        catch (ParseException e) {
        }
	}

    private void loadGroup(String url, String groupName, XmlParser parser) {
        // Prepare an empty vector
        Vector v = new Vector();
        // Titles and smiley vectors are appended in pairs, so the same index selects a group's
        // title and its smilies.
        groupTitles.addElement(groupName);
        smileyGroups.addElement(v);

        // Load smilies till we hit the end of the group
        for (int type = parser.next(); (XmlParser.END_TAG != type) || (!(parser.getName().equals("group")));
            type = parser.next()) {

            // Load the smiley
            if (XmlParser.START_TAG == type && parser.getName().equals("smiley")) {
                loadSmiley(url, v, parser);
            }
        }
    }

    private void loadSmiley(String url, Vector v, XmlParser parser) {
        String code = "";
        String picture = "";

        // Iterate through all elements inside this element, which should be a code and file
        for (int type = parser.next(); (XmlParser.END_TAG != type) || (!(parser.getName().equals("smiley")));
            type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String name = parser.getName();

                if (name.equals("code")) {
                    parser.next();
                    code = parser.getText();
                }
                else if (name.equals("file")) {
                    parser.next();
                    picture = parser.getText();
                }
            }
        }

        // A smiley with no code or file still gets added, with an empty string for the missing
        // part.
        v.addElement(new Smiley(code, url + picture));
    }

    /** Key press handler for 'add smily' and 'insert media' panels. */
    public boolean keyPressed(Canvas cnv, int keyCode) {
        try {
            int action = 0;

            // getGameAction throws for some key codes; the action then stays 0.
            try {
                action = cnv.getGameAction(keyCode);
            }
            catch (IllegalArgumentException e) {
            }

            int available = height - topMargin - bottomMargin;

            // Record time of last keypressed if there is a filter
            if (this.filter != null && this.filter instanceof RequestFilter && liveSearch) {
    	       lastKeyTime = System.currentTimeMillis();
            }

            if (mode == 1) {
                if (action == Canvas.DOWN) {
                    if (selectedIndex < groupTitles.size() - 1) {
                        selectedIndex++;
                    }

                    Overlays.getInstance().showCurrent();
                    return true;
                }
                else if (action == Canvas.UP) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    }

                    Overlays.getInstance().showCurrent();
                    return true;
                }
                else if ((action == Canvas.FIRE) || (keyCode == -6)) {
                    openCategory();
                    return true;
                }
                else if (keyCode == -7) {
                    // Clear the panel and stop updating myself
                    closeMenu();
                    return true;
                }
            }
            else if (mode == 2 || mode == 4) {
                if ((action == Canvas.RIGHT) || (action == Canvas.DOWN)) {
                    int[] area = new int[4];
                    boolean done = subList.handleKey(Canvas.DOWN, width - padding - padding, available, area);

                    // Make sure we scroll down if we're running out of bottom space
                    if ((area[1] + area[3] + padding) - scrollOffset > available) {
                        scrollOffset = (area[1] + area[3] + padding) - available;
                    }

                    Overlays.getInstance().showCurrent();

                    // handleKey returns false when the selection cannot move further. In media
                    // mode this loads the next row, but only while items remain past offset +
                    // selection in the category.
                    if (!done && mode == 4 && (subList.getSelectedIndex() + offset < currentCategory.getCount() - 1)) {
                        prepend = false;
                        loadPage(subList.getSelectedIndex() + offset + 1, subList.getSelectedIndex() + offset + columns + 1);
                    }
                    return true;
                }
                else if ((action == Canvas.LEFT) || (action == Canvas.UP)) {
                    int[] area = new int[4];
                    boolean done = subList.handleKey(Canvas.UP, width - padding - padding, available, area);

                    // Make sure we scroll up if we're running out of top space
                    if ((area[1] + padding) - scrollOffset < 0) {
                        scrollOffset = area[1];
                    }

                    Overlays.getInstance().showCurrent();

                    // Scrolling up past the first loaded cell loads the row just before offset;
                    // nothing happens at offset 0.
                    if (!done && mode == 4 && (subList.getSelectedIndex() == 0 && offset != 0)) {
                        prepend = true;
                        loadPage(offset - columns, offset);
                    }
                    return true;
                }
                else if ((action == Canvas.FIRE) || (keyCode == -6)) {
                    insertSelection();
                    return true;
                }
                else if (keyCode == -7) {
                    closeSubList();
                    return true;
                }
            }
            else if (mode == 3) {
                if (action == Canvas.DOWN) {
                    if (selectedIndex < items.size() - 1) {
                        selectedIndex++;
                    }

                    Overlays.getInstance().showCurrent();
                    return true;
                }
                else if (action == Canvas.UP) {
                    if (selectedIndex > 0) {
                        --selectedIndex;
                    }

                    Overlays.getInstance().showCurrent();
                    return true;
                }
                else if ((action == Canvas.FIRE) || (keyCode == -6)) {
                    openSubmenu();
                    return true;
                }
                else if (keyCode == -7) {
                    // Clear the panel and stop updating myself
                    closeMenu();
                    return true;
                }
            }
            
            return false;
        }
        catch (IllegalArgumentException e) {
            Logger.log("error", "com.jallador.m2active.RichTextEditor", 645, "Exception in RTE! ", e.getMessage());
            return false;
        }
	}

    private void closeSubList() {
        // Back from a sub list returns to its parent list: mode 2 to the smiley groups (1), mode 4
        // to the media categories (3).
        if (mode == 2) {
            mode = 1;
        }
        else {
            mode = 3;
        }

		subList.dispose();
		subList = null;
        scrollOffset = 0;
        Overlays.getInstance().showCurrent();
    }

    /** Inserts the selected smily or media into the ChatFlow. Shared code. */
    private void insertSelection() {
        if (subList != null) {
            ElementData data = subList.getSelectedItem();

            if (data != null) {
                data = data.copy();
                data.attributes = inlineStyle;
                data.reset();
                editorList.insertItem(data);
                Overlays.getInstance().clearModal(this);
                Overlays.getInstance().remove(this);
                mode = 0;
                subList.dispose();
                subList = null;
                scrollOffset = 0;
                Overlays.getInstance().showCurrent();
            }
        }
    }

	private void closeMenu() {
        Overlays.getInstance().clearModal(this);
        Overlays.getInstance().remove(this);
        mode = 0;
        Overlays.getInstance().showCurrent();
	}

    private void openCategory() {
        int available = height - topMargin - bottomMargin;

        // Set smily overlay mode
        mode = 2;
        Vector cells = new Vector();

        // Select the current smily group
        Enumeration enumeration = ((Vector) smileyGroups.elementAt(selectedIndex)).elements();

        while (enumeration.hasMoreElements()) {
            Smiley smiley = (Smiley) enumeration.nextElement();
            cells.addElement(new Cell(styles, smiley.url, null, smiley.code, defaultCell));
            // Touch the event dispatch thread to give it a chance to render
            Thread.yield();
        }

        subList = new ChatFlow(cells);
        // An initial DOWN selects the first cell so the panel opens with a highlight.
        subList.handleKey(Canvas.DOWN, width - padding - padding, available, new int[4]);
        subList.addListener(this);
        subList.layout(width - padding - padding);
        Overlays.getInstance().showCurrent();
    }

    public boolean keyRepeated(Canvas cnv, int keyCode) {
        return false;
    }

    /** {@inheritDoc} */
    public boolean keyReleased(Canvas cnv, int keyCode) {
        return false;
    }

	/** {@inheritDoc} */
	public void paint(Graphics g) {
        int available = height - topMargin - bottomMargin;

        // Draw a background image, command strings when we have an active sub list
        if (mode != 0) {
            Font2 font = Font2.load("/medium.bmf");
            WrappedText soft0 = null;
            WrappedText soft1 = null;
            int softHeight = 0;

            // Paint the command strings
            if (mode == 1 || mode == 3) {
                soft0 = font.wrap("Open categorie");
                soft1 = font.wrap("Terug");
            }
            else if (mode == 2 || mode == 4) {
                soft0 = font.wrap("Voeg toe");
                soft1 = font.wrap("Terug");
            }

            // Figure out the command area height for two elements, then add some padding
            if (soft0 != null && soft0.getTotalHeight() + (2 * padding) > softHeight) {
                softHeight = soft0.getTotalHeight() + (2 * padding);
            }

            if (soft1 != null && soft1.getTotalHeight() + (2 * padding) > softHeight) {
                softHeight = soft1.getTotalHeight() + (2 * padding);
            }

            if (backgroundImage != null) {
                g.drawImage(backgroundImage, 0, height - softHeight, Graphics.TOP | Graphics.LEFT);
            }

            // Draw the left command if present
            if (soft0 != null) {
                soft0.draw(5, height - soft0.getTotalHeight() - padding, g);
            }

            // Draw the right command if present
            if (soft1 != null) {
                soft1.draw(width - soft1.getMaxLineWidth() - 5, height - soft1.getTotalHeight() - padding, g);
            }

            // Set the clipping rectangle of the visible area
            g.setClip(0, topMargin, width, available);
        }

        // Draw either the smily group list, the smily/media list or the media category list
		if (mode == 1) {
			g.setColor(backgroundColor.getRgb());
			g.fillRect(0, topMargin, width, available);
			g.setColor(borderColor.getRgb());
			g.drawRect(0, topMargin, width, available);

			Font2 font = Font2.load("/medium.bmf");
            int count = 0;
			int y = topMargin + padding;
			Enumeration enumeration = groupTitles.elements();
			g.setColor(textColor.getRgb());
			
			// Row height comes from a single-line wrap plus padding above and below; every group
			// title is assumed to take one line when skipping.
			int listHeight = font.wrap("l").getTotalHeight() + (padding * 2);
			int offset = selectedIndex * listHeight;
            // Skip groups until the selected one fits in the visible area
            while (offset > available - 35) {
            	offset = offset - listHeight;
            	enumeration.nextElement();
            	count++;
            }

			while (enumeration.hasMoreElements()) {
                String smiley = (String) enumeration.nextElement();
                WrappedText wt = font.wrap(smiley);

                if (count == selectedIndex) {
                    g.fillRect(1, y, width - 2, listHeight);
                }
				
                wt.draw(10, y + padding, g);

                // Draw a submenu arrow if needed
                if (submenuArrow != null) {
                    g.drawImage(submenuArrow, width - padding - padding, y + padding + (wt.getTotalHeight()/2) , Graphics.VCENTER | Graphics.RIGHT);
                }

				y = y + wt.getTotalHeight() + (padding * 2);
                ++count;
			}
		} 
		else if (mode == 2 || mode == 4) {
			g.setColor(backgroundColor.getRgb());
			g.fillRect(0, topMargin, width, available);
			g.setColor(borderColor.getRgb());
			g.drawRect(0, topMargin, width, available);
			
			if (subList != null) {
				// The sub list is painted shifted by padding and scrolled up by scrollOffset; the
				// translation is undone afterwards so the Graphics origin is left as it was.
				g.translate(padding, topMargin + padding - scrollOffset);
				subList.paint(g);
				g.translate(-padding, -(topMargin + padding - scrollOffset));
			}
		} 
		else if (mode == 3) {
			g.setColor(backgroundColor.getRgb());
			g.fillRect(0, topMargin, width, available);
			g.setColor(borderColor.getRgb());
			g.drawRect(0, topMargin, width, available);

			// Set media category mode
			Font2 font = Font2.load("/medium.bmf");
			int selectId = 0;
			int y = topMargin + padding;
			Enumeration enumeration = items.elements();
			g.setColor(textColor.getRgb());

			while (enumeration.hasMoreElements()) {
                Category category = (Category)enumeration.nextElement();
                WrappedText wt = font.wrap(category.getName() + "(" + category.getCount() + ")");

				if (selectId == selectedIndex) {
					g.fillRect(1, y, width - 2, wt.getTotalHeight() + (padding * 2));
				}
				
                wt.draw(10, y + padding, g);

                // Draw a submenu arrow if needed
                if (submenuArrow != null) {
                    g.drawImage(submenuArrow, width - padding - padding, y + padding + (wt.getTotalHeight()/2) , Graphics.VCENTER | Graphics.RIGHT);
                }

				y = y + wt.getTotalHeight() + padding*2;
				++selectId;
			}
		}
	}

	/** Directly opens up the 'add media' screen, rendering the currently selected category. */
	private void openSubmenu() {
		currentCategory = (Category)items.elementAt(selectedIndex);

		if (currentCategory != null) {
			mediaCount = 0;
			offset = 0;
			// The first page covers columns * rows items, the number of 75-pixel cells that fit in
			// the panel as set by setSize.
			loadPage(0, (columns * rows));
			subList = new ChatFlow(new Vector());
			subList.addListener(this);
			subList.layout(width - padding - padding);

            // Switch to the media list mode
            mode = 4;
            Overlays.getInstance().showCurrent();
		}
	}

    /** Load a single page of media items, inserting them when ready. */
    private void loadPage(int start, int end) {
        // First do consistency checks..
        if ((currentCategory != null) && !loading) {
            int increment = columns * rows;
            int count = end - start;

            // Check current offset
            if (subList != null && ((subList.items.size() + count) >= increment)) {
                if (prepend) {
                    // When scrolling up, cells are removed from the tail so the new row can be
                    // inserted at the head; when scrolling down they are removed from the head and
                    // offset moves forward by the same count.
                    subList.removeItems(subList.items.size() - count, count);
                }
                else {
                    subList.removeItems(0, count);
                    offset += count;
                }
                // mediaCount tracks how many cells are currently loaded; it is lowered here and
                // raised once per parsed media in parseMedia.
                mediaCount -= count;
            }
            
            // Start loading the items from start to end
            loading = true;

            // Set up a http request
            NetworkFacade req = new NetworkFacade();

            // Replace the %START% parameter to denote the start of the results.
            String url = replaceAll("%START%", currentCategory.getUrl(), start + "");

            // Replace the %END% parameter to denote the end of the results.
            // The parameter end is only a guide, it is limited to the number of media in the category.
            if (currentCategory.getCount() < end) {
                end = currentCategory.getCount();
            }

            url = replaceAll("%END%", url, end + "");

            try {
                req.postReload(url, 0, this, false);
            }
            catch (IOException e) {
                e.printStackTrace();
                loading = false;
            }
        }
    }

	/** {@inheritDoc} */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;

        // Set the number of columns / rows
        columns = width/75;
        rows = (height - topMargin - bottomMargin)/75;

        // See if we need to resize the sub list
		if (subList != null) {
			subList.layout(width - padding - padding);
		}
	}

	/** {@inheritDoc} */
	public void applyStyle(Style2 style) {
        // A style missing any of these values throws NullPointerException, which is ignored;
        // fields read before the failure keep their new values and the rest keep the old ones.
        try {
            super.applyStyle(style);
            topMargin = style.getInteger(236);
            bottomMargin = style.getInteger(226);
            backgroundColor = style.getColor(264);
            textColor = style.getColor(315);
            borderColor = style.getColor(232);
        }
        catch(NullPointerException e) {
        }
    }

    /** Returns the string representation of all text in the control. */
    public String getText() {
        if (editorList != null) {
            return editorList.toString();
        }

        return "";
    }

    /** Returns the items of the editor. */
    public Vector getItems() {
        return editorList.getItems();
    }

    /** Replaces the content of the flow list with the given text. */
    public void setText(String s) {
        if (editorList != null) {
            editorList.clearItems();
            // The text goes in as a single element with an empty style and the "medium" font name.
            editorList.queueItem(new Style(new Hashtable(), s, "medium"));
            editorList.notifyListeners();
        }
    }

    public String toQueryString() {
        // Only the text is URL-encoded; the parameter name goes in as it is.
        return (paramName + "=" + UrlEncoder.encode(getText()));
    }

    public String getValue() {
        return getText();
    }

    public String getName() {
        return paramName;
    }

    public void onData(byte[] response) {
    }

    public void onError(int value) {
    }

	/** {@inheritDoc} */
	public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
        boolean autoLayout = false;

        // Lay out the list once when this is the first page of the category
        if (mediaCount == 0) {
            autoLayout = true;
        }

        Vector list = new Vector();

        try {
            XmlParser parser = new XmlParser();
            ByteArrayInputStream is = new ByteArrayInputStream(response.body);
            parser.setInput(new InputStreamReader(is, "UTF-8"));

            // Now iterate through all entities in the xml
            for (int type = parser.getEventType(); (XmlParser.END_TAG != type) || (!(parser.getName().equals("album")));
                type = parser.next()) {
                if (XmlParser.START_TAG == type && parser.getName().equals("media")) {
                    parseMedia(parser, list);
                }
            }

            // Got all media, add them
            if (subList != null) {
                // Prepended items move offset back by the number actually received, which can be
                // fewer than requested.
                if (prepend) {
                    subList.insertItems(list);
                    offset -= list.size();
                }
                else {
                    subList.appendItems(list);
                }
            }

            // Also draw the relevant item once (selected index = 0)
            if (autoLayout && subList != null) {
                int available = height - topMargin - bottomMargin;
        		subList.handleKey(Canvas.DOWN, width - padding - padding, available, new int[4]);
            }
        }
        catch (IOException e) {
            // Ignore
        }      
        catch (ParseException e) {
            e.printStackTrace();
        }
        
        // The latch is cleared even when parsing fails, so a failed page does not block later
        // loads.
        loading = false;
	}

    private void parseMedia(XmlParser parser, Vector list) {
        String url = null;
        String id = null;

        // Iterate through all parts of the xml, this should just be a thumbnail and id
        for (int type = parser.next(); (XmlParser.END_TAG != type) || (!(parser.getName().equals("media")));
            type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String name = parser.getName();
                if (name.equals("thumbnail")) {
                    parser.next();
                    url = parser.getText();
                }
                else if (name.equals("id")) {
                    parser.next();
                    id = parser.getText();
                }
            }
        }

        // A media entry without both a thumbnail and an id, or arriving after the sub list is
        // closed, is dropped and not counted.
        if (url != null && id != null && subList != null) {
            list.addElement(new Cell(styles, url, null, id, defaultCell));
            mediaCount++;
        }
    }

    private String replaceAll(String replaceThis, String inThis, String withThis) {
        int start = inThis.indexOf(replaceThis);
        
        // Replace the first occurrence and continue with the rest
        if (start != -1) {
            String prefix = inThis.substring(0, start);
            String suffix = inThis.substring(start + replaceThis.length(), inThis.length());
            // The replacement is spliced in and the whole string is scanned again from the start,
            // so if withThis itself contains replaceThis the recursion never ends; with the
            // numeric values used here that cannot happen. Example: "a=%START%&b=%START%" with
            // "20" gives "a=20&b=20" after two passes.
            return replaceAll(replaceThis, prefix + withThis + suffix, withThis);
        }
        else {
            return inThis;
        }
    }

}
