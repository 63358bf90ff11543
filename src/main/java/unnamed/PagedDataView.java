/*
 * Shows a filtered, scrolling list whose rows arrive as string arrays and become items by filling
 * a text template and parsing it as XML. Rows, filter changes and cursor moves are recorded under
 * the rows lock, and one worker thread, started on first activation, waits on that lock and does
 * the work: it appends matching row indexes, refilters from scratch, and keeps a window of loaded
 * items around the cursor. topIndex and bottomIndex bound the loaded part of the filtered list,
 * and the cursor moves with pause and resume. destroy stops the worker, releases its own
 * connection and drops every buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PagedDataView extends MapField implements Pausable, Runnable {

    private DataContainer workerTask = null;
    private String baseText = null;
    /**
     * paramCount is how many ${n} placeholders are filled per row; filterColumn is the row column
     * the filter is tested against.
     */
    private int paramCount = 1,
            filterColumn = 0;
    private TextFilter filter = new TextFilter();
    /**
     * dirty starts true, so the worker's first pass runs a full filter before it ever waits.
     */
    private boolean dirty = true,
            needsRebalance = false;
    private ItemList rows = new ItemList(1700, 10),
            visibleIndexes = new ItemList();
    private MixScene listener = null;
    /**
     * Loaded items are the filtered positions from topIndex up to but not including bottomIndex;
     * rowCount counts the rows added so far.
     */
    private int rowCount = 0, cursor = 0,
            topIndex = 0, bottomIndex = 0;
    private String keyName = null,
            template = null;
    private boolean enabled = true,
            rowsAdded = false, running = true;
    private SpriteEntry spinner;
    private String spinnerImagePath = "/spinner.png";
    private int spinnerSize = 12;

    public PagedDataView(boolean enabled, MixScene listener, String keyName, int filterColumn, int paramCount, String template, Style2 style) {
        super(enabled, new Vector(), listener, style);
        this.paramCount = paramCount;
        this.filterColumn = filterColumn;
        this.listener = listener;
        this.keyName = keyName;
        this.template = template;
        this.spinner = SpriteCache.getInstance().acquire(this.spinnerImagePath, this.spinnerSize, this);
    }

    protected void activate() {
        super.activate();
        if (getScreen() instanceof DataViewHost) {
            ((DataViewHost) getScreen()).attach(this);
        }
        // The first activation starts the one thread running run(); it exits only once dispose
        // clears running.
        synchronized (this) {
            if (null == this.workerTask) {
                this.workerTask = new DataContainer(this);
                // launch the worker thread
                new Thread(this).start();
            }
        }
    }

    /** The scrolling view of the style tells this view when the list end comes into sight. */
    public void applyStyle(Style2 style) {
        super.applyStyle(style);
        if (view instanceof ScrollLayout) {
            ((ScrollLayout) view).setListener(this);
        }
    }

    /**
     * Every added row wakes the worker, so a source of fewer than 12 rows is shown too.
     */
    private void addRow(String[] entries) {
        synchronized (this.rows) {
            this.rows.insert(this.rowCount++, entries);
            this.rowsAdded = true;
            this.rows.notify();
        }
    }

    public void paint(int pX, int pY, int left, int right, Graphics g) {
        super.paint(pX, pY, left, right, g);
        if (this.rowCount == 0 && this.spinner.sprite != null) {
            // Drawn only while no row has arrived, centred between left and right and vertically
            // within availableHeight.
            spinner.sprite.setPosition((right + left) / 2 - spinner.frameWidth / 2, (availableHeight - spinner.frameHeight) / 2);
            spinner.sprite.paint(g);
        }
    }

    // keeps at most 12 loaded items on each side of the cursor
    private void rebalanceWindow() {
        Choice c = null;
        // Grows the window at the top, trims it there, then does the same at the bottom; e.g.
        // cursor 20 with topIndex 0 removes the first eight items so topIndex becomes 8, and with
        // 50 filtered rows bottomIndex is filled up to 32.
        while (this.topIndex > 0 && this.cursor - this.topIndex < 12) {
            this.topIndex--;
            c = this.loadItem(this.topIndex);
            // A row whose template fails to parse gives no item, but the index still moves, so
            // that row is left out of view.
            if (null != c) {
                this.insertItem(0, c);
            }
        }
        while (this.cursor - this.topIndex > 12) {
            this.removeItem(0);
            c = (Choice) this.children.elementAt(0);
            this.children.removeElementAt(0);
            c.owner.destroy();
            this.topIndex++;
        }
        while (this.bottomIndex < this.visibleIndexes.size() && this.bottomIndex - this.cursor < 12) {
            c = this.loadItem(this.bottomIndex);
            this.bottomIndex++;
            if (null != c) {
                this.insertItem(-1, c);
            }
        }
        while (this.bottomIndex - this.cursor > 12) {
            this.removeItem(this.getItemCount() - 1);
            c = (Choice) this.children.lastElement();
            this.children.removeElement(this.children.lastElement());
            c.owner.destroy();
            this.bottomIndex--;
        }
    }

    protected void insertItem(int offset, Choice choice) {
        // The listener sees each item before it is added; an offset of -1 appends at the end, any
        // other offset inserts both the choice and its owner at that position.
        this.listener.updateItem(choice);
        if (offset != -1) {
            this.children.insertElementAt(choice, offset);
            this.insertItem(offset, choice.owner);
        } else {
            this.addItem(choice.owner);
            this.children.addElement(choice);
        }
        if (getScreen() instanceof DataViewHost) {
            ((DataViewHost) getScreen()).selectionChanged(this.focusIndex);
        }
    }

    /**
     * Moves the cursor forward and asks the worker to rebalance; the cursor is capped at the
     * filtered row count.
     */
    public void pause() {
        if (this.cursor < this.visibleIndexes.size()) {
            this.cursor++;
        }
        synchronized (this.rows) {
            this.needsRebalance = true;
            this.rows.notify();
        }
    }

    /**
     * Moves the cursor back, never below 0, and asks the worker to rebalance.
     */
    public void resume() {
        if (this.cursor > 0) {
            this.cursor--;
        }
        synchronized (this.rows) {
            this.needsRebalance = true;
            this.rows.notify();
        }
    }

    private Choice loadItem(int i) {
        Vector nodes = new Vector();
        // Maps filtered position i to its row, then replaces each ${j} for j from 0 to
        // paramCount-1 with column j; e.g. template "<i>${0}</i>" with row {"Rome"} gives
        // "<i>Rome</i>".
        Integer row = (Integer) this.visibleIndexes.get(i);
        String[] params = (String[]) this.rows.get(row.intValue());
        String text = new String(this.baseText);
        for (int j = 0; j < this.paramCount; j++) {
            text = this.replaceAll(text, "${" + j + "}", params[j]);
        }
        XmlParser parser = new XmlParser();
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(text.getBytes("UTF-8"));
            parser.setInput(new InputStreamReader(bin, "UTF-8"));
            // skip to the first start tag
            int type = parser.next();
            while (type != XmlParser.START_TAG) {
                type = parser.next();
            }
            this.listener.parseItem(parser, nodes);
        } catch (Exception ex2) {
            // Any failure while encoding or parsing yields null, which the callers skip.
            return null;
        }
        return (Choice) nodes.elementAt(0);
    }

    private String replaceAll(String text, String toReplace, String replaceWith) {
        String result = new String("");
        int count = 0,
                index = 0;
        // Replaces non-overlapping matches from left to right; inserted text is not scanned again
        // because count jumps past each match in the original text, e.g. "a${0}b${0}" with "x"
        // gives "axbx".
        while ((index = text.indexOf(toReplace, count)) != -1) {
            result = new StringBuffer(result).append(text.substring(count, index)).toString();
            result = new StringBuffer(result).append(replaceWith).toString();
            count = index + toReplace.length();
        }
        return new StringBuffer(result).append(text.substring(count, text.length())).toString();
    }

    public boolean accept(TextFilter filter) {
        synchronized (this.rows) {
            // The filter is copied, and the worker rebuilds the filtered list on its next pass;
            // the return value is always true.
            this.filter = new TextFilter(filter);
            this.dirty = true;
            this.rows.notify();
        }
        return true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void destroy() {
        this.running = false;
        // The next scene's view may hold the "data" connection already: only our own is released.
        ServiceConnection own = (ServiceConnection) NetworkInfo.getRequestsByName(NetworkInfo.getInstance()).get("data");
        if (own != null && own.peer == this.workerTask) {
            NetworkInfo.getInstance().sendRelease("data");
        }
        super.destroy();
        if (getScreen() instanceof DataViewHost) {
            ((DataViewHost) getScreen()).detach();
        }
        this.rows.clear();
        this.visibleIndexes.clear();
        this.visibleIndexes = null;
        // notify needs the rows lock; it wakes the worker so it sees running cleared and leaves
        // its loop.
        synchronized (this.rows) {
            this.rows.notify();
        }
        this.rows = null;
        this.listener = null;
        this.workerTask = null;
        this.baseText = null;
        SpriteCache.getInstance().release(this.spinnerImagePath, this);
    }

    public void run() {
        try {
            while (this.running) {
                synchronized (this.rows) {
                    // Waits only when nothing is pending; a wake with nothing to do passes the
                    // checks and the loop waits again.
                    if (!this.rowsAdded && !this.dirty && !this.needsRebalance) {
                        try {
                            this.rows.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                    if (this.rowsAdded) {
                        // New rows are tested from the one after the last match, e.g. if the last
                        // match is row 7 and there are 10 rows, rows 8 and 9 are checked; with no
                        // match yet the scan starts at row 0.
                        Integer match = new Integer(-1);
                        if (this.visibleIndexes.size() > 0) {
                            match = (Integer) this.visibleIndexes.get(this.visibleIndexes.size() - 1);
                        }
                        for (int i = match.intValue() + 1; i < this.rows.size(); i++) {
                            String[] entry = (String[]) this.rows.get(i);
                            if (this.filter.matches(entry[this.filterColumn])) {
                                this.visibleIndexes.add(new Integer(i));
                                this.rebalanceWindow();
                            }
                        }
                        this.rowsAdded = false;
                    }
                    if (this.dirty) {
                        try {
                            // A refilter empties the window and rebuilds the filtered list over
                            // every row, loading items as matches are found.
                            this.topIndex = 0;
                            this.bottomIndex = 0;
                            this.cursor = 0;
                            this.visibleIndexes = new ItemList();
                            while (this.children.size() > 0) {
                                this.removeItem(0);
                                ((Choice) this.children.elementAt(0)).owner.destroy();
                                this.children.removeElementAt(0);
                            }
                            for (int i = 0; i < this.rows.size(); i++) {
                                String[] entry = (String[]) this.rows.get(i);
                                if (this.filter.matches(entry[this.filterColumn])) {
                                    this.visibleIndexes.add(new Integer(i));
                                    this.rebalanceWindow();
                                }
                            }
                        } catch (Exception ex2) {
                        } finally {
                            // The flag is cleared even on failure, so a failed refilter is not
                            // retried until the next accept.
                            this.dirty = false;
                        }
                    }
                    if (this.needsRebalance) {
                        this.rebalanceWindow();
                        this.needsRebalance = false;
                    }
                }
            }
        } catch (Exception ex3) {
        } catch (Error e) {
            // Errors are logged, while an Exception ends the worker without a trace.
            Logger.log("error", "com.jallador.m2active.DataContainer", 548, "Er: ", e);
        }
    }

    public int getSelectedIndex() {
        return this.focusIndex;
    }

    /**
     * Package-level accessors give other classes the template, key name and column count and let
     * them feed rows; setBaseText returns the text it stores.
     */
    static String getTemplate(PagedDataView view) {
        return view.template;
    }

    static String getKeyName(PagedDataView view) {
        return view.keyName;
    }

    static String setBaseText(PagedDataView view, String text) {
        return view.baseText = text;
    }

    static int getColumnCount(PagedDataView view) {
        return view.paramCount;
    }

    static void addRowOf(PagedDataView view, String[] entries) {
        view.addRow(entries);
    }
}
