/*
 * Builds a form scene from an XML description and runs it. parseTag handles scene-level tags, and
 * parseItem with its helpers turns each item tag into a widget wrapped in a Choice that carries an
 * idx, an optional action value and optional commands, appending it to a vector. onEvent then
 * either wires those Choices into a given BannerView or builds a MixForm from them. It also starts
 * loading images that were not local resources and checks whether every item reports loaded.
 * Widget commands return through onItemCommand, which finds the Choice by identity and runs its
 * command or loads its URL. Image results arrive in imageLoaded or statusChanged, which swap the
 * placeholder for a LabelItem and continue with the next pending image.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class MixScene extends Scene implements ItemActionListener, EventListener {
    /**
     * Top-level Choices from the mixitems tag, in document order. addItemsTo sorts a copy by idx,
     * while onEvent's focus search and checkAllLoaded walk this unsorted order.
     */
    protected Vector items = new Vector();
    /**
     * Image source string mapped to the Choice whose owner is a Spinner placeholder. Entries are
     * added by parseImageItem and removed by imageLoaded or statusChanged.
     */
    protected Hashtable pendingImages = new Hashtable();
    /**
     * Same keys as pendingImages, each mapped to the layout text ("left", "right" or anything else
     * for centre) that imageLoaded uses to pick the replacement LabelItem style.
     */
    protected Hashtable pendingLayouts = new Hashtable();
    /**
     * Created in onEvent only when there are pending images. loadPendingImages relies on it
     * existing, and requestStop cancels it.
     */
    protected ImageLoader imageLoader;
    /**
     * Set from an imageitem's style tag. Each imageitem with a style overwrites the value from the
     * previous one.
     */
    protected String imageStyle;
    /**
     * Style name handed to MixForm.obtain when onEvent builds the main form.
     */
    protected String styleName;
    protected FormItem titleItem = null;
    protected FormItem subtitleItem = null;
    /**
     * Built by onEvent only when it is called without a banner. Otherwise it stays null and the
     * scroll hooks, getInputValue and collectFormValues skip it.
     */
    protected MixForm mainForm;
    /**
     * Static, so icons are shared by every scene in the process. It is keyed by icon path and
     * filled only for textitems that carry a cacheicon tag, and nothing in this class removes
     * entries.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Text from the emptystring tag. It goes to MixForm.obtain and is returned by
     * getValidationError; it stays null when the tag is absent.
     */
    protected String emptyString = null;
    protected boolean specialKeyPress = false;
    protected boolean noHistory = false;
    protected boolean noAutoFocus = false;
    /**
     * An idx value, not a list position. -1 means no focuseditem tag was read, and onEvent then
     * leaves the form's current index alone.
     */
    protected int focusedItemIndex = -1;
    /**
     * Name/value pairs from the data tag. They are appended to the query string and copied into
     * the input table on submission.
     */
    protected Hashtable dataValues = new Hashtable();
    /**
     * The banner last passed to onEvent. When it is a MapField, getInputValue takes its query
     * instead of the form's.
     */
    protected BannerView currentContainer = null;
    /**
     * Choice widgets keyed by their name tag, so a later choiceitem with the same name replaces
     * the earlier entry.
     */
    protected Hashtable namedChoices = new Hashtable();
    /**
     * The last flow-layout ChatFlowItem marked scantarget. addItemsTo hands it to every
     * BluetoothScanItem as its host, and it stays null if no such item was parsed.
     */
    ChatFlowItem lastContainer;

    public MixScene(AppContext context, String name, M2Active client) {
        super(context, name, client);
    }

    /**
     * Handles the parser's current start tag. For text-carrying tags, parser.next() moves onto the
     * text event before getText reads it. Tags not listed here fall through to Scene.parseTag.
     */
    public void parseTag(XmlParser parser) {
        if (parser.getName().equals("mixitems")) {
            parseMixItems(parser, items);

        } else if (parser.getName().equals("data")) {
            parseData(parser);

        } else if (parser.getName().equals("title")) {
            parser.next();
            String titleStr = parser.getText();

            // An empty title element yields null or an empty string, and both leave titleItem
            // unchanged.
            if (titleStr != null && !titleStr.equals("")) {
                titleItem = new StringItem(null, titleStr, StyleRegistry.titleStyle);
            }
        } else if (parser.getName().equals("titleitem")) {
            // Nested item tags are parsed into a throwaway vector and only the first Choice's
            // widget is kept. A nested item without an idx adds nothing, so titleItem then keeps
            // any earlier value.
            Vector choices = new Vector();
            int type = parser.next();
            // The loop stops only at an end tag named titleitem. End tags of nested elements with
            // other names pass through, so nested items must close themselves first.
            while (XmlParser.END_TAG != type || !parser.getName().equals("titleitem")) {
                if (XmlParser.START_TAG == type) {
                    parseItem(parser, choices);
                }
                type = parser.next();
            }

            // XXX: this is pretty ugly...
            if (choices.size() > 0) {
                titleItem = ((Choice) choices.elementAt(0)).owner;
            }
            // end ugly...

        } else if (parser.getName().equals("subtitle")) {
            parser.next();
            String subtitleStr = parser.getText();

            if (subtitleStr != null && !subtitleStr.equals("")) {
                subtitleItem = new StringItem(null, subtitleStr, StyleRegistry.subtitleStyle);
            }
        } else if (parser.getName().equals("subtitleitem")) {
            // Same scheme as titleitem: only the widget of the first parsed Choice becomes the
            // subtitle, and any further items are dropped.
            Vector choices = new Vector();
            int type = parser.next();
            while (XmlParser.END_TAG != type || !parser.getName().equals("subtitleitem")) {
                if (XmlParser.START_TAG == type) {
                    parseItem(parser, choices);
                }
                type = parser.next();
            }

            // XXX: this is pretty ugly...
            if (choices.size() > 0) {
                subtitleItem = ((Choice) choices.elementAt(0)).owner;
            }
            // end ugly...
        } else if (parser.getName().equals("style")) {
            parser.next();
            styleName = parser.getText();
        } else if (parser.getName().equals("specialkeypress")) {
            // The element's content is consumed and ignored; its presence alone sets the flag.
            parser.next();
            specialKeyPress = true;
        } else if (parser.getName().equals("emptystring")) {
            parser.next();
            emptyString = parser.getText();
        } else if (parser.getName().equals("nohistory")) {
            // No parser.next() here, so an empty nohistory element is enough. The following events
            // are read by the caller's loop.
            noHistory = true;
        } else if (parser.getName().equals("noautofocus")) {
            noAutoFocus = true;
        } else if (parser.getName().equals("focuseditem")) {
            parser.next();
            // Integer.parseInt throws NumberFormatException on non-numeric text, which ends
            // parsing of the scene.
            focusedItemIndex = Integer.parseInt(parser.getText());
        } else if (parser.getName().equals("checksettings")) {
            // Setting names are appended to the inherited pendingCommands vector, which
            // releaseResources later scans for the GPS setting.
            ownsResources = true;
            parseCheckSettings(parser, pendingCommands);
        } else {
            super.parseTag(parser);
        }
    }

    /**
     * Copies the Choices into an array, sorts it by idx and then configures and adds each widget
     * to the given form. The result is that widgets appear in idx order whatever order the
     * document used.
     */
    protected void addItemsTo(BannerView form) {
        Choice[] sortedItems = new Choice[items.size()];
        int i;
        for (i = 0; i < items.size(); ++i) {
            sortedItems[i] = (Choice) items.elementAt(i);
        }

        // Bubble sort by ascending idx. Each outer pass moves the largest remaining idx to
        // position i. It swaps only on a strictly smaller idx, so equal idx values keep document
        // order. Example: idx 3,1,2 becomes 1,3,2 after the first inner pass reaches j=1, and
        // 1,2,3 after the second pass.
        for (i = items.size() - 1; i > 0; --i) {
            for (int j = 0; j < i; ++j) {
                if (sortedItems[j + 1].index < sortedItems[j].index) {
                    Choice tmp = sortedItems[j + 1];
                    sortedItems[j + 1] = sortedItems[j];
                    sortedItems[j] = tmp;
                }
            }
        }

        for (int idx = 0; idx < sortedItems.length; ++idx) {
            Choice choice = sortedItems[idx];
            // A non-null value (a URL string or a command) makes the widget actionable. It gets a
            // default command named by choice.name or the fixed label, its extra ExtendedCommands,
            // and this scene as listener, so activation reaches onItemCommand.
            if (choice.value != null) {
                choice.owner.setInteraction(3);
                if (choice.name != null) {
                    choice.owner.setDefaultCommand(new Command(choice.name, Command.ITEM, 0));
                } else {
                    choice.owner.setDefaultCommand(new Command("Selecteer", Command.ITEM, 0));
                }
                if (null != choice.items) {
                    for (int x = 0; x < choice.items.size(); ++x) {
                        choice.owner.addCommand(((ExtendedCommand) choice.items.elementAt(x)));
                    }
                }
                choice.owner.setListener(this);
            } else {
                // Widgets without a value get no default command. Thumb lists and spinners are
                // made non-interactive, choice widgets still report to this scene, and Bluetooth
                // scanners get lastContainer as host. Because this runs after all parsing, the
                // last scantarget item in the document wins.
                if (choice.owner instanceof ThumbListItem || choice.owner instanceof Spinner) {
                    choice.owner.setInteraction(0);
                } else if (choice.owner instanceof PersistentChoiceItem) {
                    choice.owner.setListener(this);
                } else if (choice.owner instanceof BluetoothScanItem) {
                    ((BluetoothScanItem) choice.owner).setHost(lastContainer);
                }
            }
            // Choices flagged selected (items inside a collapsable tag) are not added to the form.
            // Their presence only changes the form's interaction setting.
            if (!choice.selected) {
                form.addItem(choice.owner);
            } else {
                form.setInteraction(3);
            }
        }
    }

    /**
     * Runs in one of two modes. With a banner, the items and the inherited Command objects are
     * added into that container. Without one, a MixForm is built from the items, becomes the
     * screen, receives focus and gets a silent loaded check. In both modes pending image loading
     * starts before Scene.onEvent runs.
     */
    void onEvent(BannerView banner) {
        if (banner != null) {
            currentContainer = banner;
            addItemsTo(banner);
            // The inherited commands vector may be null. Entries that are not Command instances
            // are skipped.
            for (int c = 0; commands != null && c < commands.size(); ++c) {
                if (commands.elementAt(c) instanceof Command) {
                    currentContainer.addCommand((Command) commands.elementAt(c));
                }
            }
        } else {
            // MixForm.obtain receives the style, this scene and the flags read by parseTag. Title,
            // subtitle and items are attached to the form afterwards.
            mainForm = MixForm.obtain(styleName, this, null, formPostName, emptyString, noHistory, specialKeyPress);
            if (noAutoFocus) {

                ((BaseScreen) mainForm).items.autoFocus = false;
            }
            if (null != titleItem) {
                mainForm.setTitle(titleItem);
            }
            if (null != subtitleItem) {
                CommandUtil.setSubtitle(mainForm, subtitleItem);
            }
            if (null != items) {
                mainForm.setItems(items);
            }
        }
        // The loader exists only from here on, so loadPendingImages must not run before this point
        // while pendingImages is non-empty.
        if (pendingImages.size() > 0) {
            imageLoader = new ImageLoader();
            loadPendingImages();
        }
        if (banner == null) {
            screen = mainForm;

            // Converts the idx from the focuseditem tag into a position in the unsorted items
            // vector. Example: items parsed with idx 5, 7, 9 and focuseditem 7 give i = 1. If no
            // idx matches, i ends at items.size().
            if (focusedItemIndex != -1) {
                int i = 0;
                for (Enumeration iter = items.elements(); iter.hasMoreElements();) {
                    Choice item = (Choice) iter.nextElement();
                    if (item.index == focusedItemIndex) {
                        break;
                    }
                    ++i;
                }
                mainForm.setCurrentIndex(i);
            }
            // Passing false marks the scene loaded without calling client.sceneReady.
            checkAllLoaded(false);
        }
        super.onEvent(banner);
    }

    /**
     * Marks the scene as loaded once every owner reports isLoaded. loaded makes this one-shot: after
     * it is set, later calls return at once. Only a call with shouldFire true notifies the client,
     * and it does so only the first time.
     */
    protected synchronized void checkAllLoaded(boolean shouldFire) {
        if (loaded) {
            return;
        }
        // Only top-level Choices are inspected, so an empty items vector counts as loaded at once.
        for (Enumeration iter = items.elements(); iter.hasMoreElements();) {
            Choice chc = (Choice) iter.nextElement();
            if (!chc.owner.isLoaded()) {
                return;
            }
        }
        loaded = true;
        if (shouldFire) {
            client.sceneReady(this, sceneName);
        }
    }

    /**
     * Container and panel screens hold a BannerView, and onEvent is rerun with it so the items are
     * added into that container. Other screens use Scene.showScreen. A null screen reports a fatal
     * error through the client.
     */
    public void showScreen() {
        if (screen != null) {
            if (screen instanceof ContainerScreen || screen instanceof PanelScreen) {
                onEvent(((BaseScreen) screen).items);
            } else {
                super.showScreen();
            }
        } else {
            client.showFatalError("no screen available!", false);
        }
        if (screen != null) {
            for (int i = 0; i < items.size(); ++i) {
            }
        } else {
            client.showFatalError("no screen available", false);
        }
    }

    /**
     * Dispatches one item tag to its parser. The target vector is passed along so containers can
     * collect their cells into a vector of their own. Unknown tags go to Scene.parseTag rather
     * than this class's parseTag, so scene-level tags such as title are not recognised at item
     * level.
     */
    protected void parseItem(XmlParser parser, Vector items) {
        String tagName = parser.getName();

        if (tagName.equals("textitem")) {
            parseTextItem(parser, items);
        } else if (tagName.equals("imageitem")) {
            parseImageItem(parser, items);
        } else if (tagName.equals("thumbitem")) {
            parseThumbItem(parser, items);
        } else if (tagName.equals("choiceitem")) {
            parseChoiceItem(parser, items);
        } else if (tagName.equals("textfielditem")) {
            parseTextField(parser, items);
        } else if (tagName.equals("cacheupdprogress")) {
            parseCacheProgress(parser, items);
        } else if (tagName.equals("mapitem")) {
            parseMapItem(parser, items);
        } else if (tagName.equals("popup")) {
            parsePopup(parser, items, "popup");
        } else if (tagName.equals("editablepopup")) {
            parsePopup(parser, items, "editablepopup");
        } else if (tagName.equals("container")) {
            parseContainer(parser, items);
        } else if (tagName.equals("datacontainer")) {
            parseDataContainer(parser, items);
        } else if (tagName.equals("fillitem")) {
            parseFillItem(parser, items);
        } else if (tagName.equals("flowlayoutitem")) {
            parseFlowLayoutItem(parser, items);
        } else if (tagName.equals("bluetoothscanner")) {
            parseBluetoothScanner(parser, items);
        } else if (tagName.equals("collapsable")) {
            parseCollapsable(parser, items);
        } else if (tagName.equals("audiorecorder")) {
            // Takes no vector: parseAudioRecorder appends to the scene's items field rather than
            // to the vector passed here.
            parseAudioRecorder(parser);
        } else if (tagName.equals("dynamicloader")) {
            parseDynamicLoader(parser, items);
        } else if (tagName.equals("fileitem")) {
            parseFileItem(parser, items);

        } else {
            super.parseTag(parser);
        }
    }

    /**
     * Reads idx, name and mis until the audiorecorder end tag. It adds an AudioRecordItem only
     * when idx is at least 0, and the name defaults to an empty string.
     */
    private void parseAudioRecorder(XmlParser parser) {
        int type = parser.next();
        int idx = -1;
        String name = "";
        String MIS = null;

        while (XmlParser.END_TAG != type || !parser.getName().equals("audiorecorder")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("name")) {
                    parser.next();
                    name = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    MIS = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }

            type = parser.next();
        }

        if (idx > -1) {
            String url = null;
            AudioRecordItem item = new AudioRecordItem(null, name, StyleRegistry.audioRecordItemStyle);
            Choice choice = new Choice(item, idx, null, null, MIS);
            items.addElement(choice);
        }
    }

    /**
     * Parses each nested item into the same vector and flags the vector's last element as
     * selected, so addItemsTo and parseContainer keep it out of the form. A nested tag that adds
     * nothing flags whatever element was last before it. With an empty vector, elementAt(-1)
     * throws ArrayIndexOutOfBoundsException.
     */
    private void parseCollapsable(XmlParser parser, Vector items) {
        int type = parser.next();
        while (XmlParser.END_TAG != type || !parser.getName().equals("collapsable")) {
            if (XmlParser.START_TAG == type) {
                parseItem(parser, items);
                Choice item = (Choice) items.elementAt(items.size() - 1);
                item.selected = true;
            }

            type = parser.next();
        }
    }

    /**
     * Each child start tag is handed to parseDataItem, which reads up to its own item end tag.
     */
    protected void parseData(XmlParser parser) {
        int type = parser.next();
        while (XmlParser.END_TAG != type || !parser.getName().equals("data")) {
            if (XmlParser.START_TAG == type) {
                parseDataItem(parser);
            }

            type = parser.next();
        }

    }

    /**
     * Needs both name and value children. A pair missing either is dropped, and a repeated name
     * overwrites the earlier value in dataValues.
     */
    public void parseDataItem(XmlParser parser) {
        int type = parser.next();
        String name = null;
        String value = null;
        while (XmlParser.END_TAG != type || !parser.getName().equals("item")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("name")) {
                    parser.next();
                    name = parser.getText();
                } else if (tagName.equals("value")) {
                    parser.next();
                    value = parser.getText();
                }
            }
            type = parser.next();
        }
        if (name != null && value != null) {
            dataValues.put(name, value);
        }
    }

    /**
     * Used for the top-level item list and for a container's cells alike. Each child start tag
     * becomes at most one Choice in the given vector.
     */
    protected void parseMixItems(XmlParser parser, Vector items) {
        int type = parser.next();
        while (XmlParser.END_TAG != type || !parser.getName().equals("mixitems")) {
            if (XmlParser.START_TAG == type) {
                parseItem(parser, items);
            }
            type = parser.next();
        }
    }

    /**
     * Collects cells into a local vector, then, if an idx was given, builds the container, wires
     * each cell and adds the container as one Choice. Unlike addItemsTo, cells are not sorted:
     * they are added in document order, their listener is the container rather than the scene, and
     * StringItem text is template-expanded.
     */
    protected void parseContainer(XmlParser parser, Vector items) {
        int type;
        int idx = -1;
        int cols = 1;
        int rows = 1;
        Vector cells = new Vector();
        String mis = null;
        // The default is a registry name. If the registry has no style for it, createContainer
        // falls back to StyleRegistry.containerStyle.
        String style = "containerStyle";
        boolean focusFirst = true;
        // The type attribute is read before the parser advances past the start tag.
        // createContainer receives it, but the version in this class ignores it.
        String containerType = getStringAttr(parser, "type");
        for (type = parser.next(); XmlParser.END_TAG != type || !parser.getName().equals("container"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("mixitems")) {
                    parseMixItems(parser, cells);
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("focusfirst")) {
                    parser.next();
                    String focusFirstStr = parser.getText();
                    // Any text other than exactly "true" turns focusing off.
                    focusFirst = focusFirstStr.equals("true");
                } else {
                    super.parseTag(parser);
                }
            }
        }
        if (idx != -1) {
            BannerView banner;
            Style2 objStyle = null;
            if (null != style) {
                objStyle = StyleRegistry.getStyle(style);
            }
            banner = createContainer(containerType, focusFirst, cells, objStyle);
            banner.applyStyle(objStyle);
            for (int j = 0; j < cells.size(); ++j) {
                Choice c = (Choice) cells.elementAt(j);
                if (c.value != null) {
                    c.owner.setInteraction(3);
                    if (c.name != null) {
                        c.owner.setDefaultCommand(new Command(c.name, Command.ITEM, 0));
                    } else {
                        c.owner.setDefaultCommand(new Command("Selecteer", Command.ITEM, 0));
                    }
                    if (null != c.items) {
                        for (int x = 0; x < c.items.size(); ++x) {
                            c.owner.addCommand(((ExtendedCommand) c.items.elementAt(x)));
                        }
                    }
                    // The cast requires the container built by createContainer to implement
                    // ItemActionListener, so cell activations are handled by the container.
                    c.owner.setListener((ItemActionListener) banner);
                } else {
                    if (c.owner instanceof ThumbListItem
                            || c.owner instanceof Spinner) {
                        c.owner.setInteraction(0);
                    } else if (c.owner instanceof PersistentChoiceItem) {
                        c.owner.setListener((ItemActionListener) banner);
                    }
                }
                if (c.owner instanceof StringItem) {
                    ((StringItem) c.owner).setText(expandTemplate(((StringItem) c.owner).getText()));
                }
                // Cells flagged selected by a collapsable tag change the container's interaction
                // setting instead of being added.
                if (c.selected) {
                    banner.setInteraction(3);
                } else {
                    banner.addItem(c.owner);
                }
            }
            // The container itself gets no action value or commands. Only its cells were made
            // actionable above.
            Choice choice = new Choice(banner, idx, null, null, mis);
            items.addElement(choice);
        }
    }

    /**
     * Builds a MapField from the cells, with containerStyle when no style was found. It is
     * protected so a subclass can build another BannerView for the same cells.
     */
    protected BannerView createContainer(String containerType, boolean focusFirst, Vector cells, Style2 objStyle) {
        BannerView banner;
        if (objStyle == null) {
            banner = new MapField(focusFirst, cells, this, StyleRegistry.containerStyle);

        } else {
            banner = new MapField(focusFirst, cells, this, objStyle);
        }
        return banner;
    }

    /**
     * Builds a PagedDataView that shows data from the data tag. Both idx and data are required,
     * and without either nothing is added. Defaults: filter 1, one field, empty parameters,
     * registry style "dataContainerStyle".
     */
    protected void parseDataContainer(XmlParser parser, Vector items) {
        String data = null;
        String mis = null;
        String params = "";
        int filterOn = 1;
        int nbrFields = 1;
        String style = "dataContainerStyle";
        int idx = -1;
        int type;

        for (type = parser.next(); XmlParser.END_TAG != type
                || !parser.getName().equals("datacontainer"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("data")) {
                    parser.next();
                    data = parser.getText();
                } else if (tagName.equals("parameters")) {
                    parser.next();
                    params = parser.getText();
                } else if (tagName.equals("filteron")) {
                    parser.next();
                    filterOn = Integer.parseInt(parser.getText());
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("nrfields")) {
                    parser.next();
                    nbrFields = Integer.parseInt(parser.getText());
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else {
                    super.parseTag(parser);
                }
            }
        }

        if (idx != -1 && data != null) {
            PagedDataView banner;
            Style2 objStyle = null;
            if (null != style) {
                objStyle = StyleRegistry.getStyle(style);
            }
            // A style name the registry does not know falls back to
            // StyleRegistry.dataContainerStyle.
            if (objStyle != null) {
                banner = new PagedDataView(true, this, data, filterOn,
                        nbrFields, params, objStyle);
            } else {
                banner = new PagedDataView(true, this, data,
                        filterOn, nbrFields, params,
                        StyleRegistry.dataContainerStyle);
            }
            Choice choice = new Choice(banner, idx, null, null, mis);
            items.addElement(choice);
        }
    }

    /**
     * Builds a DynamicLoaderItem from url, page size (default 5), element limit (default -1) and
     * autofocus, starting with an empty element vector. A missing url is passed on as null, and
     * only a missing idx prevents creation.
     */
    protected void parseDynamicLoader(XmlParser parser, Vector items) {
        int idx = -1;
        String url = null;
        String name = null;
        String mis = null;
        int pageSize = 5;
        int maxElements = -1;
        boolean autoFocus = true;
        int type;

        for (type = parser.next(); XmlParser.END_TAG != type || !parser.getName().equals("dynamicloader"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("maxelements")) {
                    parser.next();
                    maxElements = Integer.parseInt(parser.getText());
                } else if (tagName.equals("pagesize")) {
                    parser.next();
                    pageSize = Integer.parseInt(parser.getText());
                } else if (tagName.equals("noautofocus")) {
                    // The presence of noautofocus switches autofocus off; its content is ignored.
                    parser.next();
                    autoFocus = false;
                } else {
                    super.parseTag(parser);
                }
            }
        }

        if (idx != -1) {
            DynamicLoaderItem banner = new DynamicLoaderItem(url, pageSize, maxElements, autoFocus, new Vector(), this, StyleRegistry.dynamicLoaderStyle);

            Choice choice = new Choice(banner, idx, null, null, mis);

            items.addElement(choice);
        }
    }

    /**
     * Wraps exactly one container, data container or dynamic loader in a WidgetHolder, with
     * fillItemStyle as fallback. Style and idx tags apply to the holder, not to the inner
     * container.
     */
    private void parseFillItem(XmlParser parser, Vector items) {
        int type;
        int idx = -1;
        String style = null;
        Vector containers = new Vector();
        for (type = parser.next(); XmlParser.END_TAG != type
                || !parser.getName().equals("fillitem"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("container")) {
                    parseContainer(parser, containers);
                } else if (tagName.equals("datacontainer")) {
                    parseDataContainer(parser, containers);
                } else if (tagName.equals("dynamicloader")) {
                    parseDynamicLoader(parser, containers);
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else {
                    super.parseTag(parser);
                }
            }
        }
        // XXX: ugly...
        if (containers.size() == 1 && ((Choice) containers.elementAt(0)).owner instanceof BannerView) {
            BannerView container = (BannerView) ((Choice) containers.elementAt(0)).owner;
            if (idx != -1) {
                WidgetHolder holder;
                Style2 objStyle = null;
                if (null != style) {
                    objStyle = StyleRegistry.getStyle(style);
                }
                if (null == objStyle) {
                    holder = new WidgetHolder(null, container, StyleRegistry.fillItemStyle);
                } else {
                    holder = new WidgetHolder(null, container, objStyle);
                }

                Choice choice = new Choice(holder, idx, null, null, null);
                items.addElement(choice);
            }
        // XXX: What to do in this case?
        } else {
            throw new ParseException("fillitem must contain 1 container");
        }
        // End ugly code...
    }

    /**
     * Serves both popup and editablepopup; endTag names the element that ends the loop. Editing is
     * enabled only by an editable child, not by the tag name. Without an idx nothing is built.
     */
    private void parsePopup(XmlParser parser, Vector items, String endTag) {
        int type = parser.next();
        int idx = -1;
        String mis = null;
        String name = null;
        String label = null;
        String defaultVal = null;
        Hashtable urls = new Hashtable();
        Vector postDataVal = new Vector();
        Vector choiceLabels = new Vector();
        String style = null;
        boolean editable = false;
        int maxChars = 100;
        int width = -1;
        int constraints = 0;
        Vector commands;
        commands = null;
        Choice choice;

        while (XmlParser.END_TAG != type || !parser.getName().equals(endTag)) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("name")) {
                    parser.next();
                    name = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("editable")) {
                    editable = true;
                } else if (tagName.equals("values")) {
                    // skipped; the entries come from the separate value tags
                } else if (tagName.equals("value")) {
                    // Each value entry adds one label, one post-data entry and maybe one URL,
                    // keeping the two vectors the same length.
                    parseValue(parser, choiceLabels, urls, postDataVal);
                } else if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("default")) {
                    parser.next();
                    defaultVal = parser.getText();
                } else if (tagName.equals("maxsize")) {
                    parser.next();
                    maxChars = Integer.parseInt(parser.getText());
                } else if (tagName.equals("width")) {
                    parser.next();
                    width = Integer.parseInt(parser.getText());
                } else if (tagName.equals("constraints")) {
                    parser.next();
                    constraints = Integer.parseInt(parser.getText());
                } else if (tagName.equals("commands")) {
                    commands = parseCommandList(parser);
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }

        // Each branch passes an empty string when there was no default tag. An unknown style name
        // or no style tag both use editablePopupStyle.
        if (idx != -1) {
            TextArea textArea;
            Style2 objStyle = null;
            if (style != null) {
                objStyle = StyleRegistry.getStyle(style);
                if (objStyle != null) {
                    textArea = new TextArea(label, name, (defaultVal != null ? defaultVal : ""), choiceLabels, urls, postDataVal, maxChars, constraints, width, this, editable, objStyle);
                } else {
                    textArea = new TextArea(label, name, (defaultVal != null ? defaultVal : ""), choiceLabels, urls, postDataVal, maxChars, constraints, width, this, editable, StyleRegistry.editablePopupStyle);
                }
            } else {
                textArea = new TextArea(label, name, (defaultVal != null ? defaultVal : ""), choiceLabels, urls, postDataVal, maxChars, constraints, width, this, editable, StyleRegistry.editablePopupStyle);
            }
            choice = new Choice(textArea, idx, null, null, mis);
            // A commands list is attached as choice.items. onItemCommand then runs a matching
            // command through Scene.commandAction.
            if (commands != null) {
                choice.items = commands;
            }
            items.addElement(choice);
        }

    }

    /**
     * Reads one value element. Entries without a label are dropped. The post-data text is added
     * even when null so its index matches the label's. Example: label A with postdata x and no url
     * gives labels [A], post data [x] and no URL entry. A repeated label replaces the earlier URL.
     */
    private void parseValue(XmlParser parser, Vector choiceLabels, Hashtable urls, Vector postDataVal) {
        int type = parser.next();
        String label = null;
        String value;
        String url;

        value = null;
        url = null;

        while (XmlParser.END_TAG != type || !parser.getName().equals("value")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("postdata")) {
                    parser.next();
                    value = parser.getText();
                }
            }
            type = parser.next();
        }
        if (label != null) {
            choiceLabels.addElement(label);
            postDataVal.addElement(value);
            if (url != null) {
                urls.put(label, url);
            }
        }
    }

    /**
     * Builds a RichTextEditor when an editable tag is present, otherwise a ChatFlowItem, from the
     * content read by ChatFlow.readContent. Both url and command tags write the same variable, so
     * whichever comes last becomes the Choice's action value. Nothing is built without an idx.
     */
    private void parseFlowLayoutItem(XmlParser parser, Vector items) {
        int type = parser.next();
        int idx = -1;
        String mis = null;
        String style = null;
        Vector contents = null;
        Vector commands = null;
        Vector albums = null;
        int scanTarget = 0;
        boolean popup = false;
        int editable = 0;
        boolean password = false;
        boolean smilies = false;
        boolean multiline = false;
        boolean filterController = false;
        // Starts at 1 and drops to 0 on a nointeraction tag, which then leads to
        // setInteraction(0). Otherwise the widget keeps its own setting.
        int noInteraction = 1;
        Object url = null;
        String label = null;
        String fieldName = "";

        while (XmlParser.END_TAG != type || !parser.getName().equals("flowlayoutitem")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("content")) {
                    contents = ChatFlow.readContent(this, parser);
                } else if (tagName.equals("commands")) {
                    commands = new Vector();
                    parseCommands(parser, commands);
                } else if (tagName.equals("albums")) {
                    albums = new Vector();
                    parseAlbums(parser, albums);
                } else if (tagName.equals("popup")) {
                    popup = true;
                } else if (tagName.equals("password")) {
                    password = true;
                } else if (tagName.equals("editable")) {
                    editable = 1;
                } else if (tagName.equals("filtercontroller")) {
                    filterController = true;
                } else if (tagName.equals("smilies")) {
                    smilies = true;
                } else if (tagName.equals("multiline")) {
                    multiline = true;
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("command")) {
                    parser.next();
                    // A command element replaces any URL read earlier, so onItemCommand treats the
                    // item as a command instead of a page load.
                    url = parseCommand(parser);
                } else if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("name")) {
                    parser.next();
                    fieldName = parser.getText();
                } else if (tagName.equals("scantarget")) {
                    scanTarget = 1;
                } else if (tagName.equals("nointeraction")) {
                    noInteraction = 0;
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }

        if (idx != -1) {
            FormItem fItem;
            // An item without content gets an empty vector rather than null.
            if (contents == null) {
                contents = new Vector();
            }
            Style2 objStyle = null;
            if (null != style) {
                objStyle = StyleRegistry.getStyle(style);
            }
            if (null == objStyle) {
                // Only a named style that the registry cannot find is logged. With no style tag,
                // the default is used silently.
                if (null != style) {
                    Logger.log("error", "com.jallador.m2active.MixScene",
                            1393, "Style " + style,
                            " doesn't exist, falling back to default");
                }
                if (editable != 0) {
                    fItem = new RichTextEditor(label, fieldName, contents, smilies, albums, filterController, multiline, password, StyleRegistry.flowLayoutStyle);
                } else {
                    fItem = new ChatFlowItem(label, contents, StyleRegistry.flowLayoutStyle);
                }
            } else {
                if (editable != 0) {
                    fItem = new RichTextEditor(label, fieldName, contents, smilies, albums, filterController, multiline, password, objStyle);
                } else {
                    fItem = new ChatFlowItem(label, contents, objStyle);
                }
            }
            if (noInteraction == 0) {
                fItem.setInteraction(0);
            }
            // Only a ChatFlowItem can become lastContainer; an editable item marked scantarget is
            // not recorded.
            if (scanTarget != 0) {
                if (fItem instanceof ChatFlowItem) {
                    lastContainer = (ChatFlowItem) fItem;
                }
            }
            Choice choice = new Choice(fItem, idx, url, null, commands, mis);
            // The popup flag travels in choice.visible, which updateItem passes to setPopupMenu.
            choice.visible = popup;
            items.addElement(choice);
        }
    }

    /**
     * Reads album entries until the albums end tag. The loop also ends if the document runs out
     * first.
     */
    private void parseAlbums(XmlParser parser, Vector albums) {
        String baseUrl = "";
        for (int i = parser.next(); i != XmlParser.END_DOCUMENT; i = parser.next()) {
            if (i == XmlParser.START_TAG) {
                if (parser.getName().equals("album")) {
                    albums.addElement(parseAlbum(parser, baseUrl));
                } else if (parser.getName().equals("baseurl")) {
                    parser.next();
                    baseUrl = parser.getText();
                }
            }
            if (i == XmlParser.END_TAG) {
                if (parser.getName().equals("albums")) {
                    break;
                }
            }
        }
    }

    /**
     * Reads title, id and count until the album end tag. A missing count stays 0, and a
     * non-numeric count throws NumberFormatException.
     */
    private Category parseAlbum(XmlParser parser, String baseUrl) {
        String title = "";
        String url = "";
        int quantity = 0;
        for (int j = parser.next(); j != XmlParser.END_DOCUMENT; j = parser.next()) {
            if (j == XmlParser.START_TAG) {
                if (parser.getName().equals("title")) {
                    parser.next();
                    title = parser.getText();
                } else if (parser.getName().equals("id")) {
                    parser.next();
                    url = parser.getText();
                } else if (parser.getName().equals("count")) {
                    parser.next();
                    quantity = Integer.parseInt(parser.getText());
                }
            }
            if (j == XmlParser.END_TAG) {
                if (parser.getName().equals("album")) {
                    break;
                }
            }
        }
        return new Category(title, baseUrl + url, quantity);
    }

    /**
     * Builds a MapItem from levels, POIs and coordinates. Nothing is built without an idx.
     */
    private void parseMapItem(XmlParser parser, Vector items) {
        // Defaults: zoom 10, scale factor 2, no levels, no POIs, activation on and every other
        // option off.
        boolean useMapServerPoiLoader = false;
        int idx = -1;
        int defaultZoom = 10;
        int factor = 2;
        Vector l = new Vector();
        Vector p = new Vector();
        int type = parser.next();
        TilePosition coords = null;
        TilePosition fysCell = null;
        boolean activate = true;
        boolean refresh = false;
        boolean selectLocation = false;
        boolean autoStart = false;
        boolean coordsFromCell = false;
        boolean useCurrentLocation = false;
        Vector commands = null;
        String closeCommand = "";
        String mis = null;
        boolean homeScreen = false;
        while (XmlParser.END_TAG != type
                || !parser.getName().equals("mapitem")) {
            if (XmlParser.START_TAG == type) {

                if (parser.getName().equals("level")) {
                    l.addElement(parseMapLevel(parser));
                } else if (parser.getName().equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (parser.getName().equals("defaultzoom")) {
                    parser.next();
                    String z = parser.getText();
                    if (null != z) {
                        defaultZoom = Integer.parseInt(z);
                    }
                } else if (parser.getName().equals("factor")) {
                    parser.next();
                    String f = parser.getText();
                    if (null != f) {
                        factor = Integer.parseInt(f);
                    }
                } else if (parser.getName().equals("usepoiloader")) {
                    useMapServerPoiLoader = true;
                } else if (parser.getName().equals("coords")) {
                    // MapView.parseCoords reads the coords element. Its result is the starting
                    // position, unless a current-location request overrides it below.
                    coords = MapView.parseCoords(parser);
                } else if (parser.getName().equals("pois")) {
                    p = parsePois(parser);
                } else if (parser.getName().equals("fysicallocation")) {
                    // A fysicallocation tag also sets coordsFromCell, and its position is later
                    // passed to setSelectedPosition.
                    fysCell = MapView.parseCoords(parser);
                    coordsFromCell = true;
                } else if (parser.getName().equals("dontactivate")) {
                    activate = false;
                } else if (parser.getName().equals("autostart")) {
                    autoStart = true;
                } else if (parser.getName().equals("refresh")) {
                    refresh = true;
                } else if (parser.getName().equals("selectlocation")) {
                    selectLocation = true;
                } else if (parser.getName().equals("usecurrentlocation")) {
                    useCurrentLocation = true;
                } else if (parser.getName().equals("coordsfromcell")) {
                    coordsFromCell = true;
                } else if (parser.getName().equals("commands")) {
                    commands = new Vector();
                    parseCommands(parser, commands);
                } else if (parser.getName().equals("closecommand")) {
                    parser.next();
                    closeCommand = parser.getText();
                } else if (parser.getName().equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (parser.getName().equals("homescreen")) {
                    homeScreen = true;
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
        // A map item is built only with an idx of 0 or more.
        if (idx > -1) {
            MapItem dialog;
            // The scale base is set before a current-location override, so a tile from
            // TilePosition.currentTile does not get it here.
            if (coords != null) {
                coords.setScaleBase(factor);
            }

            try {
                // isAvailable is evaluated before the flag, and an exception from the location
                // service leaves coords as parsed.
                if (LocationService.getInstance().isAvailable() && useCurrentLocation) {
                    coords = TilePosition.currentTile();
                }
            } catch (Exception ev) {
            }

            dialog = new MapItem(client, l, factor, useMapServerPoiLoader, defaultZoom, p, coords, activate, refresh, selectLocation, coordsFromCell, autoStart, commands, homeScreen, StyleRegistry.mapItemStyle);

            if (fysCell != null) {
                dialog.setSelectedPosition(fysCell);
            }
            // An empty close command leaves the map's own close label in place.
            if (closeCommand != "") {
                dialog.setCloseLabel(closeCommand);
            }
            Choice choice = new Choice(dialog, idx, null, null, mis);
            items.addElement(choice);
        }

    }

    /**
     * Collects POIs until the pois end tag. Entries for which MapView.parsePoi returns null are
     * skipped, and other child tags go to Scene.parseTag.
     */
    private Vector parsePois(XmlParser parser) {
        Vector p = new Vector();
        int type = parser.next();
        while (XmlParser.END_TAG != type
                || !parser.getName().equals("pois")) {
            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("poi")) {
                    Poi poi = MapView.parsePoi(parser);
                    if (poi != null) {
                        p.addElement(poi);
                    }
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
        return p;
    }

    /**
     * Every bound, the zoom and the tile size default to 0. An element with no text leaves its
     * field at 0, and non-numeric text throws NumberFormatException.
     */
    private Level parseMapLevel(XmlParser parser) {
        int left, right, top, bottom, zoom, tileWidth, tileHeight;
        String attr;
        left = right = top = bottom = zoom = tileWidth = tileHeight = 0;
        for (int type = parser.next(); XmlParser.END_TAG != type || !parser.getName().equals("level");
                type = parser.next()) {

            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("zoom")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        zoom = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("left")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        left = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("right")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        right = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("top")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        top = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("bottom")) {

                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        bottom = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("tilewidth")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        tileWidth = Integer.parseInt(attr);
                    }
                } else if (parser.getName().equals("tileheight")) {
                    parser.next();
                    attr = parser.getText();
                    if (null != attr) {
                        tileHeight = Integer.parseInt(attr);
                    }
                } else {
                    super.parseTag(parser);
                }
            }
        }
        Level l = new Level(zoom, left, right, top, bottom, tileWidth, tileHeight);
        return l;
    }

    /**
     * Builds a TextItem from the text of its line tag. Both an idx and a line are required, and
     * with several line tags the last one wins. A url or command makes the item actionable, and an
     * icon is loaded as a resource image, optionally through the shared cache.
     */
    private void parseTextItem(XmlParser parser, Vector items) {
        FormItem item = null;
        int noInteraction = 0;

        String style = null;
        String mis = null;
        String icon = null;
        String label = null;
        Vector commands = null;
        int idx = -1;
        int misLogNow = 0;
        TextStyle textStyle = null;
        boolean popup = false;
        Color notSelBgColor = null;
        Color selBgColor = null;
        Object url = null;
        boolean cacheIcon = false;
        int type = parser.next();
        String cmdLabel = null;

        while (XmlParser.END_TAG != type || !parser.getName().equals("textitem")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("line")) {
                    textStyle = parseTextLine(parser);
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("icon")) {
                    parser.next();
                    icon = parser.getText();
                } else if (tagName.equals("command")) {
                    parser.next();
                    // A command element replaces any URL read earlier, and vice versa; the last
                    // one becomes the action value.
                    url = parseCommand(parser);
                } else if (tagName.equals("commands")) {
                    commands = new Vector();
                    parseCommands(parser, commands);
                } else if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("popup")) {
                    popup = true;
                } else if (tagName.equals("cacheicon")) {
                    cacheIcon = true;
                } else if (tagName.equals("cmdlabel")) {
                    parser.next();
                    cmdLabel = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("mislognow")) {
                    // A mislognow tag makes the mis code tracked at parse time, before the item is
                    // ever shown.
                    misLogNow = 1;

                } else if (parser.getName().equals("notselbgcolor")) {
                    notSelBgColor = parseColor(parser);
                } else if (parser.getName().equals("selbgcolor")) {
                    selBgColor = parseColor(parser);
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
        if (idx > -1 && textStyle != null) {

            Style2 objStyle = null;
            if (style != null) {
                objStyle = StyleRegistry.getStyle(style);
            }
            // Without a usable named style, the registry's interactive style is used for items
            // with an action and its normal style otherwise.
            if (objStyle == null) {
                if (url != null) {
                    objStyle = StyleRegistry.getStyle("interactivetextstyle");
                } else {
                    objStyle = StyleRegistry.getStyle("normaltextstyle");
                }
            }
            // Interaction is 1 for items with an action and stays 0 for plain text.
            if (url != null) {
                noInteraction = 1;
            }
            Image image = null;
            if (icon != null) {
                try {
                    if (cacheIcon) {
                        // A cached icon is created once and then shared by every scene. Uncached
                        // icons are created anew for each item.
                        image = (Image) imageCache.get(icon);
                        if (image == null) {
                            image = Image.createImage(icon);
                            imageCache.put(icon, image);
                        }
                    } else {
                        image = Image.createImage(icon);
                    }
                } catch (IOException e) {
                    throw new ParseException("Icon failed: " + icon);
                }
            }
            item = new TextItem(label, textStyle.text, image, objStyle);
            item.setInteraction(noInteraction);
            // -1 means the line gave no layout. The casts assume TextItem is a StringItem.
            if (textStyle.layoutBefore != -1) {
                ((StringItem) item).setLayoutBefore(textStyle.layoutBefore);
            }

            if (textStyle.layoutAfter != -1) {
                ((StringItem) item).setLayoutAfter(textStyle.layoutAfter);
            }

            if (textStyle.font != null) {
                ((StringItem) item).setFont(textStyle.font);
            }
            if (textStyle.color != -1) {
                ((StringItem) item).setTextColor(textStyle.color);
            }
            if (notSelBgColor != null) {
                item.setBackground(notSelBgColor);
            }
            if (selBgColor != null) {
                item.setSelectedBackground(selBgColor);
            }
            // Tracking needs the flag and a non-empty mis code.
            if (misLogNow != 0 && mis != null && !mis.equals("")) {
                Analytics.getInstance().track(mis);
            }
            Choice choice = new Choice(item, idx, url, cmdLabel, commands, mis);
            choice.visible = popup;
            items.addElement(choice);
            item = null;
        }
    }

    /**
     * Builds a BluetoothScanItem only with an idx. Missing or empty text is replaced by a fixed
     * scanning message, and addItemsTo later gives the item lastContainer as its host.
     */
    private void parseBluetoothScanner(XmlParser parser, Vector items) {
        FormItem item = null;
        int type = parser.next();
        int idx = -1;
        String mis = null;
        String scanTxt = "";
        while (XmlParser.END_TAG != type || !parser.getName().equals("bluetoothscanner")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("text")) {
                    parser.next();
                    scanTxt = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
        if (idx > -1) {
            if (scanTxt.equals("")) {
                scanTxt = "Scannen naar Hyvers...";
            }
            item = new BluetoothScanItem(null, scanTxt, StyleRegistry.bluetoothScanningStyle);
            Choice choice = new Choice(item, idx, null, null, mis);
            items.addElement(choice);
            item = null;
        }

    }

    /**
     * Tries to load src as a local resource. On success the LabelItem is final. On IOException a
     * Spinner stands in and the Choice is recorded in pendingImages and pendingLayouts, so
     * onEvent's loader can fetch it and imageLoaded can swap it. Both an idx and an img tag are
     * required.
     */
    private void parseImageItem(XmlParser parser, Vector items) {
        String src = null;
        String mis = null;
        FormItem item = null;
        int idx = -1;
        String layoutString = null;
        Object url = null;
        String cmdLabel = null;
        int type = parser.next();

        while (XmlParser.END_TAG != type || !parser.getName().equals("imageitem")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("img")) {
                    parser.next();
                    src = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("layout")) {
                    parser.next();
                    layoutString = parser.getText();
                } else if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("command")) {
                    parser.next();
                    // A command element replaces any URL read earlier, and vice versa.
                    url = parseCommand(parser);
                } else if (tagName.equals("cmdlabel")) {
                    parser.next();
                    cmdLabel = parser.getText();
                } else if (tagName.equals("style")) {
                    parser.next();
                    imageStyle = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
        if (idx > -1 && src != null) {
            Image image = null;
            boolean imageLoaded = false;
            try {
                image = Image.createImage(src);
                imageLoaded = true;
            } catch (IOException e) {
                // not a local resource: show a progress bar until it has been loaded
                int barwidth = 240 * 80 / 100;
                int barheight = 60;
                item = new Spinner(barwidth, barheight);
            }

            // Any layout other than "left" or "right", including none, gets the centre style, both
            // here and in imageLoaded.
            if (layoutString == null) {
                layoutString = "center";
            }

            if (item == null) {
                if (layoutString.equals("left")) {
                    item = new LabelItem(null, image, 0, null, StyleRegistry.imageItemLeftStyle);
                } else if (layoutString.equals("right")) {
                    item = new LabelItem(null, image, 0, null, StyleRegistry.imageItemRightStyle);
                } else {
                    item = new LabelItem(null, image, 0, null, StyleRegistry.imageItemCenterStyle);
                }
            }
            Choice choice = new Choice(item, idx, url, cmdLabel, mis);

            items.addElement(choice);
            if (!imageLoaded) {
                // Keyed by src, so a second imageitem with the same src replaces the first entry
                // in both tables.
                pendingImages.put(src, choice);
                pendingLayouts.put(src, layoutString);
            } else {
                item = null;
            }
        }
    }

    /**
     * Collects text lines from block tags and builds a ThumbListItem through ThumbListItem.create
     * with the thumbnail URL, flow and alignment options. The style name defaults to
     * "thumblistitemstyle", and an idx is required. Background colours are applied after creation,
     * and a URL or command becomes the action value.
     */
    private void parseThumbItem(XmlParser parser, Vector items) {
        FormItem item = null;
        Vector thumbItems = new Vector();
        String thumbUrl = null;
        String mis = null;
        String style = "thumblistitemstyle";
        boolean flowUnder = false;
        boolean keepAlign = false;
        int idx = -1;
        Vector commands = null;
        int align = -1;
        int type = parser.next();
        int width = -1;
        Object url = null;
        String cmdLabel = null;
        Color notSelBgColor = null;
        Color selBgColor = null;
        while (XmlParser.END_TAG != type || !parser.getName().equals("thumbitem")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("block")) {
                    parseBlock(parser, thumbItems);
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("url")) {
                    parser.next();
                    url = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("command")) {
                    parser.next();
                    url = parseCommand(parser);
                } else if (tagName.equals("cmdlabel")) {
                    parser.next();
                    cmdLabel = parser.getText();
                } else if (tagName.equals("thumb")) {
                    parser.next();
                    thumbUrl = parser.getText();
                } else if (tagName.equals("align")) {
                    parser.next();
                    align = Integer.parseInt(parser.getText());
                } else if (tagName.equals("width")) {
                    parser.next();
                    width = Integer.parseInt(parser.getText());
                } else if (tagName.equals("flowunder")) {
                    parser.next();
                    flowUnder = true;
                } else if (tagName.equals("flowkeepalign")) {
                    parser.next();
                    keepAlign = true;
                } else if (parser.getName().equals("notselbgcolor")) {
                    notSelBgColor = parseColor(parser);
                } else if (parser.getName().equals("selbgcolor")) {
                    selBgColor = parseColor(parser);
                } else if (parser.getName().equals("commands")) {
                    // A nested command list becomes choice.items, which addItemsTo and updateItem
                    // attach to the widget.
                    commands = parseCommandList(parser);
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }

        if (idx > -1) {
            item = ThumbListItem.create(style, thumbItems, thumbUrl, flowUnder, keepAlign, align);
            if (notSelBgColor != null) {
                item.setBackground(notSelBgColor);
            }
            if (selBgColor != null) {
                item.setSelectedBackground(selBgColor);
            }
            Choice choice = new Choice(item, idx, url, cmdLabel, commands, mis);
            items.addElement(choice);
            item = null;
        }
    }

    /**
     * Reads command elements until the commands end tag or the end of the document. Other start
     * tags go to this class's parseTag, so scene-level tags inside the list still take effect.
     */
    private Vector parseCommandList(XmlParser parser) {
        Vector commands = new Vector();
        for (int type = parser.next(); type != XmlParser.END_DOCUMENT;
                type = parser.next()) {
            if (type == XmlParser.START_TAG) {
                if (parser.getName().equals("command")) {
                    commands.addElement(parseCommand(parser));
                } else {
                    parseTag(parser);

                }
            }
            if (type == XmlParser.END_TAG) {
                if (parser.getName().equals("commands")) {
                    break;
                }
            }
        }
        return commands;
    }

    /**
     * Each line tag becomes one entry from parseTextLine, in document order. Other tags go to
     * Scene.parseTag.
     */
    private void parseBlock(XmlParser parser, Vector thumbItems) {
        for (int type = parser.next(); XmlParser.END_TAG != type
                || !parser.getName().equals("block");
                type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("line")) {
                    thumbItems.addElement(parseTextLine(parser));
                } else {
                    super.parseTag(parser);
                }
            }
        }
    }

    /**
     * Builds a PersistentChoiceItem from the choiceitem tag. The type text selects the code passed
     * to the constructor: 1 for exclusive, 2 for multiple, 4 for popup and 3 for implicit.
     * Implicit also passes true in place of false and forces autoselect off. An idx, a type, a
     * name and at least one value are all required.
     */
    private void parseChoiceItem(XmlParser parser, Vector items) {
        Vector choiceItems = new Vector();
        Vector commands = new Vector();
        PersistentChoiceItem choice = null;

        String type = null;
        String name = null;
        boolean mandatory = false;
        boolean storeValue = false;
        String label = null;
        String mis = null;
        Command defaultCommand = null;
        String itemStyle = null;
        String style = null;
        boolean checked = false;
        boolean autoselect = false;
        boolean selectDefault = true;
        int idx = -1;
        int selectedIdx = -1;
        int tp = parser.next();
        while (XmlParser.END_TAG != tp
                || !parser.getName().equals("choiceitem")) {
            if (XmlParser.START_TAG == tp) {
                String tagName = parser.getName();
                if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("selectedindex")) {
                    parser.next();
                    selectedIdx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("type")) {
                    parser.next();
                    type = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("values")) {
                    parseValues(parser, choiceItems);
                } else if (tagName.equals("commands")) {
                    parseCommands(parser, commands);
                } else if (tagName.equals("name")) {
                    parser.next();
                    name = parser.getText();
                } else if (tagName.equals("mandatory")) {
                    mandatory = true;
                } else if (tagName.equals("nodefault")) {
                    selectDefault = false;
                } else if (tagName.equals("storevalue")) {
                    storeValue = true;
                } else if (tagName.equals("checked")) {
                    checked = true;
                } else if (tagName.equals("focusfirst")) {
                    // accepted, but has no effect
                } else if (tagName.equals("autoselect")) {
                    autoselect = true;
                } else if (tagName.equals("itemstyle")) {
                    parser.next();
                    itemStyle = parser.getText();
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }
            tp = parser.next();
        }

        if (idx > -1
                && type != null
                && name != null
                && choiceItems.size() > 0) {
            // Without an item style the values go straight into the constructor. With one, the
            // constructor gets an empty array and each value is appended below with that style.
            String[] elements = null;
            if (itemStyle == null) {
                elements = new String[choiceItems.size()];

                for (int i = 0; i < elements.length; ++i) {
                    elements[i] = (String) choiceItems.elementAt(i);
                }
            } else {
                elements = new String[0];
            }

            Style2 objStyle = null;
            if (null != style) {
                objStyle = StyleRegistry.getStyle(style);
            }
            // A type other than the four known ones leaves choice null.
            if (null == objStyle) {
                if (type.equals("exclusive")) {
                    choice = new PersistentChoiceItem(label, 1, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, StyleRegistry.exclusiveChoiceStyle);
                } else if (type.equals("multiple")) {
                    choice = new PersistentChoiceItem(label, 2, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, StyleRegistry.multipleChoiceStyle);
                } else if (type.equals("popup")) {
                    choice = new PersistentChoiceItem(label, 4, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, StyleRegistry.popupChoiceStyle);
                } else if (type.equals("implicit")) {
                    choice = new PersistentChoiceItem(label, 3, elements, name, mandatory, storeValue, checked, true, selectDefault, false, StyleRegistry.implicitChoiceStyle);
                }

            } else {
                if (type.equals("exclusive")) {
                    choice = new PersistentChoiceItem(label, 1, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, objStyle);
                } else if (type.equals("multiple")) {
                    choice = new PersistentChoiceItem(label, 2, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, objStyle);
                } else if (type.equals("popup")) {
                    choice = new PersistentChoiceItem(label, 4, elements, name, mandatory, storeValue, checked, false, selectDefault, autoselect, objStyle);
                } else if (type.equals("implicit")) {
                    choice = new PersistentChoiceItem(label, 3, elements, name, mandatory, storeValue, checked, true, selectDefault, false, objStyle);
                }
            }
            if (itemStyle != null) {
                Style2 objStyle2 = StyleRegistry.getStyle(itemStyle);
                BaseListItem[] baseItems = new BaseListItem[choiceItems.size()];
                for (int i = 0; i < choiceItems.size(); i++) {
                    choice.append((String) choiceItems.elementAt(i), null, objStyle2);
                }
                // XXX: hack:
                if (selectDefault && (type.equals("popup") || type.equals("exclusive") || type.equals("implicit"))) {
                    choice.setSelected(0, true);
                }
                choice.relayout();
            }
            // Enabled ExtendedCommands are taken out of the list, and the last one becomes the
            // Choice's value. That makes addItemsTo treat the widget as actionable and makes
            // onItemCommand run it through commandAction. All other commands stay in the Choice's
            // command list.
            if (choice != null) {
                Vector cmdList = new Vector();
                for (Enumeration iter = commands.elements(); iter.hasMoreElements();) {
                    Command cmd = (Command) iter.nextElement();
                    if (cmd instanceof ExtendedCommand) {
                        if ((((ExtendedCommand) cmd).isEnabled())) {
                            defaultCommand = cmd;
                            continue;
                        }
                    }
                    cmdList.addElement(cmd);
                }
                Choice itm = new Choice(choice, idx, defaultCommand, null, cmdList, mis);
                items.addElement(itm);
                namedChoices.put(name, choice);
                // An explicit selectedindex is applied last, after any default selection.
                if (selectedIdx != -1) {
                    choice.setSelected(selectedIdx, true);
                }
            }
        }
    }

    /**
     * Each value element's text is copied into the list in document order. Other child tags go to
     * Scene.parseTag.
     */
    private void parseValues(XmlParser parser, Vector choiceItems) {
        int type = parser.next();
        while (XmlParser.END_TAG != type
                || !parser.getName().equals("values")) {
            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("value")) {
                    parser.next();
                    choiceItems.addElement(new String(parser.getText()));
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
    }

    /**
     * Each setting element's text is appended to the given vector, which for checksettings is the
     * inherited pendingCommands.
     */
    private void parseCheckSettings(XmlParser parser, Vector settings) {
        int type = parser.next();
        while (XmlParser.END_TAG != type
                || !parser.getName().equals("checksettings")) {
            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("setting")) {
                    parser.next();
                    settings.addElement(new String(parser.getText()));
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
    }

    /**
     * Like parseCommandList but appends to the caller's vector, stops only at a commands end tag
     * and passes other tags to Scene.parseTag.
     */
    private void parseCommands(XmlParser parser, Vector commands) {
        int type = parser.next();
        while (XmlParser.END_TAG != type
                || !parser.getName().equals("commands")) {
            if (XmlParser.START_TAG == type) {
                if (parser.getName().equals("command")) {
                    commands.addElement(parseCommand(parser));
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }
    }

    /**
     * Builds an EditField that submits under the given name. Both an idx and a name are required,
     * and empty text becomes an empty string. Without a style tag textFieldStyle is used; with
     * one, whatever the registry returns for that name is passed on.
     */
    private void parseTextField(XmlParser parser, Vector items) {
        EditField item = null;

        String label = null;
        String text = "";
        String name = null;
        int maxChars = 100;
        int constraints = 0;
        int width = -1;
        boolean mandatory = false;
        boolean storeValue = false;
        boolean nativeInput = true;
        int inputMode = -1;
        String inputPattern = null;
        boolean labelOnNewLine = false;
        boolean filterController = false;
        int idx = -1;
        boolean autoNext = false;
        String style = null;
        String mis = null;
        Vector commands = null;
        for (int type = parser.next(); XmlParser.END_TAG != type
                || !parser.getName().equals("textfielditem"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("name")) {
                    parser.next();
                    name = parser.getText();
                } else if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("autonext")) {
                    // Flag tags like this one consume their content with parser.next() and ignore
                    // it.
                    parser.next();
                    autoNext = true;
                } else if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("text")) {
                    parser.next();
                    text = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else if (tagName.equals("maxsize")) {
                    parser.next();

                    maxChars = Integer.parseInt(parser.getText());
                } else if (tagName.equals("width")) {
                    parser.next();
                    width = Integer.parseInt(parser.getText());
                } else if (tagName.equals("constraints")) {
                    parser.next();
                    constraints = Integer.parseInt(parser.getText());
                } else if (tagName.equals("mandatory")) {
                    parser.next();
                    mandatory = true;
                } else if (tagName.equals("filtercontroller")) {
                    parser.next();
                    filterController = true;
                } else if (tagName.equals("native")) {
                    // Native input is on by default, and a native tag turns it off.
                    parser.next();
                    nativeInput = false;
                } else if (tagName.equals("inputmode")) {
                    parser.next();
                    inputMode = Integer.parseInt(parser.getText());
                } else if (tagName.equals("inputpattern")) {
                    parser.next();
                    inputPattern = parser.getText();
                } else if (tagName.equals("labelnewline")) {
                    parser.next();
                    labelOnNewLine = true;
                } else if (tagName.equals("storevalue")) {
                    parser.next();
                    storeValue = true;
                } else if (tagName.equals("style")) {
                    parser.next();
                    style = parser.getText();
                } else if (tagName.equals("commands")) {
                    commands = parseCommandList(parser);
                } else {
                    super.parseTag(parser);
                }
            }
        }
        if (idx > -1 && name != null) {
            if (text == null) {
                text = "";
            }
            if (style == null) {
                item = new EditField(label, text, maxChars, constraints, name,
                        mandatory,
                        nativeInput, width, labelOnNewLine, inputMode, inputPattern, autoNext, storeValue, filterController, this,
                        StyleRegistry.textFieldStyle);
            } else {
                item = new EditField(label, text, maxChars, constraints, name,
                        mandatory,
                        nativeInput, width, labelOnNewLine, inputMode, inputPattern, autoNext,
                        storeValue, filterController, this, StyleRegistry.getStyle(style));
            }
            Choice choice = new Choice(item, idx, null, null, mis);
            // Commands from a nested list become choice.items, which onItemCommand checks before
            // the action value.
            if (commands != null) {
                choice.items = commands;
            }
            items.addElement(choice);
            item = null;
        }
    }

    /**
     * Creates the cache progress gauge and stores it in the inherited formHandler field, so a
     * later one replaces it there.
     */
    private void parseCacheProgress(XmlParser parser, Vector items) {
        GaugeItem item = null;
        int type = parser.next();
        int idx = -1;
        String label = null;
        String mis = null;
        // Reads idx, label and mis until the cacheupdprogress end tag. Other tags go to
        // Scene.parseTag.
        for (; XmlParser.END_TAG != type || !parser.getName().equals("cacheupdprogress"); type = parser.next()) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("label")) {
                    parser.next();
                    label = parser.getText();
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }
        }
        if (idx > -1) {
            formHandler = new GaugeItem(label, false, -1, 2, StyleRegistry.cacheUpdateProgressStyle);
            item = formHandler;
            Choice choice = new Choice(item, idx, null, null, mis);
            items.addElement(choice);
            item = null;
        }

    }

    /**
     * Builds a file entry whose file name is looked up in the connection manager's saved headers
     * under the source plus "-file-1". Its inner item is what gets added to the list. The type is
     * parsed with Byte.parseByte, so values outside -128 to 127 throw NumberFormatException.
     */
    private void parseFileItem(XmlParser parser, Vector items) {
        FileEntry item = null;
        int type = parser.next();
        int idx = -1;
        byte fileType = -1;
        String source = null;
        String mis = null;
        while (XmlParser.END_TAG != type || !parser.getName().equals("fileitem")) {
            if (XmlParser.START_TAG == type) {
                String tagName = parser.getName();
                if (tagName.equals("idx")) {
                    parser.next();
                    idx = Integer.parseInt(parser.getText());
                } else if (tagName.equals("source")) {
                    parser.next();
                    source = parser.getText();
                } else if (tagName.equals("type")) {
                    parser.next();
                    fileType = Byte.parseByte(parser.getText());
                } else if (tagName.equals("mis")) {
                    parser.next();
                    mis = parser.getText();
                } else {
                    super.parseTag(parser);
                }
            }
            type = parser.next();
        }

        if (idx > -1) {
            String fileName = (String) HttpConnectionManager.getInstance().savedHeaders.get(source
                    + "-file-1");

            item = new FileEntry(null, fileType, "", fileName, "");
            // The image is requested before the inner item's layout is set and before it is
            // wrapped in a Choice.
            item.loadImage();
            item.item.setLayout(0);
            Choice choice = new Choice(item.item, idx, null, null, mis);
            items.addElement(choice);
            item = null;
        }
    }

    /**
     * Called by widgets whose listener is this scene. An active widget is deactivated first. The
     * Choice is then found by identity, searching nested containers too. A command from the
     * Choice's own list wins; otherwise a command value runs through Scene.commandAction and a
     * string value is tracked by label and loaded as a page.
     */
    public void onItemCommand(Command command, FormItem item) {
        if (item != null) {
            if (item.isActive()) {
                item.deactivate();
            }
            Choice choice = findItem(items, item);
            if (choice.owner == item) {
                if (choice.items != null) {
                    for (int i = 0; i < choice.items.size(); ++i) {
                        ExtendedCommand c = (ExtendedCommand) choice.items.elementAt(i);
                        // Commands are matched by identity, so only the same command object that
                        // addItemsTo or updateItem attached will match.
                        if (c == command) {

                            super.commandAction(c, null);
                            return;
                        }
                    }
                }
                if (choice.value instanceof ExtendedCommand) {
                    super.commandAction((ExtendedCommand) choice.value, null);
                } else if (choice.value instanceof String) {
                    if (choice.label != null) {
                        Analytics.getInstance().track(choice.label);
                    }
                    client.loadPage((String) choice.value);
                }
            }
        }
    }

    /**
     * Depth-first search by identity. It looks into the children of MapField containers and the
     * items of WidgetHolders, returning the first Choice whose widget is the item, or null.
     */
    private Choice findItem(Vector list, FormItem item) {
        for (int i = 0; i < list.size(); ++i) {
            Choice multiChoice;
            Choice c = (Choice) ((Choice) list.elementAt(i));
            if (c != null && c.owner == item) {
                return c;
            }
            if (c != null && c.owner instanceof MapField) {
                MapField banner = (MapField) c.owner;
                multiChoice = findItem(banner.getChildren(), item);
                if (multiChoice != null) {
                    return multiChoice;
                }
            } else if (c != null && c.owner instanceof WidgetHolder) {
                WidgetHolder tmp = (WidgetHolder) c.owner;
                multiChoice = findItem(tmp.getItems(), item);
                if (multiChoice != null) {
                    return multiChoice;
                }
            }
        }
        return null;
    }

    /**
     * Called when a pending image arrives, directly from loadPendingImages or later by the loader.
     * After dispose the result is ignored. Otherwise a LabelItem with the recorded layout replaces
     * the spinner, the entry is removed and the next pending image is requested.
     */
    public void imageLoaded(Image image, String url) {
        if (!disposed) {
            Choice choice = (Choice) pendingImages.get(url);
            String layoutString = (String) pendingLayouts.get(url);
            LabelItem replaceItem = null;
            // Without a recorded layout the entry is dropped and the method returns without
            // requesting the next image.
            if (layoutString == null) {
                Logger.log("error", "com.jallador.m2active.MixScene",
                        3219,
                        "MixScene.imageLoaded layoutString = NULL remove url and layout for url",
                        url);
                pendingImages.remove(url);
                pendingLayouts.remove(url);
                return;
            }
            if (layoutString.equals("left")) {
                replaceItem = new LabelItem(null, image, 0, null, StyleRegistry.imageItemLeftStyle);
            } else if (layoutString.equals("right")) {
                replaceItem = new LabelItem(null, image, 0, null, StyleRegistry.imageItemRightStyle);
            } else {
                replaceItem = new LabelItem(null, image, 0, null, StyleRegistry.imageItemCenterStyle);
            }
            FormItem oldItem = choice.owner;
            // The placeholder spinner is destroyed whether or not it is swapped below.
            if (choice.owner instanceof Spinner) {
                ((Spinner) choice.owner).destroy();
            }
            // The swap happens only for a widget that sits inside a BannerView. updateItem wires
            // the new widget like addItemsTo before setItem puts it at the spinner's position.
            if (oldItem.getParent() != null && oldItem.getParent()
                    instanceof BannerView) {
                BannerView banner = (BannerView) oldItem.getParent();
                choice.owner = replaceItem;
                if (banner != null) {
                    for (int i = 0; i < banner.getItemCount(); ++i) {
                        if (banner.getItem(i) == oldItem) {
                            updateItem(choice);
                            banner.setItem(i, choice.owner);
                        }
                    }
                } else {
                    mainForm.updateItem(choice, oldItem);
                }
            }
            pendingImages.remove(url);
            pendingLayouts.remove(url);
            loadPendingImages();
        }
    }

    /**
     * Called when a request fails; the reason code is not used. The bundled "/error.png" is shown
     * in place of the image through imageLoaded. If that resource cannot be created, the spinner
     * is destroyed, the entry dropped and the next image requested.
     */
    public void statusChanged(int aReason, String url) {
        if (!disposed) {
            try {
                imageLoaded(Image.createImage("/error.png"), url);
            } catch (Exception e) {
                ((Spinner) ((Choice) pendingImages.get(url)).owner).destroy();
                pendingImages.remove(url);
                pendingLayouts.remove(url);
                loadPendingImages();
            }
        }
    }

    /**
     * Destroys every top-level widget, the form, title and subtitle, then drops the references so
     * later callbacks find nothing. Scene.dispose runs last.
     */
    public void dispose() {
        for (int i = 0; i < items.size(); ++i) {
            ((Choice) items.elementAt(i)).owner.destroy();
        }
        if (null != mainForm) {
            mainForm.dispose();
        }
        if (titleItem != null) {
            titleItem.destroy();
        }
        if (subtitleItem != null) {
            subtitleItem.destroy();
        }
        mainForm = null;
        currentContainer = null;
        imageLoader = null;
        namedChoices.clear();

        super.dispose();
    }

    /**
     * Scene.requestStop runs first, then the image loader is cancelled, the form's items are
     * stopped and each top-level widget is paused or stopped through releaseItem.
     */
    public void requestStop() {
        super.requestStop();
        if (imageLoader != null) {
            imageLoader.cancel();
        }
        if (mainForm != null) {
            mainForm.stopItems();
        }
        for (int i = 0; i < items.size(); i++) {
            FormItem item = ((Choice) items.elementAt(i)).owner;
            releaseItem(item);
        }
    }

    /**
     * Stops flow items, reattaches a MapField's children, pauses maps and recurses into a
     * WidgetHolder's model, so nested widgets are reached through their holder.
     */
    private void releaseItem(FormItem item) {
        if (item instanceof ChatFlowItem) {
            ((ChatFlowItem) item).stop();
        }
        if (item instanceof MapField) {
            ((MapField) item).reattachChildren();
        }
        if (item instanceof MapItem) {
            ((MapItem) item).pause();
        }
        if (item instanceof WidgetHolder) {
            releaseItem(((WidgetHolder) item).model);
        }
    }

    /**
     * Lifecycle hooks are turned into scroll calls on the main form and do nothing when no form
     * was built.
     */
    public void onEnter() {
        if (mainForm != null) {
            mainForm.scroll(Canvas.FIRE, 0);
        }
    }

    /**
     * Fixed width in pixels, the same 240 used for the image spinner width.
     */
    public int getMaxWidth() {
        return 240;
    }

    public void onStart() {
        if (mainForm != null) {
            // Scrolls down by the full content height, and onResume scrolls up by the same amount.
            mainForm.scroll(Canvas.DOWN, mainForm.contentHeight);
        }
    }

    public void onResume() {
        if (mainForm != null) {
            mainForm.scroll(Canvas.UP, mainForm.contentHeight);
        }
    }

    public void onSuspend() {
        if (mainForm != null) {
            // Suspend and stop move by one unit, downward and upward respectively.
            mainForm.scroll(Canvas.DOWN, 1);
        }
    }

    public void onStop() {
        if (mainForm != null) {
            mainForm.scroll(Canvas.UP, 1);
        }
    }

    /**
     * Loads one pending image at a time. A failure is logged and shown as a failed request is,
     * through statusChanged. A synchronous success recurses through imageLoaded.
     */
    public void loadPendingImages() {
        // a loaded image calls back into this method through imageLoaded, so one pass is enough
        while (pendingImages.size() > 0 && !stopRequested) {
            // Takes whatever key the table enumerates first; Hashtable gives no ordering, so
            // images load in no set order.
            String url = (String) pendingImages.keys().nextElement();
            try {
                Image image = imageLoader.loadImage(url, this);
                // A null result means the image will arrive later through the loader's callback,
                // so the loop breaks and waits for it.
                if (null != image) {
                    imageLoaded(image, url);
                }
            } catch (AppException e) {
                Logger.log("error", "com.jallador.m2active.MixScene", 3382, "Failed to load images, transfer active");
                statusChanged(0, url);
                // statusChanged has removed the entry, either through imageLoaded or its own
                // catch, so continue moves on to another key.
                continue;
            } catch (IOException ioe) {
                Logger.log("error", "com.jallador.m2active.MixScene",
                        3385,
                        "IOException while loading image");
                statusChanged(0, url);
                continue;
            }
            break;
        }
    }

    /**
     * Builds the query string. The container's string replaces the form's when both exist. Each
     * data pair is then appended with "&", for example "a=1" plus b=2 gives "a=1&b=2". A form with a
     * required field left empty gives null (no data is appended to it).
     */
    protected String getInputValue() {
        String text = "";
        if (mainForm != null) {
            text = mainForm.buildQueryString();
        }
        // When the current container is a MapField, its query replaces the form's.
        if (currentContainer instanceof MapField) {
            text = ((MapField) currentContainer).buildQuery();
        }
        // Hashtable keys come in no set order, so the order of the appended pairs can vary.
        for (Enumeration iter = dataValues.keys(); text != null && iter.hasMoreElements();) {
            Object key = iter.nextElement();
            Object val = dataValues.get(key);
            if (text != "") {
                text = text + "&";
            }
            text = text + key + "=" + val;
        }

        return text;
    }

    /**
     * Returns the text of the emptystring tag, or null when the scene had none.
     */
    protected String getValidationError() {
        return emptyString;
    }

    /**
     * Copies every data pair into inputData before the form adds its own values. Without a main
     * form the result is null after the copy.
     */
    protected String collectFormValues(Hashtable inputData) {
        for (Enumeration iter = dataValues.keys(); iter.hasMoreElements();) {
            Object key = iter.nextElement();
            inputData.put(key, dataValues.get(key));
        }
        if (mainForm != null) {
            return mainForm.validateAndCollect(inputData);
        }
        return null;
    }

    /**
     * Replaces each marker of the form #*name*# with resolveVariable(name) and copies other text
     * unchanged. Example: "v#*VERSION*#!" becomes "v", then the version, then "!". A "#*" with no
     * closing "*#", or with fewer than one character after it, is copied literally. Null input
     * gives null.
     */
    protected String expandTemplate(String str) {
        String result = null;

        if (str != null) {
            int previousVariablePos = 0;
            int variableStartPos = 0;
            int variableEndPos = 0;

            result = new String();

            while (previousVariablePos < str.length()) {
                variableStartPos = str.indexOf("#*", previousVariablePos);
                variableEndPos = -1;

                if ((variableStartPos != -1)
                        && (variableStartPos + 2 < str.length())) {
                    variableEndPos = str.indexOf("*#", variableStartPos + 2);
                }

                if ((variableStartPos != -1) && (variableEndPos != -1)) {
                    String variable = str.substring(variableStartPos + 2,
                            variableEndPos);

                    result += str.substring(previousVariablePos,
                            variableStartPos);
                    result += resolveVariable(variable);

                    // Scanning resumes after the closing marker, so a marker's output is never
                    // rescanned.
                    previousVariablePos = variableEndPos + 2;
                } else {
                    result += str.substring(previousVariablePos);
                    previousVariablePos = str.length();
                }
            }
        }

        return result;
    }

    /**
     * Names with the "prj:" prefix go, without the prefix, to resolveProjectVariable, which
     * returns null in this class; string concatenation in expandTemplate then inserts the text
     * "null". Three fixed names map to application values, and any other name yields "INVALID
     * (name)".
     */
    private String resolveVariable(String varName) {
        if (varName.startsWith("prj:")) {
            return resolveProjectVariable(varName.substring(4));
        } else if (varName.compareTo("VERSION") == 0) {
            return AppConfig.getInstance().midletVersion;
        } else if (varName.compareTo("NOJAVASETTINGS") == 0) {
            // The settings header and text are joined with line breaks, with one before the header
            // as well.
            return "\n" + AppConfig.getInstance().javaSettingsHeader + "\n" + AppConfig.getInstance().javaSettingsText;
        } else if (varName.compareTo("BYTESTRANSFERRED") == 0) {
            return HttpConnectionManager.bytesTransferred + "";
        } else {
            return "INVALID (" + varName + ")";
        }
    }

    /**
     * Re-wires one Choice like addItemsTo: template expansion for StringItems, a default command
     * and this scene as listener when there is a value. Unlike addItemsTo, it sets the popup flag
     * and attaches the Choice's commands whether or not there is a value. imageLoaded calls it
     * before inserting a replacement widget.
     */
    public void updateItem(Choice choice) {
        if (choice.owner instanceof StringItem) {
            ((StringItem) choice.owner).setText(expandTemplate(((StringItem) choice.owner).getText()));
        }
        if (choice.value != null) {
            choice.owner.setInteraction(3);
            if (choice.name != null) {
                choice.owner.setDefaultCommand(new Command(choice.name, Command.ITEM, 0));
            } else {
                choice.owner.setDefaultCommand(new Command("Selecteer", Command.ITEM, 0));
            }
            choice.owner.setListener(this);
        } else {
            if (choice.owner instanceof ThumbListItem || choice.owner instanceof Spinner) {
                choice.owner.setInteraction(0);
            }
        }

        if (null != choice.items) {
            choice.owner.setPopupMenu(choice.visible);
            for (int i = 0; i < choice.items.size(); ++i) {
                choice.owner.addCommand(((ExtendedCommand) choice.items.elementAt(i)));
            }
            choice.owner.setListener(this);
        }

    }

    /**
     * Hook for "prj:" template variables. This class resolves none and returns null.
     */
    protected String resolveProjectVariable(String var) {
        return null;
    }

    /**
     * For each "usegpsbydefault" entry from checksettings, reads key "0" of that settings store.
     * The text "true" starts the location service and anything else stops it. Any exception, such
     * as a missing store or a null setting, is ignored.
     */
    public void releaseResources() {
        for (int i = 0; i < pendingCommands.size(); i++) {
            if (pendingCommands.elementAt(i).equals("usegpsbydefault")) {
                try {
                    String setting = new SettingsStore("usegpsbydefault").get("0");
                    if (setting.equals("true")) {
                        LocationService.getInstance().start();
                    } else {
                        LocationService.getInstance().stop();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reports the inherited chatStarted flag.
     */
    public boolean isLocked() {
        return chatStarted;
    }

    /**
     * Reports the inherited chatStopped flag.
     */
    public boolean isReadOnly() {
        return chatStopped;
    }
}
