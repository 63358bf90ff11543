/*
 * Runs a single chat overlay that keeps a sorted contact roster, per-contact message histories and
 * unread timestamps, and draws either a contact panel sliding in from the right or a full chat
 * view with a text editor. The int state field (0 closed, 1 contact list, 2 chat) decides how keys
 * are handled and what paint draws, while isVisible advances animStep by 2 per frame toward its
 * goal and eases the scroll offset. Network traffic goes through NetworkInfo under the "chat"
 * name: onOpened sends the auth key, incoming bytes are read as a 4-byte length followed by a
 * payload handed to ChatMessageHandler, and outgoing packets go through enqueue. Both directions
 * share one TaskQueue. Package-level static helpers at the end give other classes in the package
 * access to private state and methods.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.jallador.m2active.M2Active;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the class that handles chat messages. Only one instance
 * is ever created.
 * 
 * It includes renderer code, message handling, list management, etc.
 */
public class ChatClient implements ChangeListener, Overlay, ServiceListener, EventListener, CommandListener {

    /**
     * Created lazily by getInstance under the class lock; volatile so isCreated, which reads it
     * without locking, sees the assignment.
     */
    private static volatile ChatClient instance;
    /**
     * Set by login and onConnectionLost and cleared by onRefused, onClosed and logout; login skips
     * registration while it is true, and logout only does its work when it is true.
     */
    boolean connecting = false;
    /**
     * Set by shutdown(). Suppresses the lost-connection notice in
     * onClosed().
     */
    private boolean closing;
    /**
     * Transient notices such as incoming-message and connection messages; registered with Overlays
     * in the constructor alongside this overlay.
     */
    TooltipOverlay notices;
    /**
     * -1 means the roster header shows no "(count/max)" suffix; paintContacts appends it for any
     * other value.
     */
    int maxUsers = -1;
    ImageLoader loader = new ImageLoader();
    /**
     * Shared vertical start for notice tooltips; the constructor sets it to minus one text line
     * height minus 14, so a 16-pixel line gives -30, the same as this initial value.
     */
    private static int noticeY = -30;
    /**
     * Kept sorted by getContact after each insert and indexed by selectedIndex; code that iterates
     * or indexes it synchronizes on it.
     */
    Vector contacts = new Vector();
    /**
     * Maps a username to a Vector of ChatMessage, trimmed to the 12 newest by addMessage and
     * addSentMessage.
     */
    Hashtable messages = new Hashtable();
    /**
     * Username to loaded picture, filled by imageLoaded and read by getImage and paintPeerHeader.
     */
    Hashtable images = new Hashtable();
    /**
     * Username to a string value: requestPicture stores a placeholder to block repeated requests,
     * loadImage uses the value as the URL to fetch, and imageLoaded searches for the key whose
     * value equals the loaded name.
     */
    Hashtable pendingImages = new Hashtable();
    /**
     * Username to the Long time a message was last received; compared with lastSent to decide
     * unread state.
     */
    Hashtable lastReceived = new Hashtable();
    /**
     * Username to the Long time of the last send or chat view (recordSent); a contact is unread
     * while its received time is newer than this or this entry is absent.
     */
    Hashtable lastSent = new Hashtable();
    /**
     * Attributes for inline cells (smileys and copied editor items).
     */
    Hashtable textStyles = new Hashtable();
    /**
     * Attributes for text paragraphs in the chat thread.
     */
    Hashtable paragraphStyles = new Hashtable();
    Font2 regularFont = Font2.load("/medium.bmf");
    Font2 chatFont = Font2.load("/medium.bmf");
    Font2 boldFont = Font2.load("/medium-bold.bmf");
    /**
     * Both labels are rebuilt on every paintButtons call, so their content follows the current
     * state.
     */
    WrappedText smileyButton = null;
    WrappedText backButton = null;
    /**
     * Numeric key code to the first letter printed on that key; keyPressed in state 1 jumps to the
     * first contact whose display name starts with it.
     */
    private Hashtable keyMap = new Hashtable(8);
    private Image menuBackground = null;
    private Image offlineIcon = null;
    private Image onlineIcon = null;
    private Image awayIcon = null;
    private Image busyIcon = null;
    private Image phoneIcon = null;
    private Image messageIcon = null;
    private Image enterIcon = null;
    /**
     * Reset to the fixed point 70,10 each time paintStatusIcon runs; images are centred on it.
     */
    private int iconX;
    private int iconY;
    /**
     * Picture fetched by loadUserImage; drawn centred on the contact panel's corner and used as
     * the chat header image when the current contact has none.
     */
    Image peerPicture = null;
    String currentText = null;
    int width = 0;  // illegal size, must be set by screen
    int height = 0; // illegal size, must be set by screen
    /**
     * Recomputed by paintContacts as the roster header width plus 40, so 145 is only used until
     * the first contact-list paint.
     */
    int panelWidth = 145;
    /**
     * Connection status 0 to 4 choosing the status icon; changed only through setStatus, which
     * notifies statusListeners.
     */
    int status = 0;
    // 0 = closed, 1 = contact list, 2 = chat
    int state = 0;
    // animation
    int animStep = 0;
    /**
     * Goal for animStep while in state 2: 10 while the chat slides in, 0 when going back, after
     * which isVisible switches to state 1.
     */
    int animTarget = 0;
    /**
     * Index into contacts of the highlighted row; adjusted when contacts are removed and reset to
     * 0 when the list is emptied.
     */
    int selectedIndex = 0;
    int lastKey = -1;
    // scrollbar
    int rowHeight = -1;
    /**
     * First contact row that should be visible; paintContacts keeps the selection inside the
     * visible rows by moving it.
     */
    int scrollRow = 0;
    /**
     * Current pixel scroll that isVisible eases toward scrollRow * rowHeight.
     */
    int scrollPixel = 0;
    /**
     * Chat partner while in state 2; paintPeerHeader dereferences it, so it must be set before
     * state 2 is painted.
     */
    Contact currentContact = null;
    RichTextEditor inputField;
    /**
     * Set true by paintInput; keyPressed accepts printable characters and keyReleased and
     * keyRepeated forward keys to the editor only after that.
     */
    boolean inputActive = false;
    /**
     * Name given to loadUserImage; imageLoaded sends a result for this name to peerPicture instead
     * of the images table.
     */
    private String pendingImageUser;
    /**
     * The chatHistory is rendered into this object.
     */
    private ChatFlow chatList;
    /**
     * The overall height of the chat thread, needed to properly
     * scroll it.
     */
    private int listHeight = 0;
    /**
     * List of objects that want to be notified when a contact is added.
     */
    private Vector contactListeners = new Vector();
    /**
     * ChatListener objects told of status changes by setStatus; duplicates are ignored on add.
     */
    private Vector statusListeners = new Vector();
    /**
     * Background thread started by requestStatusUpdate().
     */
    private Ticker statusUpdater;
    /**
     * Readiness flag read and written through isReady and setReadyOf, and set back to true by
     * onConnectionLost.
     */
    private boolean initialized = true;
    /**
     * When the last activity happened.
     */
    private long lastActivity = 0;
    /**
     * Shared value returned by getTimeout; nothing in this class changes it.
     */
    private static int timeout = 10000;
    /**
     * True between onOpened and onRefused or onClosed; exposed through isSessionOpen.
     */
    private boolean sessionOpen = false;
    /**
     * Receive framing phase: 0 while reading the 4-byte length, 1 while reading the payload of
     * that length.
     */
    private int handshakeStep = 0;
    /**
     * Buffer for the current phase, created on demand by getReceiveBuffer and set to null after
     * each fill so the next phase gets a new one.
     */
    ByteBuffer packetBuffer = null;
    /**
     * Payload size read in phase 0; sizes the phase 1 buffer.
     */
    int packetLength = 0;
    /**
     * Counter reset to 0 by toggleInput on each open or close.
     */
    int idleTicks = 0;
    /**
     * Outgoing ChatSendTask objects and incoming ChatMessageHandler work both run through this
     * queue.
     */
    TaskQueue taskQueue = new TaskQueue(M2Active.getInstance(), 1);

    /**
     * The first call builds the client, which loads images and fonts and registers with Overlays,
     * so construction has side effects beyond creating the object.
     */
    public static synchronized ChatClient getInstance() {
        if (instance == null) {
            instance = new ChatClient();
        }
        return instance;
    }
    
    /**
     * Lets callers check for the client without triggering the construction that getInstance would
     * do.
     */
    public static boolean isCreated() {
        if (instance == null) {
            return false;
        }
        return true;
    }

    private ChatClient() {
        // Places notices one text line plus 14 pixels above the top edge; with a 16-pixel line
        // this gives -30.
        noticeY = -regularFont.wrap("X").getTotalHeight() - 14;
        // All icons load in one try block, so a failure leaves that icon and every later one null;
        // each drawing site checks for null before use.
        try {
            menuBackground = Image.createImage("/menubg.png");
            offlineIcon = Image.createImage("/offline.png");
            onlineIcon = Image.createImage("/online.png");
            awayIcon = Image.createImage("/away.png");
            busyIcon = Image.createImage("/busy.png");
            phoneIcon = Image.createImage("/phone.png");
            messageIcon = Image.createImage("/message.png");
            enterIcon = Image.createImage("/enter_trans.png");
        } catch (IOException ioex) {
            Logger.log("error", "com.jallador.m2active.ChatClient", 230, "Error loading chat status images " + ioex.getClass().getName() + ",", ioex.getMessage());
        }
        if (textStyles.size() > 0) {
            textStyles.clear();
        }
        textStyles.put("display", "inline");
        textStyles.put("margins", "2");
        if (paragraphStyles.size() > 0) {
            paragraphStyles.clear();
        }
        paragraphStyles.put("align", "left");
        if (inputField == null) {
            inputField = new RichTextEditor(null, "", new Vector<>(),
                    true, null, false, false, false,
                    StyleRegistry.defaultStyle);
        }
        // A missing "textfieldstyle" shows up here as a NullPointerException; the editor then
        // keeps the layout it was built with.
        try {
            inputField.computeLayout(StyleRegistry.getStyle("textfieldstyle"), 2);
        } catch (NullPointerException ne) {
            // can't create the style
        }
        // Every scroll calculation for the contact list is based on this height.
        rowHeight = chatFont.wrap("X").getLineHeight();
        // Each key maps to a single letter, so only names starting with that exact letter can be
        // reached (KEY_NUM4 finds names starting with "g", not "h").
        keyMap.put(new Integer(Canvas.KEY_NUM2), "a");
        keyMap.put(new Integer(Canvas.KEY_NUM3), "d");
        keyMap.put(new Integer(Canvas.KEY_NUM4), "g");
        keyMap.put(new Integer(Canvas.KEY_NUM5), "j");
        keyMap.put(new Integer(Canvas.KEY_NUM6), "m");
        keyMap.put(new Integer(Canvas.KEY_NUM7), "p");
        keyMap.put(new Integer(Canvas.KEY_NUM8), "t");
        keyMap.put(new Integer(Canvas.KEY_NUM9), "w");
        // The thread view reports changes back through contentChanged, which re-runs the layout.
        chatList = new ChatFlow(new Vector());
        chatList.addListener(this);
        notices = new TooltipOverlay();
        // Registering both overlays here means the notices and the chat are managed by Overlays
        // from construction on.
        Overlays.getInstance().add(notices);
        Overlays.getInstance().add(this);
    }

    /**
     * Listeners are only notified when the value actually changes, and they run on the caller's
     * thread while the statusListeners lock is held.
     */
    private void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            synchronized (statusListeners) {
                Enumeration listeners = statusListeners.elements();
                while (listeners.hasMoreElements()) {
                    ((ChatListener) listeners.nextElement()).onStatusChanged(status);
                }
            }
        }
    }

    /**
     * Starts the status updater thread, or changes its delay if it
     * is already running.
     */
    private synchronized void requestStatusUpdate(int delay) {
        // Synchronized so only one Ticker thread is ever started; later calls just change its
        // delay.
        if (statusUpdater == null) {
            statusUpdater = new Ticker(this, delay);
            new Thread(statusUpdater).start();
        } else {
            statusUpdater.setDelaySeconds(delay);
        }
    }

    /**
     * Also called when a chat is opened or left, which makes the contact count as read even
     * without sending.
     */
    public void recordSent(String username) {
        synchronized (lastSent) {
            lastSent.put(username, new Long(System.currentTimeMillis()));
        }
    }

    /**
     * Takes lastSent then lastReceived; other code that holds both should lock them in this same
     * order. A contact received at 5000 and last sent at 4000 counts as unread, as does any
     * contact with a received time but no sent time.
     */
    public boolean hasUnread() {
        boolean hasUnread = false;
        synchronized (lastSent) {
            synchronized (lastReceived) {
                Enumeration msgs = lastReceived.keys();
                while (msgs.hasMoreElements()) {
                    String from = (String) msgs.nextElement();
                    Long time1 = (Long) lastReceived.get(from);
                    Long time2 = (Long) lastSent.get(from);
                    if (time1 != null && time2 != null) {
                        hasUnread |= time1 > time2;
                    } else if (time1 != null && time2 == null) {
                        hasUnread |= true;
                    }
                }
            }
        }
        return hasUnread;
    }

    /**
     * Same rule as hasUnread for a single user: received 7000, sent 9000 gives false; received
     * with no sent entry gives true; nothing received gives false.
     */
    public boolean hasUnreadFrom(String username) {
        boolean hasUnread = false;
        Long time1 = (Long) lastReceived.get(username);
        Long time2 = (Long) lastSent.get(username);
        if (time1 != null && time2 != null) {
            hasUnread |= time1 > time2;
        }
        if (time1 != null && time2 == null) {
            return true;
        }
        return hasUnread;
    }

    /**
     * Does nothing when no URL is recorded for the user; loader failures are swallowed, so the
     * picture simply stays missing.
     */
    private void loadImage(String username) {
        String url = (String) pendingImages.get(username);
        if (url != null) {
            try {
                loader.loadImage(url, this);
            }
            catch (IOException i) {
            }
            catch (AppException p) {
            }
        }
    }

    /**
     * Returns null until imageLoaded has stored a picture for the user.
     */
    public Image getImage(String username) {
        Image img;
        synchronized (images) {
            img = (Image) images.get(username);
        }
        return img;
    }

    /**
     * Stores the message first and only then stamps the receive time; the notice is optional so
     * callers can add messages without a popup.
     */
    private void receiveMessage(String from, String name, Vector messages, boolean showNotice) {
        addMessage(from, messages, false);
        synchronized (lastReceived) {
            lastReceived.put(from, new Long(System.currentTimeMillis()));
        }
        if (showNotice) {
            notices.add(new Tooltip(-1, noticeY, "Bericht van "
                    + name, 30));
        }
    }

    /**
     * Adds the given messages to the inbox of the given user.
     */
    private void addMessage(String username, Vector messages, boolean self) {
        // Makes sure the user has a history Vector before the synchronized part reads it.
        if (!this.messages.containsKey(username)) {
            this.messages.put(username, new Vector());
        }
        synchronized (this.messages) {
            Vector contactMessages = (Vector) this.messages.get(username);
            synchronized (contactMessages) {
                Contact contact = null;
                // Own messages keep a null author; loadChatHistory relies on that null to label
                // them with "Ik:".
                if (!self) {
                    contact = getContact(username);
                }
                contactMessages.addElement(new ChatMessage(contact, messages));
                // At most 12 messages per user: the 13th drops element 0, and one marker is
                // removed from chatList so the drawn thread drops its oldest block too.
                if (contactMessages.size() > 12) {
                    contactMessages.removeElementAt(0);
                    chatList.removeMarker();
                }
                String otherUser = null;
                if (self) {
                    otherUser = "Ik:";
                } else {
                    // getContact creates unknown users, so contact is never null here.
                    otherUser = contact.getDisplayName() + " " +
                            ":";
                }
                // The message is drawn at once only when its conversation is open; otherwise
                // loadChatHistory shows it when that chat is opened.
                if (currentContact != null
                        && currentContact.getId().equals(username)) {
                    Style par = new Style(paragraphStyles,
                            otherUser + " ", "medium-bold");
                    chatList.addItem(par);
                    // String parts become paragraphs and Smiley parts become inline cells keyed by
                    // their code; parts of any other type are not shown.
                    Enumeration msgs = messages.elements();
                    while (msgs.hasMoreElements()) {
                        Object m = msgs.nextElement();
                        if (m instanceof String) {
                            String code = (String) m;
                            par = new Style(paragraphStyles, code, "medium");
                            chatList.addItem(par);
                        } else if (m instanceof Smiley) {
                            Smiley s = (Smiley) m;
                            Cell cell = new Cell(textStyles, s.code, null,
                                    null, null);
                            chatList.addItem(cell);
                        }
                    }
                    // The line break ends the block, and the marker records where it ends so
                    // removeMarker can trim whole messages later.
                    chatList.addItem(new LineBreak());
                    chatList.addMarker();
                }
            }
        }
    }

    /**
     * Adds the given sent messages to the history of the given user.
     */
    private void addSentMessage(String username, Vector messages) {
        if (!this.messages.containsKey(username)) {
            this.messages.put(username, new Vector());
        }
        synchronized (this.messages) {
            Vector contactMessages = (Vector) this.messages.get(username);
            synchronized (contactMessages) {
                Vector data = new Vector();
                String otherUser = null;
                otherUser = "Ik:";
                // Called from sendMessage with the open contact's id, so drawing depends only on a
                // chat being open.
                if (currentContact != null) {
                    Style par = new Style(paragraphStyles,
                            otherUser + " ", "medium-bold");
                    chatList.addItem(par);
                    Enumeration msgs = messages.elements();
                    while (msgs.hasMoreElements()) {
                        Object m = msgs.nextElement();
                        if (m instanceof Style) {
                            par = new Style(paragraphStyles, ((Style) m).toString(), "medium");
                            chatList.addItem(par);
                            data.addElement(((Style) m).toString());
                        } else if (m instanceof Cell) {
                            chatList.addItem((Cell) m);
                            data.addElement(new Smiley(((Cell) m).getImageKey(), ((Cell) m).getText()));
                        }
                    }
                    chatList.addItem(new LineBreak());
                    chatList.addMarker();
                }
                // Stored with a null author, marking it as the user's own message.
                contactMessages.addElement(new ChatMessage(null, data));
                if (contactMessages.size() > 12) {
                    contactMessages.removeElementAt(0);
                    chatList.removeMarker();
                }
            }
        }
    }

    /**
     * Replaces the first match, then recurses on the whole result, searching again from the start.
     * Example: replaceAll("a", "banana", "o") goes banana, bonana, bonona, bonono and returns
     * "bonono" once no "a" is left.
     */
    private String replaceAll(String what, String in, String with) {
        int idx = in.indexOf(what);
        if (idx != -1) {
            String pre = in.substring(0, idx);
            String post = in.substring(idx + what.length(), in.length());
            String first = pre + with;
            return replaceAll(what, first + post, with);
        } else {
            return in;
        }
    }

    /**
     * Updates the status of the contact with the given username.
     * If the new status is 0 (offline), then the contact
     * is removed from the Vector.
     */
    private void updateContactStatus(String name, String nicename, int status) {
        // getContact creates unknown users, so an offline update for an unknown name adds the
        // contact, notifies listeners and then removes it again.
        Contact contact = getContact(name);
        if (status == 0) {
            contact.setStatus(status);
            synchronized (contacts) {
                contacts.removeElement(contact);
                // the selection stays on a contact of the shorter list
                if (selectedIndex > 0 && selectedIndex >= contacts.size())
                    selectedIndex--;
            }
        } else {
            contact.setStatus(status);
            contact.setDisplayName(nicename);
        }
    }

    /**
     * Returns the contact with the given username, creating and
     * adding it if it does not exist yet.
     */
    private Contact getContact(String username) {
        // A linear search under the contacts lock. A new contact is appended, listeners are told,
        // and the whole Vector is sorted again, so indexes of existing contacts, including
        // selectedIndex, can point at different people afterwards.
        Contact result = null;
        synchronized (contacts) {
            Enumeration contactsList = contacts.elements();
            while (contactsList.hasMoreElements()) {
                Contact current = (Contact) contactsList.nextElement();
                if (current.getId() != null && current.getId().equals(username)) {
                    result = current;
                    break;
                }
            }
            if (result == null) {
                // contact not found, create a new one
                result = new Contact(username);
                contacts.elements();
                contacts.addElement(result);
                notifyContactAdded(username);
                if (contacts.size() > 1) {
                    QuickSort.quickSort(contacts, 0, contacts.size() - 1, true);
                }
            }
        }
        return result;
    }

    /**
     * Listeners run on the caller's thread while this lock is held; from getContact the contacts
     * lock is held as well.
     */
    private void notifyContactAdded(String username) {
        synchronized (contactListeners) {
            Enumeration listeners = contactListeners.elements();
            while (listeners.hasMoreElements()) {
                ((ChatListener) listeners.nextElement()).onContactAdded(username);
            }
        }
    }

    /**
     * Adding a listener that is already registered has no effect.
     */
    public void addContactListener(ChatListener chatListener) {
        synchronized (contactListeners) {
            if (!contactListeners.contains(chatListener)) {
                contactListeners.addElement(chatListener);
            }
        }
    }

    public void removeContactListener(ChatListener chatListener) {
        synchronized (contactListeners) {
            contactListeners.removeElement(chatListener);
        }
    }

    public void addStatusListener(ChatListener statusListener) {
        synchronized (statusListeners) {
            if (!statusListeners.contains(statusListener)) {
                statusListeners.addElement(statusListener);
            }
        }
    }

    public void removeStatusListener(ChatListener statusListener) {
        synchronized (statusListeners) {
            statusListeners.removeElement(statusListener);
        }
    }

    /**
     * Unlike getContact this never creates a contact; it returns null for unknown names, including
     * null, because no id equals null.
     */
    public Contact findContact(String username) {
        synchronized (contacts) {
            Enumeration contactsList = contacts.elements();
            while (contactsList.hasMoreElements()) {
                Contact c = (Contact) contactsList.nextElement();
                if (c != null && c.getId() != null && c.getId().equals(username)) {
                    return c;
                }
            }
            return null;
        }
    }

    public int getMaxUsers() {
        return maxUsers;
    }
    
    /**
     * Needs an open chat and non-empty text. The packet is queued first, then the editor items are
     * copied with the inline styles and reset so history entries do not share state with the
     * editor, and the field is cleared last because its items are read before that.
     */
    public void sendMessage() {
        if (currentContact != null && inputField.getText() != null && !inputField.getText().equals("")) {
            enqueue(new NamePairMessage(currentContact.getId(), inputField.getText()));
            Vector sentItems = new Vector();
            Vector items = inputField.getItems();
            for (int i = 0; i < items.size(); i++) {
                ElementData cell = (ElementData) items.elementAt(i);
                cell = cell.copy();
                cell.attributes = textStyles;
                cell.reset();
                sentItems.addElement(cell);
            }
            addSentMessage(currentContact.getId(), sentItems);
            inputField.setText("");
        }
    }

    /**
     * Sending happens later on the task queue, so this returns before anything is written to the
     * network.
     */
    public void enqueue(BinaryMessage msg) {
        taskQueue.enqueue(new ChatSendTask(this, msg));
    }

    /**
     * The placeholder entry makes the server request happen once per user until the table is
     * replaced by logout.
     */
    public void requestPicture(String username) {
        synchronized (pendingImages) {
            if (!pendingImages.containsKey(username)) {
                pendingImages.put(username, "requested");
                enqueue(new StringPacket(username));
            }
        }
    }

    /**
     * A result for pendingImageUser becomes peerPicture. Any other result is filed under the
     * pendingImages key whose value equals the given name (the last such key found wins), and then
     * the screen is repainted.
     */
    public void imageLoaded(Image image, String username) {
        if (pendingImageUser != null && username.equals(pendingImageUser)) {
            this.peerPicture = image;
        } else {
            synchronized (pendingImages) {
                String name = null;
                Enumeration names = pendingImages.keys();
                while (names.hasMoreElements()) {
                    String tmp = (String) names.nextElement();
                    if (((String) pendingImages.get(tmp)).equals(username)) {
                        name = tmp;
                    }
                }
                images.put(name, image);
            }
            Overlays.getInstance().showCurrent();
        }
    }

    /**
     * Called each frame as the animation tick: it moves animStep by 2 toward its goal (0 to 10
     * takes five frames) and returns whether a repaint is needed.
     */
    public boolean isVisible() {
        boolean dirty = false;
        if (state == 1 && animStep < 10) {
            animStep = animStep + 2;
            dirty |= true;
        } else if (state == 0 && animStep > 0) {
            animStep = animStep - 2;
            dirty |= true;
        } else if (state == 2) {
            if (animStep < animTarget) {
                animStep = animStep + 2;
                dirty |= true;
            } else if (animStep > animTarget) {
                animStep = animStep - 2;
                dirty |= true;
            }
            // When the chat has fully slid out, the conversation is stamped as read and the view
            // switches to the fully open contact list (state 1, animStep 10).
            if (animTarget == 0 && animStep == 0) {
                if (currentContact != null) {
                    recordSent(currentContact.getId());
                }
                state = 1;
                animStep = 10;
            }
            // While chatting, the editor and the chat thread can keep repaints going through their
            // own results.
            dirty |= inputField.isVisible();
            if (chatList != null) {
                dirty |= chatList.hasFocusable();
            }
        }
        // Each frame moves a third of the remaining distance, with integer division; from 0 to 32
        // the steps are 10, 17, 22, 25, 27, 28, 29, 30 and then, since 2/3 is 0, a direct snap to
        // 32.
        int target = scrollRow * rowHeight;
        if (target != scrollPixel) {
            int diff = (target - scrollPixel) / 3;
            scrollPixel = scrollPixel + diff;
            if (diff == 0) {
                scrollPixel = target;
            }
            dirty |= true;
        }
        return dirty;
    }

    /**
     * The status icon is always drawn. State 2 draws the chat view; states 0 and 1 with animStep
     * above 0 draw the sliding contact panel; state 0 with animStep 0 draws only the icon.
     */
    public void paint(Graphics g) {
        paintStatusIcon(g);
        if ((state != 1 && state != 0) || animStep <= 0) {
            if (state == 2) {
                // The 47-pixel top offset plus the space left at the bottom for the buttons give
                // height minus 92.
                int panelHeight = height - 92;
                // With width 240 and panelWidth 145, chatWidth goes from 95 at animStep 0 to 0 at
                // 10 while listWidth goes from 95 to 240, so the chat slides over the full width
                // as the list moves right.
                int chatWidth = width - panelWidth - (width - panelWidth) * animStep / 10;
                int listWidth = (width - panelWidth) + panelWidth * animStep / 10;
                int offsetY = 47;
                paintOverlay(g, 5);
                paintPanel(g, chatWidth - 1, offsetY, width - chatWidth + 2,
                        panelHeight);
                paintContacts(g, listWidth, offsetY, width - chatWidth,
                        panelHeight);
                paintPeerHeader(g, chatWidth, offsetY);
                paintButtons(g);
                // The editor's height is returned so the thread gets what remains below the
                // 21-pixel header.
                int y = paintInput(g, chatWidth, offsetY, width, panelHeight);
                paintChatList(g, chatWidth, offsetY + 21, panelHeight - y - 21);
            }
        } else {
            int panelHeight = height - 92;
            // With width 240, panelWidth 145 and animStep 6, the panel's left edge is 240 - 87 =
            // 153.
            int offsetX = width - panelWidth * animStep / 10;
            int offsetY = 47;
            paintOverlay(g, animStep / 2);
            paintButtons(g);
            paintPanel(g, offsetX, offsetY, panelWidth + 1, panelHeight);
            paintContacts(g, offsetX, offsetY, panelWidth, panelHeight);
            // The picture is centred on the panel's top-left corner.
            paintPeerPicture(g, offsetX, offsetY);
        }
    }

    private int paintInput(Graphics g, int x, int y, int viewportWidth,
            int viewportHeight) {
        // The editor is measured at the viewport width minus 10 and drawn from the bottom of the
        // viewport, so it grows upward as text wraps.
        int y0 = inputField.measureHeight(viewportWidth - 10, viewportWidth - 10);
        inputField.paintAt(x + 5, y + viewportHeight - y0, 5,
                viewportWidth - 5, g);
        inputActive = true;
        return y0;
    }

    /**
     * The bar's height is the tallest label plus 10; the smiley label sits 5 pixels from the left,
     * the back label right-aligned 5 pixels from the right, and state 2 changes which labels are
     * shown.
     */
    private void paintButtons(Graphics g) {
        int buttonHeight = 0;
        if (state == 2) {
            smileyButton = regularFont.wrap("Voeg smilies toe");
            backButton = regularFont.wrap("Terug");
        } else {
            smileyButton = null;
            backButton = regularFont.wrap("Sluiten");
        }
        if (smileyButton != null && smileyButton.getTotalHeight() + 10 > buttonHeight) {
            buttonHeight = smileyButton.getTotalHeight() + 10;
        }
        if (backButton != null && backButton.getTotalHeight() + 10 > buttonHeight) {
            buttonHeight = backButton.getTotalHeight() + 10;
        }
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, height - buttonHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (smileyButton != null) {
            smileyButton.draw(5, height - smileyButton.getTotalHeight() - 5,
                    g);
        }
        if (backButton != null) {
            backButton.draw(width - backButton.getMaxLineWidth() - 5,
                    height - backButton.getTotalHeight() - 5, g);
        }
    }

    private void paintStatusIcon(Graphics g) {
        iconX = 70;
        iconY = 10;
        // Unread messages override the status icon; a status outside 0 to 4 draws nothing.
        if (hasUnread()) {
            if (messageIcon != null) {
                g.drawImage(messageIcon, iconX, iconY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            switch (status) {
                case 0:
                    if (offlineIcon != null) {
                        g.drawImage(offlineIcon, iconX, iconY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 1:
                    if (onlineIcon != null) {
                        g.drawImage(onlineIcon, iconX, iconY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 2:
                    if (busyIcon != null) {
                        g.drawImage(busyIcon, iconX, iconY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 3:
                    if (awayIcon != null) {
                        g.drawImage(awayIcon, iconX, iconY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 4:
                    if (phoneIcon != null) {
                        g.drawImage(phoneIcon, iconX, iconY,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
            }
        }
    }

    private void paintOverlay(Graphics g, int i) {
        int alpha = 0;
        // i from 0 to 10 sets the alpha byte of a black ARGB colour from 0 to 160; i = 5 gives 80.
        alpha |= (160 * i / 10) << 24;
        DirectGraphics gg = DirectUtils.getDirectGraphics(g);
        // The fill covers the whole screen, so the clip is reset first.
        g.setClip(0, 0, width, height);
        gg.fillPolygon(new int[]{0, width, width, 0}, 0, new int[]{0, 0, height,
                    height}, 0, 4, alpha);
    }

    private void paintPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(255, 255, 255);
        g.fillRect(x, y, w, h);
        g.setColor(0, 0, 0);
        g.drawRect(x, y, w, h);
        // Only the top 100 pixels get the gradient, from the given colour to white.
        paintGradient(g, x + 1, y + 1, w - 2, 100, 0x79a6d0, 0xffffff);
    }

    /**
     * Renders the contact list.
     *
     * @param g The canvas to draw on.
     * @param x The x coordinate of the upper-left corner of the panel.
     * @param y The y coordinate of the upper-left corner of the panel.
     * @param w The panel width.
     * @param h The panel height.
     */
    private void paintContacts(Graphics g, int x, int y, int w, int h) {
        Vector c = contacts;
        String roster = "Kwekker";
        // Prints the roster count against maxUsers when a limit is known.
        if (getMaxUsers() != -1) {
            roster = roster + " (" + c.size() + "/" + getMaxUsers() + ")";
        }
        WrappedText q = boldFont.wrap(roster);
        // The new width is used for the slide on the next frame.
        panelWidth = q.getMaxLineWidth() + 40;
        q.draw(x + 32, y + 5, g);
        int iy = y + 32;
        int index = 0;
        g.setClip(x, iy, w, h - 32);
        // Example: panel height 228 and rowHeight 16 give (228 - 32) / 16 = 12 rows, minus one for
        // the partly visible row, so 11.
        int rows = (h - 32) / rowHeight;
        rows--; // always half-visible row
        // With 11 full rows, selecting index 15 while scrollRow is 0 moves scrollRow to 4;
        // selecting above scrollRow scrolls up to it.
        if (selectedIndex - scrollRow > rows) {
            scrollRow = (selectedIndex - rows);
        } else if (selectedIndex < scrollRow) {
            scrollRow = selectedIndex;
        }
        // The eased pixel offset from isVisible shifts the rows up, not scrollRow directly.
        iy = iy - scrollPixel;
        synchronized (c) {
            Enumeration list = c.elements();
            while (list.hasMoreElements()) {
                Contact contact = (Contact) list.nextElement();
                // Unread messages replace the contact's status icon on its row.
                if (hasUnreadFrom(contact.getId())) {
                    if (messageIcon != null) {
                        g.drawImage(messageIcon, x + 5, iy, Graphics.TOP
                                | Graphics.LEFT);
                    }
                } else {
                    switch (contact.getStatus()) {
                        case 0:
                            if (offlineIcon != null) {
                                g.drawImage(offlineIcon, x + 5, iy, Graphics.TOP
                                        | Graphics.LEFT);
                            }
                            break;
                        case 1:
                            if (onlineIcon != null) {
                                g.drawImage(onlineIcon, x + 5, iy, Graphics.TOP
                                        | Graphics.LEFT);
                            }
                            break;
                        case 2:
                            if (busyIcon != null) {
                                g.drawImage(busyIcon, x + 5, iy, Graphics.TOP
                                        | Graphics.LEFT);
                            }
                            break;
                        case 3:
                            if(awayIcon != null) {
                                g.drawImage(awayIcon, x + 5, iy, Graphics.TOP
                                        | Graphics.LEFT);
                            }
                            break;
                        case 4:
                            if (phoneIcon != null) {
                                g.drawImage(phoneIcon, x + 5, iy, Graphics.TOP
                                        | Graphics.LEFT);
                            }
                            break;
                    }
                }
                WrappedText title = null;
                // The selected contact is drawn in the bold font.
                if (index == selectedIndex) {
                    title = boldFont.wrap(contact.getDisplayName());
                } else {
                    title = chatFont.wrap(contact.getDisplayName());
                }
                title.draw(x + 22, iy, g);
                iy = iy + title.getTotalHeight();
                index++;
            }
        }
        // Clip is restored so later drawing is not cut to the list area.
        g.setClip(0, 0, width, height);
    }

    /**
     * Keeps the newest lines in view: when the content is taller than the area it is shifted up by
     * the difference, for example 100 pixels for 300 pixels of content in a 200-pixel area, and
     * the translation is undone afterwards.
     */
    private void paintChatList(Graphics g, int x, int y, int h) {
        int translateY = 0;
        if (listHeight > h) {
            translateY = listHeight - h;
        }
        g.setClip(x + 5, y, width - 10, h);
        g.translate(x + 5, y - translateY);
        chatList.paint(g);
        g.translate(-x - 5, -(y - translateY));
        g.setClip(0, 0, width, height);
    }

    /**
     * Renders a photo on the given graphics context.
     *
     * @param g The object to render on.
     * @param x The x coordinate of the center point of the photo.
     * @param y The y coordinate of the center point of the photo.
     */
    private void paintPeerPicture(Graphics g, int x, int y) {
        if (peerPicture != null) {
            g.drawImage(peerPicture, x, y, Graphics.HCENTER | Graphics.VCENTER);
            int px = x - peerPicture.getWidth() / 2;
            int py = y - peerPicture.getHeight() / 2;
            g.setColor(0, 0, 0);
            g.drawRect(px, py, peerPicture.getWidth(), peerPicture.getHeight());
        }
    }

    /**
     * Renders the peer picture and title in the chat overlay.
     */
    private void paintPeerHeader(Graphics g, int x, int y) {
        // Uses the contact's own picture if loaded, else peerPicture; currentContact must be set.
        Image img = getImage(currentContact.getId());
        if (img == null && peerPicture != null) {
            img = peerPicture;
        }
        if (img != null) {
            // At animStep 0 the picture sits half its width to the left and moves into place by
            // animStep 10.
            x = x - (img.getWidth() / 2) * (10 - animStep) / 10;
            g.drawImage(img, x, y, Graphics.VCENTER | Graphics.LEFT);
            int py = y - img.getHeight() / 2;
            g.setColor(0, 0, 0);
            g.drawRect(x - 1, py, img.getWidth(), img.getHeight());
        }
        WrappedText title = boldFont.wrap(
                "Kwekken met " + currentContact.getDisplayName());
        if (img != null) {
            x = x + img.getWidth();
        }
        g.setClip(x, y, width - x, title.getTotalHeight());
        // The title moves down from one line above y to y as animStep goes from 0 to 10, and the
        // clip hides the part above the header row.
        title.draw(x + 5, y - title.getTotalHeight() + title.getTotalHeight() * animStep / 10, g);
        g.setClip(0, 0, width, height);
    }

    /**
     * Colours are stepped in 16.16 fixed point so fractional per-row changes add up. Example: a
     * channel from 0 to 255 over h = 100 adds 167116 (about 2.55) per row; h must be non-zero, and
     * paintPanel passes 100.
     */
    private void paintGradient(Graphics g, int x, int y, int w, int h, int from, int to) {
        int r0 = (from & 0xff0000) >> 16;
        int g0 = (from & 0xff00) >> 8;
        int b0 = from & 0xff;
        int r1 = (to & 0xff0000) >> 16;
        int g1 = (to & 0xff00) >> 8;
        int b1 = to & 0xff;
        // treat channel colors as 16.16 fixed numbers
        int dr = ((r1 - r0) << 16) / h;
        int dg = ((g1 - g0) << 16) / h;
        int db = ((b1 - b0) << 16) / h;
        int r = r0 << 16;
        int gr = g0 << 16;
        int db2 = b0 << 16;
        for (int i = 0; i < h; i++) {
            g.setColor(r >> 16, gr >> 16, db2 >> 16);
            g.drawLine(x, y + i, x + w, y + i);
            r += dr;
            gr += dg;
            db2 += db;
        }
    }

    /**
     * Lays out at screen width minus 10, matching the 5-pixel insets used by paintChatList, and
     * keeps listHeight in step for bottom alignment.
     */
    private synchronized void updateListLayout() {
        chatList.layout(this.width - 10);
        listHeight = chatList.getContentHeight();
    }

    /**
     * Returns true only for key code -7 in states 1 and 2, which toggles the view. The star key is
     * given to the editor in states 1 and 2; in state 2 editing keys (8, -8, printable ASCII 32 to
     * 126 once inputActive is set, LEFT, RIGHT) go to the editor; in state 1 letter keys jump, UP
     * and DOWN move and FIRE opens the chat.
     */
    public boolean keyPressed(Canvas canvas, int keyCode) {
        if (keyCode == Canvas.KEY_STAR) {
            if (state == 0) {
                return false;
            }
            inputField.handleKey(keyCode, canvas.getGameAction(keyCode));
            Overlays.getInstance().showCurrent();
            return false;
        }
        if ((state == 1 || state == 2) && keyCode == -7) {
            toggleInput();
            return true;
        } else if (state == 2 && keyCode == -6) {
            inputField.commandAction(inputField.smileyCommand, null);
        } else if (state == 2 && (keyCode == -8 || keyCode == 8
                || (inputActive && keyCode >= 32 && keyCode < 127)
                || canvas.getGameAction(keyCode) == Canvas.RIGHT
                || canvas.getGameAction(keyCode) == Canvas.LEFT)) {
            // The game action lookup is guarded here because getGameAction can throw
            // IllegalArgumentException for codes without a mapping.
            int action = 0;
            try {
                action = canvas.getGameAction(keyCode);
            } catch (IllegalArgumentException ne) {
                // ignore
            }
            inputField.handleKey(keyCode, action);
            Overlays.getInstance().showCurrent();
            return false;
        } else if (state == 1 && keyCode > 0 && canvas.getGameAction(keyCode)
                != Canvas.DOWN && canvas.getGameAction(keyCode)
                != Canvas.UP && canvas.getGameAction(keyCode)
                != Canvas.FIRE) {
            String letters = (String) keyMap.get(new Integer(keyCode));
            if (letters == null) {
                return false;
            }
            // Only the first letter of the key is compared, against the lowercased first character
            // of each name; no match leaves the selection unchanged.
            char prefix = letters.charAt(0);
            for (int i = 0; i < contacts.size(); i++) {
                if (((Contact) contacts.elementAt(i)).getDisplayName().toLowerCase().
                        charAt(0) == prefix) {
                    selectedIndex = i;
                    Overlays.getInstance().showCurrent();
                    return false;
                }
            }
            return false;
        } else if (state == 1 && canvas.getGameAction(keyCode) == Canvas.DOWN) {
            Vector c = contacts;
            synchronized (c) {
                if (selectedIndex < c.size() - 1) {
                    selectedIndex++;
                    SceneCanvas.refresh(canvas);
                }
            }
        } else if (state == 1 && canvas.getGameAction(keyCode) == Canvas.UP) {
            if (selectedIndex > 0) {
                selectedIndex--;
                SceneCanvas.refresh(canvas);
            }
        } else if (state == 1 && canvas.getGameAction(keyCode) == Canvas.FIRE) {
            openSelectedChat();
        } else if (state == 2 && keyCode != Canvas.KEY_NUM5 && (canvas.getGameAction(keyCode)
                == Canvas.FIRE || keyCode == 10)) {
            sendMessage();
        }
        return false;
    }

    /**
     * Does nothing with an empty list. Otherwise it starts the slide-in (animStep 0 to 10), picks
     * the selected contact under the lock, marks it read, requests its picture once, rebuilds the
     * thread from history and switches the editor to the chat style.
     */
    private void openSelectedChat() {
        if (contacts == null || contacts.size() <= 0) {
            return;
        }
        state = 2;
        animStep = 0;
        animTarget = 10;
        synchronized (contacts) {
            currentContact = (Contact)contacts.elementAt(selectedIndex);
            recordSent(currentContact.getId());
        }
        System.out.println("Chat is with "+currentContact);
        requestPicture(currentContact.id);
        loadChatHistory(currentContact.getId());
        Style2 chatStyle = StyleRegistry.getStyle("chattextfieldstyle");
        inputField.computeLayout(chatStyle, 2);
        Analytics.getInstance().track("chat", null);
    }

    /**
     * An empty sender toggles the contact list; a known contact is opened as a modal chat; an
     * unknown or null sender loads the given page instead.
     */
    public void onMessageFrom(String from, String page) {
        if(from != null && from.equals("")) {
            toggleInput();
        } else {
            Contact c = findContact(from);
            if(c != null) {
                Overlays.getInstance().setModal(this);
                selectedIndex = contacts.indexOf(c);
                openSelectedChat();
            } else {
                M2Active.getInstance().loadPage(page);
            }
        }
    }

    /**
     * Clears the thread and replays every stored message in the same format addMessage uses, then
     * relayouts so listHeight matches the new content.
     */
    private void loadChatHistory(String username) {
        synchronized(messages) {
            chatList.clearItems();
            Vector conversation = (Vector)messages.get(username);
            if(conversation != null) {
                Enumeration historyItems = conversation.elements();
                while(historyItems.hasMoreElements()) {
                    ChatMessage history = (ChatMessage)historyItems.nextElement();
                    Contact contact = history.getAuthor();
                    String otherUser = null;
                    if(contact == null) {
                        otherUser = "Ik:";
                    } else {
                        otherUser = contact.getDisplayName() + " " + ":";
                    }
                    Style par = new Style(paragraphStyles, otherUser + " ",
                            "medium-bold");
                    chatList.addItem(par);
                    Enumeration msgs = history.getParts().elements();
                    while (msgs.hasMoreElements()) {
                        Object m = msgs.nextElement();
                        if (m instanceof String) {
                            String code = (String) m;
                            par = new Style(paragraphStyles, code, "medium");
                            chatList.addItem(par);
                        } else if (m instanceof Smiley) {
                            Smiley s = (Smiley) m;
                            Cell cell = new Cell(textStyles, s.code, null,
                                    null, null);
                            chatList.addItem(cell);
                        }
                    }
                    chatList.addItem(new LineBreak());
                    chatList.addMarker();
                }
            }
        }
        updateListLayout();
    }

    /**
     * In the chat the release goes to CommandUtil for the editor; in the contact list UP and DOWN
     * move the selection within the list's bounds.
     */
    public boolean keyReleased(Canvas canvas, int keyCode) {
        if (state == 2 && inputActive) {
            CommandUtil.handleKeyReleased(inputField, keyCode,
                    canvas.getGameAction(keyCode));
            Overlays.getInstance().showCurrent();
        } else if (state == 1 && canvas.getGameAction(keyCode)
                == Canvas.DOWN) {
            Vector c = contacts;
            synchronized (c) {
                if (selectedIndex < c.size() - 1) {
                    selectedIndex++;
                    SceneCanvas.refresh(canvas);
                }
            }
        } else if (state == 1 && canvas.getGameAction(keyCode)
                == Canvas.UP) {
            if (selectedIndex > 0) {
                selectedIndex--;
                SceneCanvas.refresh(canvas);
            }
        }
        return false;
    }

    /**
     * Repeats are only passed to the editor during a chat after paintInput has run.
     */
    public boolean keyRepeated(Canvas canvas, int keyCode) {
        if (state == 2 && inputActive) {
            CommandUtil.handleKey(inputField, keyCode,
                    canvas.getGameAction(keyCode));
            Overlays.getInstance().showCurrent();
        }
        return false;
    }

    public void statusChanged(int code, String data) {
    }

    /**
     * Records the name first so imageLoaded sends the result to peerPicture; a separate loader is
     * used and load errors are ignored.
     */
    public void loadUserImage(String pendingImageUser) {
        this.pendingImageUser = pendingImageUser;
        ImageLoader peerLoader = new ImageLoader();
        try {
            peerLoader.loadImage(pendingImageUser, this);
        }
        catch (IOException i) {
        }
        catch (AppException p) {
        }
    }

    /**
     * The editor gets the screen width for both of its size arguments.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        inputField.setSize(w, w);
        if(handshakeStep == 2) {
            updateListLayout();
        }
    }

    /**
     * chatList has this registered as its listener, so changes to its content relayout the thread.
     */
    public void contentChanged() {
        updateListLayout();
    }

    private void toggleInput() {
        // Opening makes this overlay modal; closing releases it and puts the editor back in the
        // plain text-field style.
        if (state == 0) {
            state = 1;
            Overlays.getInstance().setModal(this);
        } else if (state == 1) {
            state = 0;
            Overlays.getInstance().clearModal(this);
            inputField.showItem(StyleRegistry.getStyle("textfieldstyle"));
        }
        // In a chat only the animation goal changes; isVisible switches to the list once the
        // slide-out finishes, so it stays modal.
        if (state == 2) {
            // back to the contact list, which stays modal until it is closed
            animTarget = 0;
        }
        idleTicks = 0;
    }

    /**
     * Never returns null: an unknown status or an icon that failed to load gives a blank 1x1
     * image.
     */
    public Image getStatusIcon(int status) {
        switch (status) {
            case 0:
                if (offlineIcon != null) {
                    return offlineIcon;
                }
                break;
            case 1:
                if (onlineIcon != null) {
                    return onlineIcon;
                }
                break;
            case 2:
                if (busyIcon != null) {
                    return busyIcon;
                }
                break;
            case 3:
                if (awayIcon != null) {
                    return awayIcon;
                }
                break;
            case 4:
                if (phoneIcon != null) {
                    return phoneIcon;
                }
                break;
        }
        return Image.createImage(1, 1);
    }

    public void commandAction(Command arg0, Displayable arg1) {
        // Every command dismisses the current alert, whichever command it is.
        M2Active.getInstance().dismissAlert(false);
    }

    public void onOpened(String page) {
        sessionOpen = true;
        // The first data on a new session is the auth key, written by writeUTF with its 2-byte
        // length prefix.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(AppConfig.getInstance().authKey);
        } catch (IOException e) {
        }
        NetworkInfo.getInstance().send("chat", baos.toByteArray());
    }

    /**
     * Clearing connecting lets a later login register again.
     */
    public void onRefused(String status) {
        connecting = false;
        sessionOpen = false;
    }

    public void onClosed(String message) {
        connecting = false;
        sessionOpen = false;
        // The lost-connection notice is skipped when shutdown started the close.
        if (!closing) {
            notices.add(new Tooltip(-1, noticeY, "Verbinding met de "+
                    "chatserver verbroken", 30));
        }
        setStatus(0);
        // Contacts are removed one at a time and marked offline, so any other holder of a Contact
        // sees it as offline; the selection goes back to 0.
        synchronized (contacts) {
            while (contacts.size() > 0) {
                Contact c = (Contact) contacts.elementAt(0);
                contacts.removeElementAt(0);
                c.setStatus(0);
            }
            selectedIndex = 0;
        }
    }

    /**
     * Phase 0 reads a big-endian 32-bit length (bytes 00 00 01 2C give 300); a negative value
     * releases the connection and stays in phase 0. Phase 1 hands the payload to a
     * ChatMessageHandler and returns to phase 0. Clearing packetBuffer makes getReceiveBuffer
     * allocate the next phase's buffer.
     */
    public void onBufferFilled(String url) {
        if (handshakeStep == 0) {
            byte[] data = packetBuffer.getData();
            packetLength = ((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);
            packetBuffer = null;
            if (packetLength < 0) {
                packetLength = 0;
                NetworkInfo.getInstance().sendRelease("chat");
                return;
            }
            handshakeStep = 1;
        } else if (handshakeStep == 1) {
            taskQueue.enqueue(new ChatMessageHandler(this, packetBuffer.getData()));
            packetBuffer = null;
            handshakeStep = 0;
        }
    }

    /**
     * Returns the same buffer until onBufferFilled clears it; its size is 4 in phase 0 and
     * packetLength in phase 1.
     */
    public ByteBuffer getReceiveBuffer() {
        if(packetBuffer == null) {
            if(handshakeStep == 0) {
                packetBuffer = new ByteBuffer(4);
            } else if(handshakeStep == 1) {
                packetBuffer = new ByteBuffer(packetLength);
            }
        }
        return packetBuffer;
    }
    
    public void shutdown() {
        // Must be set before the release so onClosed sees it and skips the notice.
        closing = true;
        NetworkInfo.getInstance().sendRelease("chat");
    }
    
    /**
     * Resets framing so the next bytes are read as a length, then registers again to reconnect.
     */
    public void onConnectionLost() {
        handshakeStep = 0;
        packetBuffer = null;
        initialized = true;
        connecting = true;
        NetworkInfo.getInstance().register("chat", this);
    }

    /**
     * Opens the chat connection unless it is already connecting.
     */
    public void login() {
        // Repeated calls while connecting do nothing, so only one registration and one notice
        // happen.
        if (!connecting) {
            connecting = true;
            notices.add(new Tooltip(-1, noticeY, "Bezig met inloggen", 10));
            NetworkInfo.getInstance().register("chat", this);
        }
    }


    /**
     * Closes the chat connection and clears all contacts, messages
     * and pictures.
     */
    public void logout() {
        // Only acts while connecting. It replaces all collections with new ones rather than
        // clearing them, then releases the connection and removes pending notices.
        if (connecting) {
            connecting = false;
            lastActivity = 0;
            contacts = new Vector();
            selectedIndex = 0;
            messages = new Hashtable();
            images = new Hashtable();
            pendingImages = new Hashtable();
            lastReceived = new Hashtable();
            lastSent = new Hashtable();
            NetworkInfo.getInstance().sendRelease("chat");
            notices.clear();
        }
    }

    /**
     * This and the following static methods let other classes in the package read or change the
     * given client's private fields and call its private methods.
     */
    static void setContactStatusOf(ChatClient client, String name, String nicename, int status) {
        client.updateContactStatus(name, nicename, status);
    }

    static boolean isReady(ChatClient client) {
        return client.initialized;
    }

    static void setReadyOf(ChatClient client, boolean ready) {
        client.initialized = ready;
    }

    /**
     * Same vertical position that this class uses for its own notice tooltips.
     */
    static int getNoticeY() {
        return noticeY;
    }

    static long getLastActivity(ChatClient client) {
        return client.lastActivity;
    }

    static void setLastActivity(ChatClient client, long time) {
        client.lastActivity = time;
    }

    static void setStatusOf(ChatClient client, int status) {
        client.setStatus(status);
    }

    static void receiveMessageOf(ChatClient client, String from, String name, Vector parts, boolean showNotice) {
        client.receiveMessage(from, name, parts, showNotice);
    }

    static void loadImageOf(ChatClient client, String username) {
        client.loadImage(username);
    }

    static void requestStatusUpdateOf(ChatClient client, int delay) {
        client.requestStatusUpdate(delay);
    }

    /**
     * Shared value, 10000 unless assigned elsewhere.
     */
    static int getTimeout() {
        return timeout;
    }

    /**
     * Same replace-all logic as the private method, for callers outside the class.
     */
    static String replaceAllOf(ChatClient client, String what, String in, String with) {
        return client.replaceAll(what, in, with);
    }

    static boolean isSessionOpen(ChatClient client) {
        return client.sessionOpen;
    }
}// end of class ChatClient
