/*
 * Lays out a BannerView's items in successive columns and moves focus between them. layoutChildren
 * passes each item to addItem, which fills a column until a layout flag or the extent h forces
 * flushColumn. flushColumn sets the items' offsets and stores the column in columnLists, and a
 * final flush closes the last column. paintChild and findNavTarget read only columnLists and the
 * offsets flushColumn wrote, so they need a completed layoutChildren call first. focusCenter lasts
 * between navigation calls, so repeated up/down moves keep aiming at the same position.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ColumnLayout extends GridContainer {
    private ItemList currentColumn, columnLists;
    private int columnWidth, columnHeight;
    private int focusCenter = -1;
    private int rowStart;

    /**
     * Rebuilds all column state from scratch on every call. alignment ends as 3 when at least one
     * item is selectable and 0 otherwise.
     */
    protected void layoutChildren(FormItem ref, int w, int h) {
        BannerView bannerView = (BannerView) ref;
        layout = bannerView;
        FormItem[] items = bannerView.getItems();
        columnWidth = columnHeight = 0;
        contentWidth = contentHeight = 0;
        currentColumn = new ItemList();
        columnLists = new ItemList();
        boolean hasFocusable = false;
        rowStart = 0;
        for (int i = 0; i < items.length; i++) {
            FormItem item = items[i];
            if (item.selectable != 0) {
                hasFocusable = true;
            }
            addItem(i, item, w, h);
        }
        // Closes the column still being filled, passing no layout flags, so its items get start
        // alignment.
        flushColumn(h, 0);
        if (!hasFocusable) {
            alignment = 0;
        } else {
            alignment = 3;
        }
    }

    /**
     * Adds one item to the current column, closing that column before or after the item as its
     * layout flags and the remaining extent require.
     */
    void addItem(int index, FormItem item, int w, int h) {
        int layout = item.getLayout();
        // The 0x800 bit is cleared while the item is measured and restored right after; the same
        // bit also forces the item into a new column.
        boolean transpose = (layout & 0x800) == 0x800;

        if (transpose) {
            item.setLayout(layout ^ 0x800);
        }
        // While wrapMode is set, the first selectable item added gets focus and the flag is
        // cleared, so later items do not.
        if (wrapMode && item.selectable != 0) {
            focusItem(index, item);
            wrapMode = false;
        }

        // The column's running extent grows by the measureHeight result and is checked against h,
        // while measureWidth gives the column's thickness.
        int itemWidth = item.measureHeight(w, h);
        int itemHeight = item.measureWidth(w, h);
        if (transpose) {
            item.setLayout(layout);
        }
        
        // column full
        if (0x100 == (layout & 0x100)
                || transpose
                || columnWidth + columnGap + itemWidth > h) {
            // Runs when the item asks for a new column (0x100 or 0x800) or would not fit. With h
            // 100, columnGap 4, columnWidth 60 and itemWidth 40, 60+4+40 = 104 > 100, so the
            // column is closed first. On an empty column the flush returns at once, so no empty
            // column is stored.
            flushColumn(h, layout);
        }
        columnWidth += itemWidth;
        // The first item sets the thickness; each later item raises it to the largest seen and
        // adds a gap before itself.
        if (currentColumn.size() == 0) {
            columnHeight = itemHeight;
        } else {
            if (columnHeight < itemHeight) {
                columnHeight = itemHeight;
            }
            columnWidth += columnGap;
        }
        currentColumn.add(item);
        // 0x200 closes the column right after this item, so the next item starts a new column.
        if (0x200 == (layout & 0x200)) {
            flushColumn(h, layout);
        }
    }

    /**
     * Sets final offsets for the current column's items, adds the column's size to the content
     * totals and stores it. The layout argument comes from the item that triggered the flush, not
     * from the items being placed.
     */
    private void flushColumn(int w, int layout) {
        if (currentColumn.size() == 0) {
            // nothing to do
            return;
        }
        // Starts from the full extent minus the gaps between items. The loop below subtracts each
        // item's height, leaving the free space used for alignment.
        int rowWidth = w - (currentColumn.size() - 1) * columnGap;
        int height = 0;
        int x0 = rowStart;
        int x1 = x0 + columnHeight;
        // Each column takes the next slot across, columnHeight plus rowGap after the previous one.
        rowStart += columnHeight + rowGap;

        // place the items one after another and track the remaining space
        for (int i = 0; i < currentColumn.size(); i++) {
            FormItem item = (FormItem) currentColumn.get(i);
            item.offsetX = x0;
            item.offsetY = height;
            if (0x800 == (layout & 0x800)) {
                // With 0x800, each item is measured again against the space left after the items
                // before it.
                item.measureHeight(w - height, w - height);
            }
            height += item.height;
            rowWidth -= item.height;
        }

        FormItem item = (FormItem) currentColumn.get(0);
        int itemLayout = layout & 3;
        int y = 0;
        // Layout bits 2 and 3 push the run to the end or center it. Example: w 100 with three
        // items of height 20 and gap 5 leaves 100 - 10 - 60 = 30 free, so case 3 starts at 15 and
        // case 2 at 30; any other value starts at 0.
        switch (itemLayout) {
        case 2:
            y = rowWidth;
            break;

        case 3:
            y = rowWidth >> 1;
            break;
        }
        for (int i = 0; i < currentColumn.size(); i++) {
            item = (FormItem) currentColumn.get(i);
            item.offsetY = y;
            y += item.height + columnGap;
            if (0x2000 == (layout & 0x2000)) {
                // Under 0x2000, the item's cross position becomes the content extent built up by
                // earlier columns instead of rowStart.
                item.offsetX = contentHeight;
                if (0x2000 != (layout & 0x2000)) {
                    layout &= 0x30;
                    switch (layout) {
                    case 32:
                        item.offsetX += columnHeight - item.width;
                        break;

                    case 48:
                        item.offsetX += (columnHeight - item.width) >> 1;
                    }
                }
            }
        }
        // Sums the thicknesses of all columns with one rowGap between each pair; contentWidth
        // keeps the longest column.
        if (columnLists.size() == 0) {
            contentHeight += columnHeight;
        } else {
            contentHeight += rowGap + columnHeight;
        }
        if (columnWidth > contentWidth) {
            contentWidth = columnWidth;
        }
        columnLists.add(currentColumn);
        // Clears the running measures so the next addItem starts a fresh column.
        columnWidth = columnHeight = 0;
        currentColumn = new ItemList();
    }

    /**
     * Paints every laid-out item of every column. The item argument is overwritten and not used.
     */
    protected void paintChild(FormItem item, int x, int y, int y0, int y1,
            Graphics g) {
        // save clip
        int clipX, clipY, clipW, clipH;
        // The clip is read once before painting starts, so every cell gets the same original clip
        // values, whatever an earlier paintCell call changed.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        for (int i = 0; i < columnLists.size(); i++) {
            ItemList currentColumn = (ItemList) columnLists.get(i);
            for (int idx = 0; idx < currentColumn.size(); idx++) {
                item = (FormItem) currentColumn.get(idx);

                // Offsets are applied crosswise: offsetY is added to x and offsetX to y. The
                // vertical range y0..y1 is narrowed to the item's span starting at top.
                int top = item.offsetY + x;
                paintCell(item, i, top, y + item.offsetX, Math.max(y0, top), Math.min(y1, top + item.height), clipX, clipY, clipW, clipH, g);
            }
        }
    }

    /**
     * Returns the item that should take focus for a key and moves focus to it, or returns null
     * when nothing qualifies.
     */
    protected FormItem findNavTarget(int keyCode, int action) {
        if (columnLists.size() == 0) {
            return null;
        }
        FormItem[] items = layout.getItems();
        // With no valid focus yet, any direction lands on the first selectable item in item order.
        if (focusIndex < 0 || focusIndex >= items.length) {
            // select first element
            for (int i = 0; i < items.length; i++) {
                FormItem item = items[i];
                if (item.selectable != 0) {
                    moveFocus(i, item, action);
                    return item;
                }
            }
            // no item can take the focus
            return null;
        }
        // find current column and vertical center
        FormItem current = items[focusIndex];

        FormItem temp;
        int columnIndex = 0;
        int c = 0;

        for (int i = 0; i < columnLists.size(); i++) {
            ItemList column = (ItemList) columnLists.get(i);
            for (int j = 0; j < column.size(); j++) {
                temp = (FormItem) column.get(j);
                if (temp == current) {
                    columnIndex = i;
                    // c is the center of the focused item along its column. If the item is in no
                    // column, column 0 and center 0 are used.
                    c = temp.offsetY + (temp.height >> 1);
                    // Pushes i past any likely column count so the outer loop also ends.
                    i = 10000;
                    break;
                }
            }
        }

        FormItem result = null;
        if (action == Canvas.UP
                && keyCode != Canvas.KEY_NUM2) {
            // focusCenter is set only on the first vertical move and cleared by left/right.
            // Stepping across columns whose items differ in size therefore keeps aiming at the
            // starting position. Columns with no selectable item are skipped.
            if (focusCenter == -1) {
                focusCenter = c;
            }
            while (columnIndex > 0) {
                --columnIndex;
                result = closestItem((ItemList) columnLists.get(columnIndex),
                        focusCenter);
                if (result != null) {
                    break;
                }
            }
        } else if (action == Canvas.DOWN
                && keyCode != Canvas.KEY_NUM8) {
            if (focusCenter == -1) {
                focusCenter = c;
            }
            while (columnIndex < (columnLists.size() - 1)) {
                ++columnIndex;
                result = closestItem((ItemList) columnLists.get(columnIndex),
                        focusCenter);
                if (result != null) {
                    break;
                }
            }
        } else if (action == Canvas.RIGHT
                && keyCode != Canvas.KEY_NUM6) {
            // move right
            focusCenter = -1;
            // Horizontal moves drop the remembered center and follow plain item order instead of
            // columns.
            result = nextFocusable(items, true, 1, false);
        } else if (action == Canvas.LEFT
                && keyCode != Canvas.KEY_NUM4) {
            // move left
            focusCenter = -1;
            result = nextFocusable(items, false, 1, false);
        }
        if (result != null) {
            // calculate the index of the item
            for (int i = 0; i < items.length; i++) {
                temp = items[i];
                if (temp != result) {
                    continue;
                }
                moveFocus(i, result, action);
                return result;
            }
            return result;
        }

        if (focusIndex >= items.length) {
            // select first focusable element
            for (int i = 0; i < items.length; i++) {
                temp = items[i];
                if (temp.selectable != 0) {
                    moveFocus(i, temp, action);
                    return temp;
                }
            }
        }
        return result;
    }

    /**
     * Picks the selectable item whose center is nearest c, or returns null if the column has none.
     * Example: c 50 with centers 30 and 70 gives distance 20 for both, and the strict comparison
     * keeps the first.
     */
    private FormItem closestItem(ItemList column, int c) {
        // Only distances below 60000 can be chosen.
        int minDist = 60000;
        FormItem result = null;
        FormItem temp = null;
        int dist;
        int cent = 0;
        for (int i = 0; i < column.size(); i++) {
            temp = (FormItem) column.get(i);
            if (temp.selectable == 0) {
                continue;
            }
            dist = c - (temp.offsetY + (temp.height >> 1));
            if (dist < 0) {
                dist = -dist;
            }
            if (dist < minDist) {
                minDist = dist;
                result = temp;
            }
        }
        return result;
    }
}
