/*
 * Base class for screens built from an XML scene definition: parseTag and the nested parse helpers
 * read child tags into fields (navigation targets, a key map, a priority-sorted command list,
 * timed navigation and form-post settings), and they skip the contents of conditional tags whose
 * test fails. showScreen adds the commands to the screen on its first call, shows the screen and
 * registers the scene as command listener. When a delay or timeout is set, it also starts a thread
 * that runs run() to navigate once the timeout expires. User input arrives through handleKey,
 * which looks keys up in the key map, and through commandAction, which dispatches on the command's
 * URL prefix or form-post category. Subclasses supply the form hooks getInputValue,
 * getValidationError and collectFormValues plus releaseResources; requestStop ends the timer loop,
 * and dispose drops the references that loop checks.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * Implements CommandListener so showScreen can register the scene itself on its screen, and
 * Runnable so the same instance serves as the timer thread's body; that thread shares fields such
 * as handled, paused and client with the UI callbacks.
 */
public abstract class Scene implements Runnable, CommandListener {

    protected static Hashtable registry = new Hashtable();

    protected M2Active client;
    protected Display display;
    protected Displayable screen;
    protected AppContext sceneDef;
    protected String sceneName;
    /**
     * Maps key names such as lsk, key5 or fire to either an ExtendedCommand or a String target; it
     * stays null until a keymap tag is parsed, and while null handleKey maps nothing.
     */
    protected Hashtable keymap;
    /**
     * Holds ExtendedCommand and SeparatorCommand entries in ascending priority order as built by
     * parseCommands; a commands tag replaces the whole vector, so only the last one parsed counts.
     */
    protected Vector commands = new Vector();
    protected String nextUrl;
    protected String nextText;
    protected String formPostName;
    /**
     * Becomes true at the end of the first showScreen, so addCommands runs only on that first call
     * however often the screen is shown.
     */
    protected boolean initialized = false;
    protected boolean showMenu = true;
    /**
     * Repeat count from the loop child of bgaudio; stays -1 when none is given.
     */
    protected int loopCount = -1;
    protected String bgAudioUrl;
    /**
     * These three flags are volatile because the timer thread reads them while UI callbacks and
     * requestStop, togglePause and dispose write them.
     */
    protected volatile boolean stopRequested;
    protected volatile boolean paused;
    protected volatile boolean disposed;
    protected boolean loaded = false;
    /**
     * A positive value alone is enough for showScreen to start the timer thread.
     */
    protected int delayMs = 0;

    // Set once a mapped key has navigated away from this screen.
    protected boolean handled;

    protected String timedNextUrl;
    /**
     * Passed as the target when a timed navigation opens an http or tel URL in the external
     * browser.
     */
    protected String timedNextLink;
    protected int timeoutMs = 0; // Auto-navigation timeout.
    protected byte postMode = 0; // 0: none, 1: post, 2: delayed post, 3: post all.
    /**
     * Set from timednext attributes; run ORs showPleaseWait with pleaseWaitEnabled and uses
     * useProgress to decide whether formHandler goes along with a timed post.
     */
    protected boolean showPleaseWait = true;
    protected boolean useProgress = false;
    protected boolean needsLocation;

    /**
     * Gauge handed to openScene for posts: by commandAction for primary commands, and by run when
     * useProgress is set.
     */
    protected GaugeItem formHandler;
    public boolean hidden = false;
    /**
     * Cleared by a nopleasewait tag; every navigation call passes it, ORed with the command's or
     * timednext's own flag where one exists.
     */
    private boolean pleaseWaitEnabled = true;
    public String errorUrl;
    /**
     * Item given focus on a BaseScreen each time showScreen runs, before the screen is displayed.
     */
    protected FormItem screenHandler;
    /**
     * Gate for dispose, which calls releaseResources only when this is true; the constructor sets
     * it false.
     */
    protected boolean ownsResources;
    protected Vector pendingCommands = new Vector();

    /**
     * Creates a scene.
     *
     * @param sceneContext The context of the scene.
     * @param sceneName The name of the scene.
     * @param main The main client instance.
     */
    public Scene(AppContext sceneContext, String sceneName, M2Active main) {
        this.ownsResources = false;
        this.sceneDef = sceneContext;
        this.sceneName = sceneName;
        this.client = main;

        // A fresh scene starts neither stopped, paused nor disposed, so a timer started by
        // showScreen runs until requestStop.
        stopRequested = false;
        paused = false;
        disposed = false;
    }

    public void showScreen() {
        // Focus is moved before the screen is shown, so it appears with screenHandler already
        // selected; a screen that is not a BaseScreen ignores screenHandler.
        if (screen instanceof BaseScreen) {

            BaseScreen base = (BaseScreen) screen;
            if (screenHandler != null) {
                base.setCurrentItem(screenHandler);
            }
        }

        // Commands are attached before display and only while initialized is still false; it is
        // set further down, so later calls skip this step.
        if (!initialized) {
            addCommands(screen);
        }

        if (screen != null) {

            SceneCanvas.show(display, screen);
            // The listener is set on every show so this scene receives the screen's commands in
            // commandAction.
            screen.setCommandListener(this);
           
        } else {
            // With no screen a fatal error is reported, yet initialized is still set below and the
            // timer may still start.
            client.showFatalError("no screen available", false);
        }

        if (!initialized) {
            initialized = true;
        }

        // Each call with a positive delay or timeout starts a new thread whose body is run(); that
        // thread keeps going until requestStop sets stopRequested.
        if (delayMs > 0 || timeoutMs > 0) {
            Thread t = new Thread(this);
            t.start();
        }

        StyleRegistry.stylesChanged = true;

    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public Displayable getScreen() {
        return screen;
    }

    public boolean isLoaded() {
        return loaded;
    }

    void onEvent(BannerView n) {
    }

    // Attribute helpers:
    protected boolean getBooleanAttr(XmlParser xml, String name) {
        if (xml.getAttributeCount() > 0) {
            for (int i = 0; i < xml.getAttributeCount(); ++i) {
                if (xml.getAttributeName(i).equals(name)) {
                    return xml.getAttributeValue(i).equals("true");
                }
            }
        }
        return false;
    }

    /**
     * Parses the first matching attribute as a decimal int and returns Integer.MIN_VALUE when it
     * is absent, so callers must read that value as not given; a non-numeric value throws
     * NumberFormatException.
     */
    protected int getIntAttr(XmlParser xml, String name) {
        if (xml.getAttributeCount() > 0) {
            for (int i = 0; i < xml.getAttributeCount(); ++i) {
                if (xml.getAttributeName(i).equals(name)) {
                    return Integer.parseInt(xml.getAttributeValue(i));
                }
            }
        }
        return Integer.MIN_VALUE;
    }
    
    /**
     * Returns the first matching attribute's raw value, or null when no attribute has that name.
     */
    protected static String getStringAttr(XmlParser xml, String name) {
        if (xml.getAttributeCount() > 0) {
            for (int i = 0; i < xml.getAttributeCount(); ++i) {
                if (xml.getAttributeName(i).equals(name)) {
                    return xml.getAttributeValue(i);
                }
            }
        }
        return null;
    }

    /**
     * Handles one start tag of a scene definition, with the parser positioned on that tag. Value
     * tags such as next read the following text event, nested blocks go to their own parse loops,
     * and a conditional tag whose test fails consumes events up to its own end tag so nothing
     * inside is parsed. Tags that pass their test, and unknown tags, leave the parser on the start
     * tag, so the enclosed tags reach the loop that called parseTag.
     */
    protected void parseTag(XmlParser parser) {
        if (parser.getName().equals("next")) {
            parser.next(); // read next tag
            nextUrl = parser.getText();
            
        } else if (parser.getName().equals("nexttext")) {
            parser.next(); // read next tag
            nextText = parser.getText();
        } else if (parser.getName().equals("formpostname")) {
            parser.next(); // read next tag
            formPostName = parser.getText();

        } else if (parser.getName().equals("keymap")) {
            // Keymap is present:
            parseKeymap(parser);

        } else if (parser.getName().equals("commands")) {
            // Additional commands are present:
            commands = parseCommands(parser);

        } else if (parser.getName().equals("showmenu")) {
            // Do we have to show the menu in this scene?
            parser.next(); // read text
            // Only the exact text "true" keeps the menu; any other text turns it off.
            showMenu = parser.getText().equals("true");

        } else if (parser.getName().equals("nopleasewait")) {
            // Disable pleasewait dialog in this scene.
            this.pleaseWaitEnabled = false;
        } else if (parser.getName().equals("bgaudio")) {
            // Parse background audio.
            parseBgAudio(parser);
        } else if (parser.getName().equals("location")) {
            // Parse location.
            if (!isBtAddressAllowed(parser)) {
                // Reads and discards events up to and including the closing location tag, so
                // nothing inside is parsed when isBtAddressAllowed rejects the btaddr list.
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("location")) {
                    // skip
                }
            } else {
                needsLocation = true;
            }
        } else if (parser.getName().equals("btproxy")) {
            // The btproxy, nobtproxy, bluetoothoff and bluetoothon blocks are always skipped
            // whole, including their end tag.
            while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("btproxy")) {
                // skip
            }
        } else if (parser.getName().equals("nobtproxy")) {
            while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("nobtproxy")) {
                // skip
            }
        } else if (parser.getName().equals("bluetoothoff")) {
            while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("bluetoothoff")) {
                // skip
            }
        } else if (parser.getName().equals("bluetoothon")) {
            while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("bluetoothon")) {
                // skip
            }
        } else if (parser.getName().equals("sendsms") || parser.getName().equals("fileupload")) {
            // Skip.
        } else if (parser.getName().equals("locationavailable")) {
            // The locationavailable block is parsed only while LocationService reports
            // availability; locationunavailable below is its inverse.
            if (!LocationService.getInstance().isAvailable()) {
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("locationavailable")) {
                    // skip
                }
            }
        } else if (parser.getName().equals("locationunavailable")) {
            if (LocationService.getInstance().isAvailable()) {
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("locationunavailable")) {
                    // skip
                }
            }
        } else if (parser.getName().equals("upgrade")) {
            // The upgrade block's contents are skipped while client.busy is false.
            if (client.busy==false) {
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("upgrade")) {
                    // skip
                }
            } else {
                this.needsLocation = true;
            }
        } else if (parser.getName().equals("platformreqhttp")) {
            // Each platform-request block is kept only when the matching AppConfig setting is the
            // exact string "true".
            if(!AppConfig.getInstance().platformRequestHttp.equals("true")){
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("platformreqhttp")) {
                    // skip
                }
            } 
        } else if (parser.getName().equals("platformreqtel")) {
            if(!AppConfig.getInstance().platformRequestTel.equals("true")){
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("platformreqtel")) {
                    // skip
                }
            } 
        } else if (parser.getName().equals("m2print")) {
            // Skip.
        } else if (parser.getName().equals("date")) {
            // Date window.
            if (!checkDateWindow(parser)) {
                // checkDateWindow decides from the start and end attributes; outside the window
                // the block's contents are skipped.
                while (parser.next() != XmlParser.END_TAG || !parser.getName().equals("date")) {
                    // skip
                }
            } else {
                needsLocation = true;
            }
        } else if (parser.getName().equals("timednext")) {
            // Parse timed-next.
            boolean delay = false;
            boolean hasPost = false;
            boolean postAll = false;
            if (parser.getAttributeCount() > 0) {
                for (int i = 0; i < parser.getAttributeCount(); ++i) {
                    String aname = parser.getAttributeName(i);
                    if (aname.equals("formpost")) {
                        hasPost = true;
                    } else if (aname.equals("delay")) {
                        delay = parser.getAttributeValue(i).equals("true");
                    } else if (aname.equals("postall")) {
                        postAll = true;
                    } else if (aname.equals("showpleasewait")) {
                        showPleaseWait = parser.getAttributeValue(i).equals("true");
                    } else if (aname.equals("useprogress")) {
                        useProgress = parser.getAttributeValue(i).equals("true");
                    } else if (aname.equals("next")) {
                        timedNextLink = parser.getAttributeValue(i);
                    }
                }
            }
            if (hasPost) {
                if (delay) {
                    postMode = 2;
                } else if (postAll) {
                    postMode = 3;
                } else {
                    postMode = 1;
                }
            }
            // The text read after the attributes is the target that run() navigates to when the
            // timeout expires.
            parser.next(); // read next tag
            timedNextUrl = parser.getText();
        } else if (parser.getName().equals("timeout")) {
            // Parse timeout.
            parser.next(); // read next tag
            String txt = parser.getText();
            if (null != txt) {
                // The text is a count in milliseconds as run() consumes it; non-numeric text
                // throws NumberFormatException.
                timeoutMs = Integer.parseInt(txt);
            }
        } else if (parser.getName().equals("errorurl")) {
            // Parse errorurl.
            parser.next(); // read next tag
            errorUrl = parser.getText();
        } else if (parser.getName().equals("screencontroller")) {
            // Parse screen controller.
            parseScreenController(parser);
        } else if (parser.getName().equals("startchatclient")) {
            this.chatStarted = true;
        } else if (parser.getName().equals("stopchatclient")) {
            this.chatStopped = true;
        } else if (parser.getName().equals("clearcache")) {
            // The cache is cleared at once, while the definition is still being parsed, not when
            // the scene is shown.
            CacheManager m = CacheManager.getInstance();
            m.clear();
        }
    }

    /**
     * Nested tags are parsed as scene tags except slidemenu; the loop stops at the end
     * screencontroller tag or end of document.
     */
    protected void parseScreenController(XmlParser parser) {
        int eventType = parser.next();
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType) {
                if (!parser.getName().equals("slidemenu")) {
                    parseTag(parser);
                }
            }
            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("screencontroller")) {
                    break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Collects the url and loop children until the closing bgaudio tag; any other child goes
     * through parseTag, so scene tags nested here still take effect.
     */
    protected void parseBgAudio(XmlParser parser) {
        int eventType;
        eventType = parser.next();
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType) {
                if (parser.getName().equals("url")) {
                    parser.next(); // read next tag
                    bgAudioUrl = parser.getText();
                } else if (parser.getName().equals("loop")) {
                    parser.next(); // read next tag
                    // The loop text must be a decimal int, or NumberFormatException ends parsing.
                    loopCount = Integer.parseInt(parser.getText());
                } else {
                    parseTag(parser);
                }
            }
            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("bgaudio")) {
                    break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Builds a fresh map each time, discarding any earlier keymap. Each child start tag names a
     * key. If the next event is a command start tag, the parsed ExtendedCommand is stored; a
     * different start tag stores nothing; otherwise the text is stored, so <lsk>page.xml</lsk>
     * maps lsk to "page.xml". Reading stops at the closing keymap tag.
     */
    protected void parseKeymap(XmlParser parser) {
        keymap = new Hashtable();

        int eventType;
        // The first next() moves past the keymap start tag itself, so it is not taken as a key
        // name.
        eventType = parser.next();
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType) {
                String keyname = parser.getName();
                eventType = parser.next();
                if (XmlParser.START_TAG == eventType) {
                    if (parser.getName().equals("command")) {
                        // Command detected, extract it:
                        ExtendedCommand cmd = parseCommand(parser);
                        if (null != cmd) {
                            keymap.put(keyname, cmd);
                        }
                    }
                } else {
                    // It is a value, not a command:
                    keymap.put(keyname, parser.getText());
                }
            }
            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("keymap")) {
                    break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Returns commands and separators in ascending priority order. A non-zero priority is inserted
     * before the first entry with a strictly higher priority, so equal priorities keep document
     * order: entries [2, 5] plus a 3 give [2, 3, 5]. Priority-0 commands are simply appended, and
     * a later entry is placed before them only if its priority is negative. Other child tags go
     * through parseTag.
     */
    private Vector parseCommands(XmlParser parser) {
        int eventType = parser.next();
        Vector myCommands = new Vector();
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType) {
                if (parser.getName().equals("command")) {
                    ExtendedCommand c = parseCommand(parser);
                    if (c != null) {
                        if (null != c && c.getPriority() == 0) {
                            myCommands.addElement(c);
                        } else if (null != c) {
                            int siz = myCommands.size();
                            if (siz == 0) {
                                myCommands.addElement(c);
                            } else {
                                boolean yes = false;
                                for (int idx = 0; idx < siz && !yes; idx++) {
                                    if ((myCommands.elementAt(idx) instanceof ExtendedCommand && c.getPriority() < ((ExtendedCommand) myCommands.elementAt(idx)).getPriority())
                                            || (myCommands.elementAt(idx) instanceof SeparatorCommand && c.getPriority() < ((SeparatorCommand) myCommands.elementAt(idx)).getPriority())) {
                                        myCommands.insertElementAt(c, idx);
                                        yes = true;
                                    }
                                }
                                if (!yes) {
                                    myCommands.addElement(c);
                                }
                            }
                        }
                    }
                } else if (parser.getName().equals("separator")) {
                    // Separators follow the same insertion rule; one without a prio child has
                    // priority -1 and so lands before the first entry with priority 0 or more.
                    SeparatorCommand sc = parseSeparator(parser);
                    int siz = myCommands.size();
                    if (siz == 0) {
                        myCommands.addElement(sc);
                    } else {
                        boolean yes = false;
                        for (int idx = 0; idx < siz && !yes; idx++) {
                            if ((myCommands.elementAt(idx) instanceof ExtendedCommand && sc.getPriority() < ((ExtendedCommand) myCommands.elementAt(idx)).getPriority())
                                    || (myCommands.elementAt(idx) instanceof SeparatorCommand && sc.getPriority() < ((SeparatorCommand) myCommands.elementAt(idx)).getPriority())) {
                                myCommands.insertElementAt(sc, idx);
                                yes = true;
                            }
                        }
                        if (!yes) {
                            myCommands.addElement(sc);
                        }
                    }
                } else {
                    parseTag(parser);
                }
            }
            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("commands")) {
                    break;
                }
            }
            eventType = parser.next();
        }
        return myCommands;
    }

    /**
     * Reads up to the closing separator tag; prio stays -1 when no prio child appears.
     */
    protected SeparatorCommand parseSeparator(XmlParser parser) {
        int eventType = parser.next();
        int prio = -1;
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType && parser.getName().equals("prio")) {
                parser.next(); // read next tag
                prio = Integer.parseInt(parser.getText());
            }

            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("separator")) {
                    break;
                }
            }
            eventType = parser.next();
        }
        SeparatorCommand command = new SeparatorCommand(prio);
        return command;
    }

    /**
     * Parses one command element into an ExtendedCommand; the locals nextUrl, showPleaseWait and
     * useProgress shadow the scene fields, so a command's settings never change the scene's own.
     * Without a prio child the priority is 1; priority 0 makes a Command.BACK and any other value
     * a Command.ITEM. A nested commands block becomes the command's submenu, and unknown children
     * go through parseTag.
     */
    protected ExtendedCommand parseCommand(XmlParser parser) {

        int eventType = parser.next();
        String url = null;
        String nextUrl = null;
        String text = "text not set";
        boolean formGet = false;
        int category = 0;
        boolean showPleaseWait = true;
        boolean useProgress = false;
        int prio = 1;
        boolean closeable = false;
        boolean confirm = false;
        boolean itemDefault = false;
        boolean closeAll = false;
        String style = null;
        String target = null;
        Vector myCommands = null;
        while (XmlParser.END_DOCUMENT != eventType) {
            if (XmlParser.START_TAG == eventType) {
                if (parser.getName().equals("url")) {
                    parser.next(); // read next tag
                    url = parser.getText();
                } else if (parser.getName().equals("nexturl")) {
                    parser.next(); // read next tag
                    nextUrl = parser.getText();
                } else if (parser.getName().equals("text")) {
                    parser.next(); // read next tag
                    text = parser.getText();
                } else if (parser.getName().equals("style")) {
                    parser.next(); // read next tag
                    style = parser.getText();
                } else if (parser.getName().equals("mis")) {
                    parser.next(); // read next tag
                    target = parser.getText();
                } else if (parser.getName().equals("prio")) {
                    parser.next(); // read next tag
                    prio = Integer.parseInt(parser.getText());
                } else if (parser.getName().equals("confirm")) {
                    confirm = true;
                } else if (parser.getName().equals("itemdefault")) {
                    itemDefault = true;
                } else if (parser.getName().equals("cancelall")) {
                    closeAll = true;
                } else if (parser.getName().equals("post") && category == 0) {
                    closeable = true;
                } else if (parser.getName().equals("formget")) {
                    formGet = true;
                } else if (parser.getName().equals("commands")) {
                    myCommands = parseCommands(parser);
                } else if (parser.getName().equals("formpost")) {
                    closeable = false;
                    boolean delay = false;
                    boolean postAll = false;
                    if (parser.getAttributeCount() > 0) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String aname = parser.getAttributeName(i);
                            if (aname.equals("delay")) {
                                delay = parser.getAttributeValue(i).equals("true");

                            } else if (aname.equals("postall")) {
                                postAll = parser.getAttributeValue(i).equals("true");
                            } else if (aname.equals("showpleasewait")) {
                                showPleaseWait = parser.getAttributeValue(i).equals("true");
                            } else if (aname.equals("useprogress")) {
                                useProgress = parser.getAttributeValue(i).equals("true");
                            }
                        }
                    }
                    // formPostName must already be set when a command's formpost is read, so a
                    // formpostname tag has to come before such a command; otherwise ParseException
                    // aborts the scene.
                    if (formPostName == null) {
                        throw new ParseException("formpostname is missing");
                    }
                    // The category mirrors postMode: delay="true" gives 2, else postall="true"
                    // gives 3, else 1; commandAction treats any non-zero category as a form post.
                    if (delay) {
                        category = 2;
                    } else if (postAll) {
                        category = 3;
                    } else {
                        category = 1;
                    }
                } else {
                    parseTag(parser);
                }
            }

            if (XmlParser.END_TAG == eventType) {
                if (parser.getName().equals("command")) {
                    break;
                }
            }
            eventType = parser.next();
        }


        // Either a url or a submenu is required, and a prio of -1 or a text tag whose text is null
        // is rejected; text keeps its placeholder when no text tag appears.
        if (null == url && null == myCommands) {
            // A url or sub-commands are mandatory:
            throw new ParseException("Invalid scene");
        } else if (null == text || prio == -1) {
            // Text attribute is mandatory.
            throw new ParseException("Invalid scene");
        }

        // Parse done, create item:
        if (prio != 0) {
            ExtendedCommand c = new ExtendedCommand(text, Command.ITEM, prio, url, closeable, nextUrl, (byte) category, showPleaseWait, useProgress, confirm, itemDefault, formGet, closeAll, target, style, myCommands);
            return c;
        } else {
            ExtendedCommand c = new ExtendedCommand(text, Command.BACK, prio, url, closeable, nextUrl, (byte) category, showPleaseWait, useProgress, confirm, itemDefault, formGet, closeAll, target, style, myCommands);
            return c;
        }
    }

    /**
     * Called from showScreen on its first call only. On a BaseScreen, a command with a submenu is
     * added together with it, its items are added through CommandUtil beneath it, and separators
     * become menu separators; on any other Displayable only the commands themselves are added and
     * separators are dropped.
     */
    protected void addCommands(Displayable screen) {
        Enumeration enumeration = commands.elements();
        while (enumeration.hasMoreElements()) {
            Object command = enumeration.nextElement();
            ExtendedCommand ec = null;
            SeparatorCommand sc = null;
            if (command instanceof ExtendedCommand) {
                ec = (ExtendedCommand) command;
                if ((screen instanceof BaseScreen) && ec.getSubmenu() != null) {
                    ((BaseScreen) screen).addCommandWithSubmenu(ec, ec.getSubmenu());
                } else {
                    screen.addCommand(ec);
                }
                if ((screen instanceof BaseScreen) && ec.getItems() != null) {
                    Enumeration items = ec.getItems().elements();
                    while (items.hasMoreElements()) {
                        ExtendedCommand item = (ExtendedCommand) items.nextElement();
                        if ((screen instanceof BaseScreen) && (item.getSubmenu() != null)) {
                            CommandUtil.addCommandWithStyle(item, ec, (BaseScreen) screen, item.getSubmenu());
                        } else {
                            CommandUtil.addCommand(item, ec, (BaseScreen) screen);
                        }
                    }
                }
            } else if (command instanceof SeparatorCommand) {
                sc = (SeparatorCommand) command;
                if (screen instanceof BaseScreen) {
                    ((BaseScreen) screen).addSeparator(sc.getPriority());
                }
            }
        }
    }

    /**
     * Returns true when the key was consumed. Nothing is mapped while a PersistentChoiceItem or
     * EditField has focus, so those items keep their key input. The raw key code is looked up
     * first and the game action only when that finds nothing, so a mapping for key5 wins over one
     * for fire when a key reports both.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        Object action = null;
        FormItem comp = null;
        if (this.screen instanceof BaseScreen) {
            comp = CommandUtil.getCurrentItem((BaseScreen) this.screen);
        }
        // No key mapping while a choice or text field has the focus.
        if (comp instanceof PersistentChoiceItem || comp instanceof EditField) {
            return false;
        }
        if (keymap != null) {
            // Check physical keys first:
            switch (keyCode) {
                case -6: // left soft key
                    action = keymap.get("lsk");
                    break;
                case -7: // right soft key
                    action = keymap.get("rsk");
                    break;
                case 42: // '*'
                    action = keymap.get("star");
                    break;
                case 35: // '#'
                    action = keymap.get("hash");
                    break;
                case 48:
                    action = keymap.get("key0");
                    break;
                case 49:
                    action = keymap.get("key1");
                    break;
                case 50:
                    action = keymap.get("key2");
                    break;
                case 51:
                    action = keymap.get("key3");
                    break;
                case 52:
                    action = keymap.get("key4");
                    break;
                case 53:
                    action = keymap.get("key5");
                    break;
                case 54:
                    action = keymap.get("key6");
                    break;
                case 55:
                    action = keymap.get("key7");
                    break;
                case 56:
                    action = keymap.get("key8");
                    break;
                case 57:
                    action = keymap.get("key9");
                    break;
            }
            if (action == null) {
                // Physical key was not mapped, try game-action:
                switch (gameAction) {
                    case 1: // up
                        action = keymap.get("up");
                        break;
                    case 6: // down
                        action = keymap.get("down");
                        break;
                    case 5: // right
                        action = keymap.get("right");
                        break;
                    case 2: // left
                        action = keymap.get("left");
                        break;
                    case 8: // fire
                        action = keymap.get("fire");
                        break;
                }
            }
            if (null != action) {
                // Mapping found, do what the mapping says:
                if (action instanceof ExtendedCommand) {
                    this.commandAction((ExtendedCommand) action, null);
                } else if (action instanceof String) {
                    if (screen instanceof BaseScreen) {
                        if (action.equals("rsk")) {
                            ((BaseScreen) screen).keyPressed(-7);
                            return true;
                        } else if (action.equals("lsk")) {
                            ((BaseScreen) screen).keyPressed(-6);
                            return true;
                        }
                    }
                    if (((String) action).startsWith("cmd://")) {
                        client.handleAction(((String) action).substring("cmd://".length()));
                    } else {
                        client.loadPageWithHistory((String) action, pleaseWaitEnabled);
                    }

                    // Records that a key navigated away, which keeps run() from also firing the
                    // timed navigation.
                    handled = true;
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Shared by all scenes. It holds the command being processed and is cleared on every normal
     * exit, so a repeat of the same command is dropped only if it arrives before the earlier call
     * has finished or after one that ended in an exception; the drop clears it, letting the next
     * repeat through.
     */
    static private Command lastCommand;

    public void commandAction(Command cmd, Displayable item) {
        if (lastCommand == cmd) {
            // Filter doubles.
            lastCommand = null;
            return;
        }
        lastCommand = cmd;

        if (cmd instanceof ExtendedCommand) {
            if (((ExtendedCommand) cmd).closesMenu) {
                NetworkFacade.cancelAll();
            } 

            if (((ExtendedCommand) cmd).isConfirm()) {
                // Popup to confirm action:
                client.showRetryableAlert(AlertType.WARNING, "Weet je het zeker ?", Alert.FOREVER, ((ExtendedCommand) cmd).getUrl(), true);
                lastCommand = null;
                return;
            }

            if (((ExtendedCommand) cmd).getUrl().startsWith("cmd://")) {
                client.handleAction(((ExtendedCommand) cmd).getUrl().substring("cmd://".length()));
            } else if (((ExtendedCommand) cmd).getUrl().startsWith("http://") || ((ExtendedCommand) cmd).getUrl().startsWith("tel:")) {
                // External browser:
                client.openExternalBrowser(((ExtendedCommand) cmd).getUrl(), ((ExtendedCommand) cmd).getTarget(), false);
            } else if (((ExtendedCommand) cmd).getUrl().startsWith("sms:")) {
                sendSms((ExtendedCommand) cmd);
            } else if (((ExtendedCommand) cmd).getUrl().startsWith("chat:")) {
                // Non-empty text after chat: is split at the first ';' into an address and the
                // rest, so chat:AB12;hello gives AB12 and hello; an empty argument reports a
                // cancel with an empty address and null.
                String arg = ((ExtendedCommand) cmd).getUrl().substring("chat:".length());
                if (null != arg) {
                    if (!arg.equals("")) {
                        // Chat message received.
                            int idx = arg.indexOf(";");
                            String bdaddr = arg.substring(0, idx);
                            String pair = arg.substring(idx + 1);

                            ChatClient.getInstance().onMessageFrom(bdaddr, pair);
                    } else {
                        // Cancel of start of chat.
                        ChatClient.getInstance().onMessageFrom("", null);
                    }
                }
            } else if (((ExtendedCommand) cmd).isExternal()) {
                // The subclass's input string is passed to openScene as its own argument; null
                // from getInputValue means invalid input and shows the validation error, or the
                // generic required-fields message, instead.
                String values = this.getInputValue();
                if (values != null) {
                    client.openScene(((ExtendedCommand) cmd).getUrl(), values, null, (byte) 0, pleaseWaitEnabled, null);
                    if (((ExtendedCommand) cmd).getIconName() != null) {
                        Analytics.getInstance().track(((ExtendedCommand) cmd).getIconName());
                    }
                } else {
                    String error = this.getValidationError();
                    if (error == null) {
                        client.showAlert(AlertType.ERROR, null, "Alle verplichte velden moeten ingevuld worden.", null, null);
                    } else {
                        client.showAlert(AlertType.ERROR, null, error, null, null);
                    }
                }
            } else if (((ExtendedCommand) cmd).category != 0) {
                // Form post:
                Hashtable fields = new Hashtable();
                // collectFormValues may fill named fields; when it reports no error and adds none,
                // the whole input string is posted under formPostName. The gauge is passed only
                // for primary commands, and the wait dialog shows if the scene allows it or the
                // command is visible.
                String error = collectFormValues(fields);
                if (error == null && fields.isEmpty()) {
                    String values = this.getInputValue();
                    if (values != null) {
                        fields.put(this.formPostName, values);
                    } else {
                        String validationError = this.getValidationError();
                        if (validationError == null) {
                            error = "Alle verplichte velden moeten ingevuld worden.";
                        } else {
                            error = validationError;
                        }
                    }
                }
                if (error == null) {
                    GaugeItem gauge = null;
                    if (((ExtendedCommand) cmd).primary) {
                        gauge = formHandler;
                    }
                    client.openScene(((ExtendedCommand) cmd).getUrl(), null, fields, ((ExtendedCommand) cmd).category, pleaseWaitEnabled || ((ExtendedCommand) cmd).visible, gauge);
                    if (((ExtendedCommand) cmd).getIconName() != null) {
                        Analytics.getInstance().track(((ExtendedCommand) cmd).getIconName());
                    }
                } else {
                    client.showAlert(AlertType.ERROR, null, error, null, null);
                }
            } else if (((ExtendedCommand) cmd).isCloseable()) {
                // Closeable -> post-style command:
                String values = this.getInputValue();
                if (values != null) {
                    // The input is appended as a query string: url page.xml with values a=1&b=2
                    // loads page.xml?a=1&b=2.
                    client.loadPageWithHistory(((ExtendedCommand) cmd).getUrl() + "?" + values, pleaseWaitEnabled);
                    if (((ExtendedCommand) cmd).getIconName() != null) {
                        Analytics.getInstance().track(((ExtendedCommand) cmd).getIconName());
                    }
                } else {
                    String error = this.getValidationError();
                    if (error == null) {
                        client.showAlert(AlertType.ERROR, null, "Alle verplichte velden moeten ingevuld worden.", null, null);
                    } else {
                        client.showAlert(AlertType.ERROR, null, error, null, null);
                    }
                }
            } else {
                // A regular command was done, execute it:
                client.loadPageWithHistory(((ExtendedCommand) cmd).getUrl(), pleaseWaitEnabled);
                if (((ExtendedCommand) cmd).getIconName() != null) {
                    Analytics.getInstance().track(((ExtendedCommand) cmd).getIconName());
                }
            }
        } else if (cmd instanceof ListenerCommand) {
            ((ListenerCommand) cmd).getListener().commandAction(cmd, item);
        } else {
            client.commandAction(cmd, item);
        }
        lastCommand = null;
    }

    /**
     * Expects "sms:<phone>:<field>"; the search starts at index 4 so the scheme's own colon is
     * skipped. For "sms:123:msg" with values "msg=hi+you&b=2", phone is "123" and the message is
     * "hi you": the value is url-decoded, as the form encoded it. A required field left empty shows
     * the form's message.
     */
    private void sendSms(ExtendedCommand cmd) {
        String url = cmd.getUrl();
        int idx = url.indexOf(":", 4);
        // Because the search starts after the scheme, idx is either -1 or at least 4; sms:123,
        // with no second colon, ends in the failure alert using the command's target.
        if (idx > 0) {
            String datafield = url.substring(idx + 1);
            String phone = url.substring(4, idx);
            String values = this.getInputValue();
            if (values == null) {
                String error = this.getValidationError();
                if (error == null) {
                    client.showAlert(AlertType.ERROR, null, "Alle verplichte velden moeten ingevuld worden.", null, null);
                } else {
                    client.showAlert(AlertType.ERROR, null, error, null, null);
                }
                return;
            }
            int fieldStart = values.indexOf(datafield);
            int valueEnd = values.indexOf("&", fieldStart);
            String msg;
            if (valueEnd != -1) {
                msg = values.substring(fieldStart + datafield.length() + 1, valueEnd);
            } else {
                msg = values.substring(fieldStart + datafield.length() + 1);
            }
            msg = UrlEncoder.decode(msg);

            client.openSceneFromUrl(phone, msg, cmd.getTarget());
        } else {
            client.showAlertWithUrl(AlertType.ERROR, "SMS versturen mislukt", 5000, cmd.getTarget());
        }
    }

    /**
     * The base hook returns an empty string, never null, so the validation branches in
     * commandAction, sendSms and run are reached only through subclasses that return null for
     * invalid input.
     */
    protected String getInputValue() {
        return "";
    }

    protected String getValidationError() {
        return null;
    }

    /**
     * Subclasses put field values into formValues and return an error text or null; the base adds
     * nothing and reports no error, so posts fall back to getInputValue under formPostName.
     */
    protected String collectFormValues(Hashtable formValues) {
        return null;
    }
    

    /**
     * Only ends the timer loop in run(), which checks the flag after each 50 ms sleep.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * While paused, an expired timeout waits in 100 ms steps before navigating; the countdown
     * itself keeps running.
     */
    public void togglePause() {
        paused = !paused;
    }

    /**
     * Releases subclass resources only when ownsResources is set, then drops the references; with
     * client null, a still-running timer no longer navigates. The thread itself is not stopped
     * here, requestStop does that.
     */
    public void dispose() {
        if (this.ownsResources) {
            releaseResources();
        }
        screen = null;
        display = null;
        client = null;
        commands = null;
        disposed = true;
    }

    public abstract void releaseResources();

    /**
     * Splits the btaddr attribute on commas and returns false if any entry ends with !, so "A,B!"
     * gives false; with no btaddr attribute, or no entry marked, it returns true. Only the !
     * suffix is examined.
     */
    public boolean isBtAddressAllowed(XmlParser parser) {
        if (parser.getAttributeCount() > 0) {
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                if (parser.getAttributeName(i).equals("btaddr")) {
                    Vector list = splitString(parser.getAttributeValue(i), ',');
                    for (int j = 0; j < list.size(); ++j) {
                        String addr = (String) list.elementAt(j);
                        if (addr.endsWith("!")) {
                            return false; // Blacklisted.
                        }
                    }
                    return true; // Whitelisted.
                }
            }
        }
        return true; // Default.
    }

    /**
     * The start and end attributes are seconds, scaled by 1000 to compare with currentTimeMillis.
     * The window excludes both bounds; start defaults to 0, and a missing end leaves it open. With
     * start="100" and end="200" the result is true only strictly between 100000 and 200000 ms.
     */
    public boolean checkDateWindow(XmlParser parser) {
        long start = 0;
        long end = -1;
        long now = System.currentTimeMillis();
        if (parser.getAttributeCount() > 0) {
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                String aname = parser.getAttributeName(i);
                if (aname.equals("start")) {
                    start = 1000L * Long.parseLong(parser.getAttributeValue(i));
                } else if (aname.equals("end")) {
                    end = 1000L * Long.parseLong(parser.getAttributeValue(i));
                }
            }
        }
        if (start < now && (end > now || end == -1)) {
            return true;
        }
        return false;   
    }

    /**
     * Reads the children of a line element until its closing tag. text gives colour (hex) and
     * align (1 to 3, else ParseException), font goes through parseFont, and bitmapfont loads a
     * resource, so the name big loads /big.bmf. Unset colour and align stay -1, and null text
     * becomes an empty string.
     */
    public static TextStyle parseTextLine(XmlParser parser) {
        int eventType = parser.next();
        int align = -1;
        int color = -1;
        Font font = null;
        Font2 bmfont = null;
        String text = "";
        while (XmlParser.END_TAG != eventType || !parser.getName().equals("line")) {
            if (XmlParser.START_TAG == eventType) {
                String tag = parser.getName();
                if (tag.equals("text")) {
                    if (parser.getAttributeCount() > 0) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String aname = parser.getAttributeName(i);
                            if (aname.equals("color")) {
                                String value = parser.getAttributeValue(i);
                                if (null != value) {
                                    color = Integer.parseInt(value, 16);
                                }
                            } else if (aname.equals("align")) {
                                String value = parser.getAttributeValue(i);
                                if (null != value) {
                                    align = Integer.parseInt(value, 10);
                                    if (align != 1 && align != 2 && align != 3) {
                                        throw new ParseException("illegal align");
                                    }
                                }
                            }
                        }
                    }
                    parser.next();
                    text = parser.getText();
                } else if (tag.equals("font")) {
                    font = parseFont(parser);
                } else if (tag.equals("bitmapfont")) {
                    parser.next();
                    bmfont = Font2.load("/" + parser.getText() + ".bmf");
                }
            }
            eventType = parser.next();
        }
        if (null != text) {
            return new TextStyle(text, color, align, font, bmfont);
        }
        return new TextStyle("", color, align, font, bmfont);
    }

    /**
     * face, size and style must each be a single MIDP Font constant, so a combined style such as
     * bold plus italic (3) is rejected. A specific font is returned only when all three are given:
     * face 0, size 0, style 1 gives a bold medium system font. If any one is missing, the default
     * font is returned.
     */
    public static Font parseFont(XmlParser parser) {
        int face = -1;
        int size = -1;
        int style = -1;
        if (parser.getAttributeCount() > 0) {
            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                String aname = parser.getAttributeName(i);
                if (aname.equals("face")) {
                    face = Integer.parseInt(parser.getAttributeValue(i), 10);
                    if (face != Font.FACE_PROPORTIONAL && face != Font.FACE_SYSTEM && face != Font.FACE_MONOSPACE) {
                        throw new ParseException("illegal face-value");
                    }
                } else if (aname.equals("size")) {
                    size = Integer.parseInt(parser.getAttributeValue(i), 10);
                    if (size != Font.SIZE_MEDIUM && size != Font.SIZE_SMALL && size != Font.SIZE_LARGE) {
                        throw new ParseException("illegal size-value");
                    }
                } else if (aname.equals("style")) {
                    style = Integer.parseInt(parser.getAttributeValue(i), 10);
                    if (style != Font.STYLE_BOLD && style != Font.STYLE_ITALIC && style != Font.STYLE_PLAIN && style != Font.STYLE_UNDERLINED) {
                        throw new ParseException("illegal style-value");
                    }
                }
            }
        }
        if (face != -1 && size != -1 && style != -1) {
            return Font.getFont(face, style, size);
        }
        return Font.getDefaultFont();
    }

    /**
     * Reads the next text event as a hex RGB value, so ff0000 gives 0xff0000; the single value
     * 0x01000000 is replaced by 0xffffffff, and absent text gives null.
     */
    protected Color parseColor(XmlParser parser) {
        parser.next();
        String value = parser.getText();
        if (null != value) {
            int rgb = Integer.parseInt(value, 16);
            if (rgb == 0x01000000) {
                return new Color(0xffffffff);
            }
            return new Color(rgb);
        }
        return null;
    }

    /**
     * Splits on every delimiter but trims only the last piece, so "a, b,c" gives "a", " b" and
     * "c"; a string without the delimiter yields one trimmed element.
     */
    private static Vector splitString(String str, char delimiter) {
        Vector elements = new Vector();
        int ptr = -1;
        do {
            ptr = str.indexOf(delimiter);
            if (ptr != -1) {
                elements.addElement(str.substring(0, ptr));
                str = str.substring(ptr + 1);
            } else {
                elements.addElement(str.trim());
            }
        } while (ptr != -1);
        return elements;
    }

    // implements Runnable
    public void run() {
        int delayCount = delayMs;
        int timeoutCount = timeoutMs;
        int sleepTime = 50;

        try {
            while (!stopRequested) {
                try {
                    Thread.sleep(sleepTime); // 0.05s
                } catch (Exception e) {
                    // ignore
                }
                if (delayMs > 0) {
                    delayCount -= sleepTime;
                }
                if (timeoutMs > 0) {
                    timeoutCount -= sleepTime;
                }
                // Before acting it waits out a pause, then navigates once and leaves the loop. If
                // the scene was disposed or a key already navigated, nothing is sent and the loop
                // keeps ticking until requestStop.
                if (timeoutMs > 0 && timeoutCount < 0) {
                    // Timeout
                    while (paused) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    if (null != client && !handled) {
                        // A post mode builds the fields the same way commandAction does for form
                        // posts, passes postMode as the post category and passes formHandler only
                        // when useProgress is set.
                        if (postMode != 0) {
                            Hashtable fields = new Hashtable();
                            String error = collectFormValues(fields);
                            if (error == null && fields.isEmpty()) {
                                String values = this.getInputValue();
                                if (values != null) {
                                    fields.put(this.formPostName, values);
                                } else {
                                    String validationError = this.getValidationError();
                                    if (validationError == null) {
                                        error = "Alle verplichte velden moeten ingevuld worden.";
                                    } else {
                                        error = validationError;
                                    }
                                }
                            }
                            if (error == null) {
                                GaugeItem gauge = null;
                                if (this.useProgress) {
                                    gauge = this.formHandler;
                                }
                                client.openScene(this.timedNextUrl, null, fields, postMode, pleaseWaitEnabled || this.showPleaseWait, gauge);
                            } else {
                                client.showAlert(AlertType.ERROR, null, error, null, null);
                            }
                            break;
                        } else if (timedNextUrl.startsWith("cmd://")) {
                            client.handleAction(timedNextUrl.substring("cmd://".length()));
                            break;
                        } else if (timedNextUrl.startsWith("http://") || timedNextUrl.startsWith("tel:")) {
                            client.openExternalBrowser(timedNextUrl, timedNextLink, false);
                            break;
                        } else {
                            client.loadPageWithHistory(timedNextUrl, pleaseWaitEnabled || this.showPleaseWait);
                            break;
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any exception or error in the timer, including one from a navigation call, is
            // reported as a fatal error through the client singleton, which works even after
            // dispose has cleared client.
            M2Active.getInstance().showFatalError("Scene UCEX: " + ex.getMessage(), false);
        } catch (Error t) {
            M2Active.getInstance().showFatalError("Scene UCER: " + t.getMessage(), false);
        }
    }

    protected boolean storeInHistory = true;
    /**
     * Set during parsing by the startchatclient and stopchatclient tags respectively.
     */
    protected boolean chatStarted = false;
    protected boolean chatStopped = false;
}
