/*
 * Lists files on the device's storage roots in a paged form, either as an interactive browser
 * (mode 0) or as a scanner that recursively collects photo, video or audio files from preset
 * directories (modes 1 to 3). The constructor starts a background thread whose run loads icons,
 * reads the roots, and chooses search directories and an extension filter from the mode. It then
 * fills items through browse or scanDirectory and passes them to showList. showList sorts the
 * entries after the leading folders and inserts navigation entries, and repaintPage puts one page
 * of them on the form. The back command sets the cancelled flag that the scanning loops poll, and
 * saveState reports the selected entries.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FileBrowser extends BaseForm implements Runnable, CommandListener {
    Command backCommand = new Command("Terug", Command.BACK, 0);
    /**
     * Matching uses endsWith, which is case-sensitive, so lower- and upper-case forms are listed
     * separately; a mixed-case name such as photo.Jpg matches none of them.
     */
    private static final String[] photoExtensions = {".jpg", ".JPG"};
    private static final String[] videoExtensions = {".3gp", ".3GP", ".mpg",
            ".MPG", ".wmv", ".WMV", ".mp4", ".MP4", ".rm", ".RM"};
    private static final String[] audioExtensions = {".mp3", ".MP3", ".wav",
            ".WAV", ".AMR", ".amr"};
    /**
     * Chosen in run from filterType. For modes 1 to 3, run first sets filterType to the mode's
     * media type, so the scanner path gets a non-null list; null in mode 0 means every file is
     * shown.
     */
    private String[] extensions;
    public Image folderIcon;
    public Image photoIcon;
    public Image videoIcon;
    public Image audioIcon;
    public Image otherIcon;
    public Image leftIcon;
    public Image rightIcon;

    FileListener listener;
    /**
     * 0 browses interactively; 1, 2 and 3 scan for photos, videos and audio respectively.
     */
    private byte mode;
    private Vector roots;
    private Vector rootNames;
    private Vector rootPaths;
    private Vector searchDirs;
    private String startDir;
    /**
     * All entries of the listing, including the navigation entries showList inserts; repaintPage
     * shows one pageSize slice of it.
     */
    private Vector items;
    private byte filterType;
    /**
     * 0 keeps listing order; any other value is passed to FileEntry.compareBy during quickSort.
     */
    private byte sortOrder;
    private int pageSize;
    private int pageCount;
    private int pageIndex;
    private String keyPrefix;
    private int minItems;
    private String minText;
    private int limit;
    /**
     * Volatile because commandAction sets it on the event thread while the loader thread polls it
     * in run and scanDirectory.
     */
    private volatile boolean cancelled;
    private volatile boolean alertShown = false;
    private Spinner loader;
    private String title;
    /**
     * Set by repaintPage so that the following paint moves the selection to the first item, once.
     */
    private boolean needsRefresh = false;

    /**
     * Stores the settings and creates the empty vectors and the loading spinner. It starts the
     * loader thread last, so every field that run reads is already assigned; file access begins in
     * run, not here.
     */
    public FileBrowser(String title, FileListener listener, byte mode,
                       byte filterType, byte sortOrder, int pageSize, String keyPrefix,
                       int minItems, String minText, int limit, boolean showBack,
                       Style2 style) {
        super(title, null, style);
        this.title = title;
        this.listener = listener;
        this.mode = mode;
        this.filterType = filterType;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
        this.keyPrefix = keyPrefix;
        this.minItems = minItems;
        this.minText = minText;
        this.limit = limit;
        items = new Vector();
        roots = new Vector();
        rootNames = new Vector();
        rootPaths = new Vector();
        searchDirs = new Vector();

        cancelled = false;

        if (showBack) {
            addCommand(backCommand);
        }
        setCommandListener(this);

        // 80 percent of a 240-pixel width, 240 * 80 / 100 = 192, by a height of 60.
        loader = new Spinner(240 * 80 / 100, 60);

        final Style2 loaderStyle = StyleRegistry.getStyle("loaderstyle");

        if (loaderStyle != null) {
            loader.applyStyle(loaderStyle);
        }

        new Thread(this).start();

    }

    /**
     * Resolves the named style, falling back to "filebrowserstyle"; if neither exists it logs and
     * returns null, so callers must check the result. Browsers built here never get the back
     * command.
     */
    public static FileBrowser create(final String title, final String styleName,
                                     final FileListener listener, final byte mode, final byte filterType,
                                     final byte sortOrder, final int pageSize, final String keyPrefix,
                                     final int minItems, final String minText, final int limit) {
        Style2 style = null;

        if (null != styleName) {
            style = StyleRegistry.getStyle(styleName);
        }
        if (null == style) {

            style = StyleRegistry.getStyle("filebrowserstyle");

            if (null == style) {
                Logger.log("error", "com.jallador.m2active.FileBrowser", 151, "FileBrowserStyle not found!!");

                return null;
            }
        }
        return new FileBrowser(title, listener, mode, filterType, sortOrder,
                pageSize, keyPrefix, minItems, minText, limit, false, style);
    }

    /**
     * Disposes every entry and sets items to null; saveState and the paging methods iterate items,
     * so they must not run after this.
     */
    @Override
    public void releaseResources() {

        if (loader != null) {
            loader.reset();
        }

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ((FileEntry) items.elementAt(i)).dispose();
            }
            items.removeAllElements();
            items = null;
        }

        folderIcon = null;
        otherIcon = null;
        photoIcon = null;
        audioIcon = null;
        videoIcon = null;

    }

    public void run() {
        // wait up to one second before loading
        synchronized (this) {
            try {
                // A notify on this object would end the wait early; interruption and other
                // exceptions are ignored and loading goes on.
                wait(1000);
            } catch (Exception ignore) {
            }
        }

        try {
            loadIcons();

            String dir;
            int i = 0;
            boolean found = false;
            M2Active midlet = M2Active.getInstance();

            if (!roots.isEmpty()) {
                roots.removeAllElements();
            }

            // Fill vector with the available storage roots
            Enumeration e = FileSystemRegistry.listRoots();
            // Checked after listRoots. Only a result of 1 (granted, as MIDlet.checkPermission
            // reports it) continues; denied or undetermined loads the permission-error page and
            // ends the thread.
            if (midlet.checkPermission("javax.microedition.io.Connector.file.read") != 1) {
                midlet.loadPage(AppConfig.getInstance().permissionErrorUrl);
                return;
            }

            while (e.hasMoreElements()) {
                dir = (String) e.nextElement();
                roots.addElement(dir);
            }

            // Update root names and paths
            e = roots.elements();
            while (e.hasMoreElements()) {
                dir = (String) e.nextElement();

                rootNames.addElement(dir);

                rootPaths.addElement(dir);
            }

            // Modes 1 to 3 fill searchDirs and override the filterType passed to the constructor;
            // mode 0 keeps the given filterType.
            switch (mode) {
                case 1: // photos
                    dir = getSystemDirectory("fileconn.dir.photos");

                    if (dir != null) {
                        searchDirs.addElement(dir);
                    }
                    String extraDirs = "";
                    extraDirs = "e:/DCIM/100MSDCF/";
                    String dirs[] = TextSplitter.split(extraDirs, ',');

                    for (i = 0; i < dirs.length; i++) {
                        if (dirs[i] != null && dirs[i].length() > 0) {
                            searchDirs.addElement(dirs[i]);
                        }
                    }

                    filterType = 1;
                    break;
                case 2: // videos

                    dir = getSystemDirectory("fileconn.dir.videos");
                    if (dir != null) {
                        searchDirs.addElement(dir);
                    }
                    dir = getSystemDirectory("fileconn.dir.photos");
                    if (dir != null) {
                        searchDirs.addElement(dir);
                    }
                    extraDirs = "e:/DCIM/100MSDCF/,e:/MSSEMC/Media files/video/camera/,c:/camera/100MSDCF/";
                    dirs = TextSplitter.split(extraDirs, ',');
                    for (i = 0; i < dirs.length; i++) {
                        if (dirs[i] != null && dirs[i].length() > 0) {
                            searchDirs.addElement(dirs[i]);
                        }
                    }
                    filterType = 2;

                    break;
                case 3: // audio
                    // Reads the application properties AudioDir-1, AudioDir-2 and so on until the
                    // first missing or empty one, so a gap ends the list: with AudioDir-1 and
                    // AudioDir-3 set, only AudioDir-1 is searched.
                    i = 1;

                    found = false;

                    while (!found) {
                        String cat = midlet.getAppProperty("AudioDir-" + i);

                        if (cat != null && cat.length() > 0) {
                            searchDirs.addElement(cat);
                        } else {
                            found = true;
                        }

                        i++;
                    }
                    filterType = 3;
                    break;
            }
            // filterType 0 clears the list, so browse mode then shows every file with a type
            // guessed from its extension; values above 3 leave extensions unchanged.
            switch (filterType) {
                case 0:
                    extensions = null;

                    break;
                case 1:
                    extensions = photoExtensions;
                    break;
                case 2:
                    extensions = videoExtensions;
                    break;
                case 3:
                    extensions = audioExtensions;
                    break;
            }

            if (mode == 0) {

                if (startDir == null) {
                    browse(null);
                } else {
                    browse(startDir);
                }
            } else {
                showSearching();

                // Scanning stops between directories once cancelled, yet showList still runs and
                // displays whatever was found.
                for (i = 0; i < searchDirs.size() && !cancelled; i++) {
                    scanDirectory((String) searchDirs.elementAt(i), true);
                }

                showList(null);
            }
        } catch (SecurityException e) {
            // Security exceptions anywhere in loading also open the permission-error page; any
            // other exception ends the thread with no further handling.
            M2Active.getInstance().loadPage(AppConfig.getInstance().permissionErrorUrl);

        } catch (Exception e) {
            return;

        }
    }

    private String getSystemDirectory(String type) {
        String prop = type.substring(type.indexOf("."), type.length());
        String dir = System.getProperty("fileconn" + prop);
        if (dir == null) {
            dir = System.getProperty("filconn" + prop);
        }
        if (dir != null) {
            if (dir.startsWith("file:///")) {
                dir = dir.substring(8);
                return dir;
            }
            if (dir.startsWith("file://")) {
                dir = dir.substring(7);
                return dir;

            }

            return dir;
        }
        return null;
    }

    /**
     * Mode 0 gets all type icons, each scanner mode gets only its own media icon, and the arrow
     * icons are always tried. A missing or unreadable resource leaves that icon null.
     */
    private void loadIcons() {

        folderIcon = null;
        otherIcon = null;
        photoIcon = null;
        audioIcon = null;
        videoIcon = null;

        if (mode == 0) {
            try {
                folderIcon = Image.createImage("/foldericon.png");
            } catch (Exception ignore) {
            }
            try {
                otherIcon = Image.createImage("/other.png");
            } catch (Exception ignore) {
            }
        }
        if (mode == 0 || mode == 1) {
            try {
                photoIcon = Image.createImage("/photo.png");

            } catch (Exception ignore) {
            }
        }
        if (mode == 0 || mode == 3) {
            try {
                audioIcon = Image.createImage("/audio.png");
            } catch (Exception ignore) {
            }
        }
        if (mode == 0 || mode == 2) {
            try {
                videoIcon = Image.createImage("/video.png");
            } catch (Exception ignore) {
            }
        }
        try {
            leftIcon = Image.createImage("/left.png");
        } catch (Exception ignore) {
        }
        try {
            rightIcon = Image.createImage("/right.png");
        } catch (Exception ignore) {
        }

    }

    /**
     * Disposes and drops the previous entries before a new listing, requests garbage collection
     * and shows the spinner under the title "Zoeken".
     */
    private void showSearching() {
        for (int i = 0; i < items.size(); i++) {
            ((FileEntry) items.elementAt(i)).dispose();
        }
        items.removeAllElements();

        clearForm();

        Runtime.getRuntime().gc();

        setTitle("Zoeken");

        addItem(loader);

    }

    /**
     * Null lists the storage roots under the title "Filebrowser"; a folder is listed without
     * recursion and its path becomes the title. The work runs synchronously on the calling thread.
     */
    public void browse(String folder) {

        showSearching();

        if (folder != null) {

            scanDirectory(folder, false);
            showList(folder);

        } else {
            addRootEntries();
            showList("Filebrowser");
        }
    }

    public void nextPage() {
        if (pageIndex < pageCount - 1) {
            pageIndex++;
            repaintPage();
        }
    }

    public void previousPage() {
        if (pageIndex > 0) {
            pageIndex--;
            repaintPage();
        }
    }

    public void select(String fileName) {

        listener.onSelect(fileName);
    }

    /**
     * Bounded by the shorter of the two parallel vectors; showList keeps type 12 entries, like
     * folders, ahead of the sorted part.
     */
    private void addRootEntries() {

        for (int i = 0; i < rootNames.size() && i < rootPaths.size(); i++) {
            items.addElement(new FileEntry(this, (byte) 12,
                    (String) rootNames.elementAt(i), null, (String) rootPaths
                    .elementAt(i)));
        }
    }

    /**
     * Expects dir without a scheme and ending in '/', since subfolder names are appended to it. In
     * mode 0 the listing is flat, with folders kept before files. In scanner modes only files
     * matching extensions are kept, and with includeSubDirs subfolders are scanned depth-first by
     * recursion. Failing to open the folder returns without adding any entry.
     */
    private void scanDirectory(String dir, boolean includeSubDirs) {
        if (cancelled) {
            return;
        }
        FileConnection conn = null;
        try {

            String url = "file:///" + dir;

            conn = (FileConnection) Connector.open(url, Connector.READ);

        } catch (SecurityException ex) {
            return;
        } catch (IOException ioe) {
            return;
        } catch (Exception e) {
            return;
        }
        if (conn != null) {
            Enumeration files;

            if (mode == 0) {
                // Parent entry: for a root like "E:/" the first and last slash are both at 2, so
                // the entry gets a null folder; for "E:/Images/" lastSlashIndex is 9, the previous
                // slash is at 2, and the parent folder is "E:/".
                int lastSlashIndex = dir.lastIndexOf('/');
                // First item is a dummy entry that represents the parent
                // directory
                if (dir.indexOf('/') == lastSlashIndex) {
                    items.addElement(new FileEntry(this, (byte) 0,
                            null, null, ".."));
                } else {
                    String folder = dir.substring(0, dir.lastIndexOf('/',
                            lastSlashIndex - 1) + 1);
                    items.addElement(new FileEntry(this, (byte) 0,
                            folder, null, ".."));
                }
            }
            try {
                // The connection is closed as soon as the enumeration is returned, so the
                // recursion below holds at most one open connection at a time.
                files = conn.list("*", true);
                conn.close();
                conn = null;
                FileEntry fileEntry = null;

                while (files.hasMoreElements() && !cancelled) {

                    String f = (String) files.nextElement();
                    if (mode == 0) {
                        // file browser mode

                        if (f.endsWith("/")) {
                            // a new directory found, placed after the existing directories
                            int sortedIndex = 0;
                            // Walks past the leading type 0 entries (".." and folders already
                            // found), so each new folder lands after them and folders keep listing
                            // order ahead of files.
                            while (sortedIndex < items.size()
                                    && ((fileEntry = (FileEntry) items
                                    .elementAt(sortedIndex))).type == 0) {
                                sortedIndex++;
                            }

                            items.insertElementAt(new FileEntry(this,
                                    (byte) 0, dir, f, f),
                                    sortedIndex);

                        } else {
                            // only accept files that meet the extension filter
                            if (extensions != null) {

                                // The first matching extension adds the file and breaks, so a file
                                // is added at most once; its type comes from filterType, not from
                                // which extension matched.
                                for (int i = 0; i < extensions.length; i++) {
                                    if (f.endsWith(extensions[i])) {
                                        int type = 4;
                                        switch (filterType) {

                                            case 1:
                                                type = 1;
                                                break;

                                            case 2:
                                                type = 2;
                                                break;

                                            case 3:
                                                type = 3;
                                                break;

                                            default:
                                                break;
                                        }
                                        try {
                                            items
                                                    .addElement(new FileEntry(this,
                                                            (byte) type, dir, f, f));
                                        } catch (SecurityException se) {
                                        } break;

                                    }
                                }

                            } else {
                                // no filter
                                int type = 4;
                                // Tries photo, then video, then audio suffixes; found skips the
                                // later loops, and a file matching none keeps type 4.
                                boolean found = false;

                                for (int i = 0; i < photoExtensions.length; i++) {
                                    if (f.endsWith(photoExtensions[i])) {
                                        type = 1;
                                        found = true;
                                        break;
                                    }
                                }
                                for (int i = 0; i < videoExtensions.length
                                        && !found; i++) {
                                    if (f.endsWith(videoExtensions[i])) {
                                        type = 2;
                                        found = true;
                                        break;
                                    }
                                }
                                for (int i = 0; i < audioExtensions.length
                                        && !found; i++) {
                                    if (f.endsWith(audioExtensions[i])) {
                                        type = 3;
                                        found = true;
                                        break;
                                    }
                                }
                                try {
                                    items.addElement(new FileEntry(this, (byte) type,
                                            dir, f, f));
                                } catch (SecurityException se) {
                                }
                            }
                        }
                    } else {
                        // file scanner
                        if (f.endsWith("/")) {
                            // scan further down
                            if (includeSubDirs && !cancelled) {
                                scanDirectory(dir + f, includeSubDirs);
                            }
                        } else {
                            // check if file meets extension filter
                            for (int i = 0; i < extensions.length; i++) {

                                if (f.endsWith(extensions[i])) {

                                    int type = 4;

                                    switch (filterType) {
                                        case 1:
                                            type = 1;
                                            break;

                                        case 2:
                                            type = 2;
                                            break;

                                        case 3:
                                            type = 3;
                                            break;

                                        default:
                                            break;
                                    }

                                    try {

                                        items.addElement(new FileEntry(this,
                                                (byte) type, dir, f, f));

                                    } catch (SecurityException es) {

                                    }

                                }
                            }

                        }
                    }
                }

            } catch (SecurityException es) {

                // Entries added before a failure stay in items, whichever exception ends the
                // listing.
                return;

            } catch (Exception e) {

            }
        }
    }

    /**
     * A null title reuses the stored title; a given one is stored, so later page headers are built
     * from it.
     */
    private void showList(String title) {

        if (title != null) {
            this.title = title;
            setTitle(title);
        } else {
            setTitle(this.title);
        }

        // The leading directory block (roots too) is left out of the sort, so folders stay on top.
        if (sortOrder != 0) {
            // sort only the entries after the leading directories
            int sortedIndex = 0;
            while (sortedIndex < items.size()
                    && (((FileEntry) items.elementAt(sortedIndex)).type == 0 || ((FileEntry) items.elementAt(sortedIndex)).type == 12)) {
                sortedIndex++;
            }
            // Sorts in place from the first entry that is neither a folder nor a root; if every
            // entry is one, r is below p and quickSort returns at once.
            quickSort(items, sortedIndex, items.size() - 1);

        }

        // Each page holds pageSize entries counting the inserted "Volgende" (type 11) and "Vorige
        // " (type 10) entries, so the first page shows pageSize - 1 files and middle pages
        // pageSize - 2. With pageSize 5 and 12 entries, pairs go in at 4-5, 9-10 and 14-15, giving
        // 18 entries and pageCount 4. The loop reads items.size() on each pass, so it sees the
        // inserted entries, and the i < size - 1 test adds no pair after the last entry.
        if (items.size() > pageSize) {
            pageCount = 1;
            for (int i = 0; i < items.size(); i++) {
                if (i == pageCount * pageSize - 1 && i < items.size() - 1) {
                    items.insertElementAt(new FileEntry(this,
                            (byte) 11, null, null,
                            "Volgende"), i);
                    items.insertElementAt(new FileEntry(this,
                            (byte) 10, null, null,
                            "Vorige "), i + 1);
                    pageCount++;
                }
            }
            pageIndex = 0;
        } else {
            pageCount = 1;
            pageIndex = 0;
        }
        repaintPage();
    }

    /**
     * Shows indexes from pageSize * pageIndex up to pageSize more, capped at the list size; in the
     * example above, page index 3 covers 15 to 17. Entries outside the page unload their images,
     * and only entries whose loadImage returns true are added to the form.
     */
    private void repaintPage() {

        int firstItemIndex = 0;

        int lastItemIndex = 0;

        if (pageCount > 1) {
            firstItemIndex = pageSize * pageIndex;
            lastItemIndex = firstItemIndex + pageSize;
            if (lastItemIndex > items.size()) {
                lastItemIndex = items.size();
            }
        } else {
            firstItemIndex = 0;
            lastItemIndex = items.size();
        }
        clearForm();
        Runtime.getRuntime().gc();

        refreshing = false;
        for (int i = 0; i < firstItemIndex; i++) {
            ((FileEntry) items.elementAt(i)).unloadImage();
        }

        for (int i = firstItemIndex; i < lastItemIndex; i++) {
            if (((FileEntry) items.elementAt(i)).loadImage()) {
                addItem(((FileEntry) items.elementAt(i)).item);

            }
        }
        for (int i = lastItemIndex; i < items.size(); i++) {
            ((FileEntry) items.elementAt(i)).unloadImage();

        }

        needsRefresh = true;

        if (pageCount > 1) {
            setTitle(title + " - " + (pageIndex + 1) + "/" + pageCount);
        }
        refreshing = true;

        SceneCanvas.refresh(this);

        // An empty page raises a warning worded for the mode; alertShown keeps repeated repaints
        // from stacking alerts.
        if (getItemCount() == 0) {
            String msg = "";
            switch (mode) {
                case 0:
                    msg = "Geen bestanden";
                    break;
                case 1:
                    msg = "Geen foto's";
                    break;
                case 2:
                    msg = "Geen videos";
                    break;
                case 3:
                    msg = "Geen audio bestanden";
                    break;
            }

            showAlert("Leeg", msg);

            return;

        }
    }

    /**
     * Runs the deferred selection reset once per rebuild: it waits for a paint that has items,
     * selects index 0 and requests one more refresh with refreshing held false.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (needsRefresh && getItemCount() > 0) {

            refreshing = false;

            setCurrentIndex(0);

            needsRefresh = false;

            SceneCanvas.refresh(this);
            refreshing = true;

        }

    }

    /**
     * The alert carries backCommand with this form as listener, so pressing it reaches
     * commandAction, which dismisses it and clears alertShown.
     */
    public void showAlert(String title, String text) {
        if (!alertShown) {
            final Vector commands = new Vector();
            commands.addElement(backCommand);
            alertShown = true;
            M2Active.getInstance().showAlert(AlertType.WARNING, title, text,
                    commands, this);
        }
    }

    /**
     * Back cancels a running scan and closes an open alert straight away on the calling thread;
     * every command, back included, is then queued as a CommandAction on the midlet's task queue.
     */
    public void commandAction(Command command, Displayable d) {

        if (command == backCommand) {
            cancelled = true;

            if (alertShown) {
                M2Active.getInstance().dismissAlert(false);
                alertShown = false;
            }

        }

        M2Active.getInstance().getTaskQueue().enqueue(
                new CommandAction(this, command, d));
    }

    /**
     * Numbering starts at 1 and counts only selected entries: with keyPrefix "att" and two
     * selected files the keys are att-file-1, att-fsize-1, att-file-2 and att-fsize-2. The path is
     * folder followed by fileName.
     */
    public String saveState(Hashtable result) {
        int idx = 0;

        for (Enumeration i = items.elements(); i.hasMoreElements();) {
            FileEntry fileEntry = (FileEntry) i.nextElement();

            if (fileEntry.selected) {

                result.put(keyPrefix + "-file-" + (idx + 1), fileEntry.folder
                        + fileEntry.fileName);

                result.put(keyPrefix + "-fsize-" + (idx + 1), Long
                        .toString(fileEntry.size));
                idx++;
            }

        }

        // Fewer files picked than minItems (the scene's min) returns the min text; else null.
        if (idx < minItems) {
            return minText;
        }

        return null;
    }

    /**
     * Takes list[p] as pivot and fills holes from both ends. From the right it skips entries whose
     * compareBy against the pivot returns 2 and moves the next one into the hole at i; from the
     * left it skips entries returning 0 and moves the next one into the hole at j. The pivot goes
     * where i meets j, with every entry before it comparing other than 2 and every entry after it
     * other than 0.
     */
    private int partition(Vector list, int p, int r) {
        FileEntry x = (FileEntry) list.elementAt(p);
        int i = p;
        int j = r;
        while (j > i) {
            while (j > i
                    && ((FileEntry) list.elementAt(j)).compareBy(x, sortOrder) == 2) {
                j--;
            }

            if (j == i) {
                break;
            }
            list.setElementAt(list.elementAt(j), i);

            i++;

            while (j > i
                    && ((FileEntry) list.elementAt(i)).compareBy(x, sortOrder) == 0) {
                i++;
            }
            if (j == i) {
                break;
            }
            list.setElementAt(list.elementAt(i), j);
            j--;
        }

        // place the pivot at its final position
        list.setElementAt(x, i);
        return i;

    }

    /**
     * Sorts list[p..r] inclusive in place; a range with fewer than two entries returns at once.
     */
    private void quickSort(Vector list, int p, int r) {

        if (r <= p) {
            return;
        }
        int q = partition(list, p, r);
        quickSort(list, p, q - 1);
        quickSort(list, q + 1, r);
    }

}
