package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Lays a BannerView's items out in a grid of columns whose widths are percentages of the available
 * width, and moves focus between them by column and row. applyAttributes sets the column count,
 * the percentages and wrapping, and must run before layoutChildren or paintChild read
 * columnPercents. layoutChildren stacks rows as tall as their tallest cell and records each item's
 * offsets; paintChild paints the same rows. findNavTarget turns an arrow game action into a new
 * focus index, skipping items whose low two selectable bits are clear.
 */
public class GridNavigator extends GridContainer {
    /**
     * Column count, 2 until a style supplies one; it is also the step size of up and down moves.
     */
    private int columns2;
    private int rowCount2;
    /**
     * Percent of the width per column, sized to columns2 by applyAttributes; null before that.
     */
    private int[] columnPercents;
    /**
     * When true, up and down moves past the grid edge wrap to the other side; when false they
     * leave focus unchanged.
     */
    private boolean wrapAround;

    public GridNavigator() {
        this.columns2 = 2;
        this.rowCount2 = 0;
        this.columnPercents = null;
        this.wrapAround = true;
    }

    protected FormItem findNavTarget(final int keyCode, final int gameAction) {
        final FormItem[] items = this.layout.getItems();
        // Finds the first item whose low two selectable bits are set. If the last item is reached
        // without one, nothing can take focus and null is returned.
        int firstFocusable = 0;
        boolean noneFocusable;
        while (true) {
            noneFocusable = false;
            if (firstFocusable < items.length && (items[firstFocusable].selectable & 0x3) == 0x0) {
                if (firstFocusable == items.length - 1) {
                    noneFocusable = true;
                    break;
                }
                ++firstFocusable;
            }
            else {
                break;
            }
        }
        if (noneFocusable) {
            return null;
        }
        final int oldFocusIndex = this.focusIndex;
        // With no current focus the search starts from the first focusable item, so with four
        // focusable items a right move from no focus lands on index 1.
        if (this.focusIndex == -1) {
            this.focusIndex = firstFocusable;
        }
        boolean found = false;
        // Right steps forward to the next focusable item, wrapping from the last to index 0; a
        // right action from keypad 6 is excluded. Each direction block likewise ignores its keypad
        // digit: 8 for down, 4 for left and 2 for up.
        if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            while (!found) {
                if (this.focusIndex < items.length - 1) {
                    ++this.focusIndex;
                }
                else {
                    this.focusIndex = 0;
                }
                if ((items[this.focusIndex].selectable & 0x3) != 0x0) {
                    found = true;
                }
            }
        }
        // Key 6 (down) moves one row down, e.g. index 1 with 2 columns goes to 3; without
        // wrapAround it restores the old focus (none when nothing had it) and returns null.
        if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            // When there are fewer items than columns the step is a full lap instead. With
            // wrapping, 5 items and 2 columns, index 3 goes to 5 and wraps to 0; a non-focusable
            // landing spot is then scanned forward.
            if (this.columns2 > items.length) {
                this.focusIndex += items.length;
            }
            else {
                this.focusIndex += this.columns2;
            }
            if (this.focusIndex > items.length - 1) {
                if (!this.wrapAround) {
                    this.focusIndex = oldFocusIndex;
                    if (oldFocusIndex != -1) {
                        this.focusItem(this.focusIndex, items[this.focusIndex]);
                    }
                    return null;
                }
                this.focusIndex -= items.length;
            }
            while (!found) {
                if ((items[this.focusIndex].selectable & 0x3) != 0x0) {
                    found = true;
                }
                else {
                    if (this.focusIndex < items.length - 1) {
                        ++this.focusIndex;
                    }
                    else {
                        this.focusIndex = 0;
                    }
                }
            }
        }
        // Left mirrors right: it steps back to the previous focusable item, wrapping from index 0
        // to the last.
        if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            while (!found) {
                if (this.focusIndex > 0) {
                    --this.focusIndex;
                }
                else {
                    this.focusIndex = items.length - 1;
                }
                if ((items[this.focusIndex].selectable & 0x3) != 0x0) {
                    found = true;
                }
            }
        }
        // With wrapping, 5 items and 2 columns, index 1 goes to -1 and then 4, a different column
        // because the count is not a multiple of the columns. A non-focusable landing spot is
        // scanned backward, wrapping to the end; without wrapping, focus is restored and null
        // returned.
        if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            if (this.columns2 > items.length) {
                this.focusIndex -= items.length;
            }
            else {
                this.focusIndex -= this.columns2;
            }
            if (this.focusIndex < 0) {
                if (!this.wrapAround) {
                    this.focusIndex = oldFocusIndex;
                    if (oldFocusIndex != -1) {
                        this.focusItem(this.focusIndex, items[this.focusIndex]);
                    }
                    return null;
                }
                this.focusIndex += items.length;
            }
            while (!found) {
                if ((items[this.focusIndex].selectable & 0x3) != 0x0) {
                    found = true;
                }
                else {
                    --this.focusIndex;
                    if (this.focusIndex < 0) {
                        this.focusIndex += items.length;
                    }
                }
            }
        }
        // Only a changed index yields an item, so a move that ends where it began, such as on a
        // single focusable item that already has focus, returns null. The item is focused here
        // only when notifyOnChange is set.
        if (oldFocusIndex != this.focusIndex) {
            if (this.notifyOnChange) {
                this.focusItem(this.focusIndex, items[this.focusIndex]);
            }
            return items[this.focusIndex];
        }
        return null;
    }

    public boolean handleKey(final int keyCode, final int gameAction) {
        // A fire action is first offered to CommandUtil with extraItem and is consumed if that
        // reports it handled; every other key goes to the superclass.
        if (gameAction == Canvas.FIRE && CommandUtil.handleKey(this.extraItem, keyCode, gameAction)) {
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    /**
     * Only BannerViews are laid out; other items leave the content size as it was. Rows number
     * items divided by columns, rounded up, so 5 items in 2 columns give 3 rows.
     */
    protected void layoutChildren(final FormItem formItem, final int firstLineWidth, final int contentWidth) {
        if (!(formItem instanceof BannerView)) {
            return;
        }
        final FormItem[] items = ((BannerView) formItem).getItems();
        this.rowCount2 = (int) Math.ceil((double) items.length / this.columns2);
        if (formItem instanceof BannerView) {
            for (int i = 0; i < items.length; ++i) {
                if (items[i].selectable != 0) {
                    this.alignment = 3;
                }
            }
        }
        int rowY = 0;
        for (int j = 0; j < this.rowCount2; ++j) {
            int max = 0;
            int offsetX = 0;
            for (int k = 0; k < this.columns2; ++k) {
                final int index = j * this.columns2 + k;
                if (index < items.length) {
                    // Each cell is measured against its column's share of contentWidth, so 240
                    // wide at 50 percent gives 120; the row is as tall as its tallest cell.
                    final int measure = items[index].measureHeight(contentWidth * this.columnPercents[k] / 100, contentWidth * this.columnPercents[k] / 100);
                    if (measure > max) {
                        max = measure;
                    }
                    // offsetX is the sum of the measured widths of the earlier cells in the same
                    // row, and offsetY the summed heights of the rows above.
                    items[index].offsetX = offsetX;
                    items[index].offsetY = rowY;
                    offsetX += items[index].measureWidth(contentWidth * this.columnPercents[k] / 100, contentWidth * this.columnPercents[k] / 100);
                }
            }
            rowY += max;
        }
        this.contentWidth = contentWidth;
        this.contentHeight = rowY;
    }

    /**
     * Expects a BannerView; any other item fails the cast. Column widths here come from the span
     * between the borders, not from contentWidth.
     */
    protected void paintChild(final FormItem formItem, final int x, final int y, final int leftBorder, final int rightBorder, final Graphics graphics) {
        final FormItem[] items = ((BannerView) formItem).getItems();
        final int width = rightBorder - leftBorder;
        if (items.length % this.columns2 != 0) {
            ++this.rowCount2;
        }
        int rowY = 0;
        // The caller's clip is saved so it can be restored after the cells, each of which narrows
        // it before painting.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        for (int i = 0; i < this.rowCount2; ++i) {
            int max = 0;
            int cellX = x;
            for (int j = 0; j < this.columns2; ++j) {
                final int index = i * this.columns2 + j;
                if (index < items.length) {
                    final int columnWidth = width * this.columnPercents[j] / 100;
                    final int measure = items[index].measureHeight(columnWidth, columnWidth);
                    if (measure > max) {
                        max = measure;
                    }
                    graphics.setClip(cellX, clipY, cellX + columnWidth, clipHeight);
                    items[index].paint(cellX, y + rowY, cellX, cellX + columnWidth, graphics);
                    cellX += columnWidth;
                }
            }
            rowY += max;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Reads column count (a style without one keeps the current count) and per-column
     * percentages; columns beyond index 4 keep 0 percent.
     */
    protected void applyAttributes(final Style2 style2) {
        // Percentages share a budget of 100. A column with its attribute takes that value capped
        // at what is left, so 120 in column 0 becomes 100 and leaves 0 for the rest. A column
        // without the attribute takes an even share of what remains.
        int remaining = 100;
        super.applyAttributes(style2);
        final Integer columns = style2.getInteger(253);
        if (columns != null) {
            this.columns2 = columns;
        }
        // Reallocated on every call, so its length always matches the current column count.
        this.columnPercents = new int[this.columns2];
        for (int i = 0; i < this.columns2; ++i) {
            Integer percent = null;
            switch (i) {
                case 0: {
                    percent = style2.getInteger(274);
                    if (null != percent) {
                        this.columnPercents[i] = percent;
                        if (this.columnPercents[i] > remaining) {
                            this.columnPercents[i] = remaining;
                        }
                    }
                    else {
                        // Integer division leaves the remainder to later columns: 3 columns with
                        // no attributes get 33, then 67/2 = 33, then 34/1 = 34, summing to 100.
                        this.columnPercents[i] = remaining / (this.columns2 - i);
                    }
                    remaining -= this.columnPercents[i];
                    break;
                }
                case 1: {
                    percent = style2.getInteger(273);
                    if (null != percent) {
                        this.columnPercents[i] = percent;
                        if (this.columnPercents[i] > remaining) {
                            this.columnPercents[i] = remaining;
                        }
                    }
                    else {
                        this.columnPercents[i] = remaining / (this.columns2 - i);
                    }
                    remaining -= this.columnPercents[i];
                    break;
                }
                case 2: {
                    percent = style2.getInteger(311);
                    if (null != percent) {
                        this.columnPercents[i] = percent;
                        if (this.columnPercents[i] > remaining) {
                            this.columnPercents[i] = remaining;
                        }
                    }
                    else {
                        this.columnPercents[i] = remaining / (this.columns2 - i);
                    }
                    remaining -= this.columnPercents[i];
                    break;
                }
                case 3: {
                    percent = style2.getInteger(285);
                    if (null != percent) {
                        this.columnPercents[i] = percent;
                        if (this.columnPercents[i] > remaining) {
                            this.columnPercents[i] = remaining;
                        }
                    }
                    else {
                        this.columnPercents[i] = remaining / (this.columns2 - i);
                    }
                    remaining -= this.columnPercents[i];
                    break;
                }
                case 4: {
                    percent = style2.getInteger(319);
                    if (null != percent) {
                        this.columnPercents[i] = percent;
                        if (this.columnPercents[i] > remaining) {
                            this.columnPercents[i] = remaining;
                        }
                    }
                    else {
                        this.columnPercents[i] = remaining / (this.columns2 - i);
                    }
                    remaining -= this.columnPercents[i];
                    break;
                }
            }
        }
        // Wrapping changes only when the style sets it; otherwise the current value stays.
        final Boolean wrap = style2.getBoolean(301);
        if (null != wrap) {
            this.wrapAround = wrap;
        }
    }

    public boolean isTraversable() {
        // The superclass result is taken before the layout check, so its side effects happen even
        // when a null layout makes the answer false.
        boolean changed = super.isTraversable();
        if (null == this.layout) {
            return false;
        }
        final FormItem[] items = this.layout.getItems();
        for (int i = 0; i < items.length; ++i) {
            final FormItem formItem = items[i];
            // Ticks every item except extraItem, and returns true when the superclass or any tick
            // reported a change.
            if (formItem != this.extraItem) {
                changed |= formItem.tick();
            }
        }
        return changed;
    }
}
