/*
 * Lays out the items of a BannerView either as one vertical stack or as a grid of columns, and
 * stores each item's offsets and the container's content size. applyAttributes picks the mode from
 * the style: 0 stacks the items, 1 gives equal columns, 2 sizes columns to their content, and 3
 * uses widths listed in the style. layoutChildren must run first, because it stores the BannerView
 * in layout, which painting and key handling read. Painting walks the same grid, skips the focused
 * slot and, when extraItem is set, draws it there instead. Key navigation searches for the next
 * selectable item and passes the focus change to the BannerView.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridContainer extends Container {
  /**
   * -1 means no item has focus; otherwise it is an index into layout.getItems().
   */
  protected int focusIndex = -1;
  protected BannerView layout;
  protected boolean needsLayout;
  protected boolean wrapMode;
  protected int alignment;
  /**
   * Drawn at the focused slot after the other cells, and never returned as a navigation target.
   */
  protected FormItem extraItem;
  /**
   * 0 stacks the items; 1, 2 and 3 are the grid modes that applyAttributes sets.
   */
  protected int columnMode = 0;
  protected int columns;
  /**
   * One width per column; in mode 3 they come from the style, and layoutChildren keeps them.
   */
  protected int[] columnWidths;
  /**
   * Tallest item of each full row, filled by layoutChildren and read by paintAll to step down one
   * row.
   */
  protected int[] rowHeights;
  protected int rowCount;
  protected boolean focusable = true;
  protected boolean remeasure = true;

  protected GridContainer() {
  }

  /**
   * Takes the grid branch when a column mode is set and there are at least two items, and the
   * stack branch otherwise. Both branches set contentWidth and contentHeight, and alignment
   * becomes 3 when any item is selectable and 0 otherwise.
   */
  protected void layoutChildren(FormItem parent, int firstLineWidth, int lineWidth) {
    BannerView grid = (BannerView) parent;
    layout = grid;
    FormItem[] items = grid.getItems();


    if (columnMode != 0 && items.length > 1) {
      boolean fillLastRow = false;
      if (columnMode == 2)
        fillLastRow = true;

      // Mode 3 keeps the widths from applyAttributes. In mode 2 each cell first gets the whole
      // line minus gaps, so items report their natural width; the other modes split the line
      // equally, e.g. lineWidth 200, 2 columns and gap 4 give 98 each.
      if (columnMode != 3) {
        int width = 0;
        if (fillLastRow)
          width = lineWidth - ((columns - 1) * columnGap);
        else
          width = (lineWidth - ((columns - 1) * columnGap)) / (columns);
        columnWidths = new int[columns];
        for (int i = 0; i < columns; i++)
          columnWidths[i] = width;
      }
      rowCount = items.length / columns + 0 + (items.length % 2);
      rowHeights = new int[rowCount];
      int h = 0;
      int column = 0;
      int row = 0;
      int[] largest = null;
      if (fillLastRow)
        largest = new int[columns];

      int maxWidth = 0;
      int posy = 0;
      boolean hasFocus = false;
      int posx = 0;
      // First pass: measures each item at its column width and tracks the tallest item of the row,
      // the widest item per column (mode 2) and the widest overall. Offsets are assigned left to
      // right, and a new row starts after the last column.
      for (int i = 0; i < items.length; i++) {
        FormItem item = items[i];
        if (item.selectable != 0)
          hasFocus = true;
        int cw = columnWidths[column];
        // Clearing initialized on an item wider than its cell makes it measure again at the cell
        // width.
        if (item.initialized && item.width > cw)
          item.initialized = false;
        int w = item.measureWidth(cw, cw);
        int li = item.measureHeight(cw, cw);

        if (li > h)
          h = li;
        if (fillLastRow) {
          if (w > largest[column])
            largest[column] = w;
        }
        if (w > maxWidth)
          maxWidth = w;
        column++;
        item.offsetY = posy;
        item.offsetX = posx;
        // paintAll sets offsetX again from the painted cell position, which includes the gaps.
        posx += cw;

        if (column == columns) {
          column = 0;
          posx = 0;
          rowHeights[row] = h;
          posy += h + rowGap;
          h = 0;
          row++;
        }
      }
      if (hasFocus)
        alignment = 3;
      else
        alignment = 0;

      // A part-filled last row still adds its height to the total.
      if (column != 0)
        posy += h;

      // Mode 2 fitting: a column whose widest item fits an equal share keeps that width, and the
      // rest of the space is split evenly among the wider columns, whose items are measured again
      // at that width. In the else branch at least one column exceeds its share, so nc is at least
      // 1.
      if (fillLastRow) {
        int total = lineWidth - ((columns - 1) * columnGap);
        int width = total / columns;
        int lw = 0;
        int nc = columns;
        int all = 0;
        for (int i = 0; i < largest.length; i++) {
          int lg = largest[i];
          if (lg <= width) {
            lw += lg;
            nc--;
          }
          all += lg;
        }
        if (all <= total) { // everything fits
          columnWidths = largest;
        } else {
          // Example: total 200, two columns, share 100, largest 60 and 180; all is 240, lw is 60
          // and nc is 1, so maxww is 140 and items in the second column wider than 140 are
          // measured again at 140.
          int maxww = (total - lw) / nc;
          columnWidths = new int[columns];
          // Row positions and heights are rebuilt because items measured again can change height.
          posy = 0;
          column = 0;
          row = 0;
          h = 0;
          int wp = 0;
          for (int i = 0; i < items.length; i++) {
            FormItem item = items[i];
            int w = item.width;
            int li = item.height;
            if (largest[column] <= width) {
              columnWidths[column] = largest[column];
            } else {
              if (w > maxww) {
                item.initialized = false;
                w = item.measureWidth(maxww, maxww);
                li = item.measureHeight(maxww, maxww);
              }
              if (w > columnWidths[column])
                columnWidths[column] = w;
            }
            if (li > h)
              h = li;

            column++;

            item.offsetY = posy;

            if (column == columns) {
              column = 0;
              rowHeights[row] = h;
              posy += h + rowGap;
              h = 0;
              row++;
            }
          }
        }
        if (column != 0)
          posy += h;
      } else {
        // Mode 1 without the 0x800 flag makes every column as wide as the widest item; with the
        // flag, the equal share from above stays.
        if (columnMode == 1 && !hasExpandFlag()) {
          for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] = maxWidth;
          }

        }
      }
      // Each column counts its width plus one gap, e.g. widths 60 and 140 with gap 4 give 208.
      int tw = 0;
      for (int i = 0; i < columnWidths.length; i++) {
        tw += columnWidths[i] + columnGap;
      }
      this.contentWidth = tw;
      this.contentHeight = posy;
    } else {
      // Bit 0x400 of the BannerView's layoutFlags makes the focused item's width not count and
      // extraItem's width count instead.
      boolean override = (layout.layoutFlags & 0x400) == 1024;
      int maxWidth = 0;
      int totalHeight = 0;
      boolean hasFocus = false;
      int posy = 0;
      for (int i = 0; i < items.length; i++) {
        FormItem item = items[i];
        // Each item sits below the previous one with rowGap between them; heights 10 and 20 with
        // gap 2 give offsets 0 and 12 and a content height of 34, which includes a trailing gap.
        int cw = item.measureWidth(firstLineWidth, lineWidth);
        int h = item.measureHeight(firstLineWidth, lineWidth);
        if (item.selectable != 0)
          hasFocus = true;

        if (override && i == focusIndex)
            cw = 0;
        if (cw > maxWidth) {
          maxWidth = cw;
        }

        item.offsetY = posy;
        item.offsetX = 0;
        totalHeight += h + rowGap;
        posy = totalHeight;
      }
      if (hasFocus) {
        alignment = 3;
        if (override && extraItem != null) {
          extraItem.initialized = false;
          int ew = 0;
          // An aligned extraItem is measured at the full line width with alignment switched off,
          // then restored with initialized cleared so that its next measurement runs again.
          if (extraItem.aligned) {
            extraItem.aligned = false;
            ew = extraItem.measureWidth(lineWidth, lineWidth);
            extraItem.initialized = false;
            extraItem.aligned = true;
          } else {
            ew = extraItem.width;
          }
          if (ew > maxWidth)
            maxWidth = ew;
        }
      } else {
        alignment = 0;
      }
      this.contentHeight = totalHeight;
      this.contentWidth = maxWidth;
    }
  }

  /**
   * Tests bit 0x800 of this container's flags.
   */
  protected boolean hasExpandFlag() {
    return (flags & 0x800) == 2048;
  }

  /**
   * Ignores child and paints every item of the stored layout, clipped to the current Graphics clip
   * rectangle.
   */
  protected void paintChild(FormItem child, int x, int y, int leftBorder, int rightBorder, Graphics g) {
    FormItem[] items = layout.getItems();
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    paintAll(layout, items, x, y, leftBorder, rightBorder, clipX, clipY, clipWidth, clipHeight, g);
  }

  protected void paintAll(BannerView parent, FormItem[] items, int x, int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipWidth,
      int clipHeight,  Graphics g) {
    int focusY = 0;
    int focusX = x;
    int focusRight = rightBorder;
    // In stack mode the focused item is only measured, to the space from x to rightBorder, and y
    // still advances by each item's height plus rowGap.
    if (columnMode == 0 || items.length == 1) { // normal rules
      if (!expandable && !fillParent) {
      }
      for (int i = 0; i < items.length; i++) {
        FormItem item = items[i];
        if (i == focusIndex) {
          focusY = y;
          item.measureHeight(rightBorder - x, rightBorder - leftBorder);
        } else {
          paintCell(item, i, x, y, leftBorder, rightBorder, clipX, clipY, clipWidth, clipHeight, g);
        }
        y += item.height + rowGap;
      }
    } else {
      // In grid mode cells are placed left to right with columnGap between them, and each cell's
      // borders are its own column edges, so items draw within their column.
      int cellX = leftBorder;
      int column = 0;
      int row = 0;
      for (int i = 0; i < items.length; i++) {
        FormItem item = items[i];
        int width = columnWidths[column];
        item.offsetX = cellX - leftBorder;

        if (i == focusIndex) {
          focusY = y;
          focusX = cellX;
          focusRight = cellX + width;
        } else {
          paintCell(item, i, cellX, y, cellX, cellX + width, clipX, clipY, clipWidth, clipHeight, g);
        }
        cellX += width + columnGap;
        column++;
        if (column == columns) {
          column = 0;
          y += rowHeights[row] + rowGap;
          cellX = leftBorder;
          row++;
        }
      }
    }
    // When no slot matched focusIndex, focusY stays 0 and the item is drawn with x and rightBorder
    // as its edges.
    if (extraItem != null) {
      paintCell(extraItem, focusIndex, focusX, focusY, focusX, focusRight, clipX, clipY, clipWidth, clipHeight, g);
    }
  }

  protected void paintCell(FormItem item, int index, int x, int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipWidth,
      int clipHeight, Graphics g) {

    // Paints only when the item's rectangle overlaps the clip, and touching edges don't count:
    // with clipX 0 and clipWidth 100, an item at x 100 is skipped.
    if (x < clipX + clipWidth && x + item.width > clipX) {
      if (y < clipY + clipHeight && y + item.height > clipY) {
        item.paint(x, y, leftBorder, rightBorder, g);
      }
    }
  }

  /**
   * Right and Down search forward, Left and Up search backward. Nothing is returned when the
   * action comes from the matching number key (6, 8, 4 or 2), or for any other key.
   */
  protected FormItem findNavTarget(int keyCode, int gameAction) {
    FormItem[] items = layout.getItems();

    if ((gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
        || (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
      // In a grid, Down starts columns-1 ahead so that findNext's first step lands one row below:
      // with columns 3 and focusIndex 1 the search starts at 3 and checks 4 first.
      if (gameAction == Canvas.DOWN && columnMode != 0) {
        return findNext(true, columns - 1, items);
      } else {
        return findNext(true, 0, items);
      }
    } else if ((gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
        || (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
      if (gameAction == Canvas.UP && columnMode != 0) {
        // Up mirrors this, so the first index checked is focusIndex minus columns.
        return findNext(false, -(columns - 1), items);
      } else {
        return findNext(false, 0, items);
      }
    }
    return null;
  }

  /**
   * ignore is the extra offset added to focusIndex; the search then steps one item at a time until
   * it finds a selectable item or reaches either end, and the stepping itself never wraps around.
   */
  protected FormItem findNext(boolean forward, int ignore, FormItem[] items) {
    int pos = focusIndex + ignore;
    if (ignore != 0) {
      if (!forward) {
        // A backward start before the first item counts from the end, e.g. 5 items and pos -2 give
        // 3.
        if (pos < 0)
          pos = items.length + pos;
      } else {
        // A forward start past the end moves further out, so the search finds nothing.
        if (pos >= items.length)
          pos = items.length + pos;
      }
    }
    // With nothing focused a forward search starts at the first item.
    if (forward && focusIndex == -1)
      pos = -1;
    FormItem next = null;
    while (true) {
      if (forward) {
        pos++;
        if (pos >= items.length)
          break;
      } else {
        pos--;
        if (pos < 0)
          break;
      }
      next = items[pos];
      if (next.selectable != 0)
        break;
    }

    // Returns null when the search ran out or hit extraItem; otherwise it passes the focus change
    // to the BannerView and returns the item.
    if (next == null || next.selectable == 0 || next == extraItem) {
      return null;
    } else {
      focusItem(pos, next);
      return next;
    }
  }

  /**
   * Direction passed to the BannerView: Down when moving to a higher index, Up to a lower one, and
   * 0 for the same index.
   */
  protected void focusItem(int index, FormItem newItem) {
    int mode = 0;
    if (focusIndex < index)
      mode = Canvas.DOWN;
    else if (focusIndex == index)
      mode = 0;
    else
      mode = Canvas.UP;
    moveFocus(index, newItem, mode);
  }

  protected void moveFocus(int index, FormItem newItem, int mode) {
    layout.moveFocus(index, newItem, mode);
  }

  /**
   * Both visibility changes set shown and apply the style again, so the column settings are read
   * anew.
   */
  public void onShow(Style2 style, int flags) {
    shown = true;
    applyAttributes(style);
  }

  protected void onHide(Style2 style) {
    shown = false;
    applyAttributes(style);
  }

  /**
   * Style integer 4 sets the column count and mode 2; string 5 then picks mode 1 for "equal",
   * keeps mode 2 for "normal", or is read as comma-separated widths. Without integer 4, the
   * previous mode and column count stay.
   */
  protected void applyAttributes(Style2 style) {
    super.applyAttributes(style);
    Integer columns = style.getInteger(4);
    if (columns != null) {
      this.columns = columns.intValue();
      columnMode = 2;
      String columnAttribute = style.getString(5);
      if (columnAttribute != null) {
        if ("equal".equals(columnAttribute)) {
          columnMode = 1;
        } else if ("normal".equals(columnAttribute)) {
        } else {
          String[] widths = TextSplitter.split(columnAttribute, ',');
          // A width list whose count differs from columns falls back to mode 2; "80,120" with 2
          // columns gives mode 3 with widths 80 and 120. A non-numeric entry makes parseInt throw
          // NumberFormatException.
          if (widths.length != this.columns) {
            columnMode = 2;
          } else {
            columnMode = 3;
            columnWidths = new int[this.columns];
            for (int i = 0; i < widths.length; i++) {
              columnWidths[i] = Integer.parseInt(widths[i]);
            }
            columnMode = 3;
          }
        }
      }
    }
  }

  /**
   * A step larger than 1 clamps to the first or last item, and from there goes on by steps of 1. A
   * step of 1 wraps around once, and only when focusable is true.
   */
  protected FormItem nextFocusable(FormItem[] items, boolean forward, int amount, boolean focusable) {
    // The focusable parameter hides the field of the same name. Example: 5 items, focusIndex 3,
    // forward by 3: index 6 is past the end, so index 4 is tried with step 1; if 4 isn't
    // selectable and focusable is true, the search wraps to 0.
    int newFocus = focusIndex;
    FormItem candidate = null;
    while (true) {
      boolean pass = true;
      if (forward) {
        newFocus += amount;
        if (newFocus >= items.length) {
          pass = false;
          if (amount > 1) {
            newFocus = items.length - 1;
            amount = 1;
            pass = true;
          } else {
            if (focusable) {
              amount = 1;
              focusable = false;
              newFocus = 0;
              pass = true;
            }
          }
        }
      } else {
        newFocus -= amount;
        if (newFocus < 0) {
          pass = false;
          if (amount > 1) {
            newFocus = 0;
            amount = 1;
            pass = true;
          } else {
            if (focusable) {
              amount = 1;
              focusable = false;
              newFocus = items.length - 1;
              pass = true;
            }
          }
        }
      }
      if (!pass)
        break;
      candidate = items[newFocus];
      if (candidate.selectable == 0) {
      } else {
        break;
      }
    }
    if (candidate == null || candidate.selectable == 0) {
      return null;
    } else {
      // focusIndex changes only when a selectable item is found, and the BannerView is not told.
      focusIndex = newFocus;
      return candidate;
    }
  }

  public boolean isTraversable() {
    return false;
  }

  public void markDirty() {
    needsLayout = true;
  }

  public void onLayout() {
  }

  /**
   * Returns true, consuming the key, when a target was found, after a further focusItem call with
   * the current focusIndex; false leaves the key to the caller.
   */
  public boolean handleKey(int keyCode, int action) {
    FormItem next = findNavTarget(keyCode, action);
    if (next != null) {
      focusItem(focusIndex, next);
      return true;
    }
    return false;
  }

}
