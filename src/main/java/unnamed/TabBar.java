package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a row of label tabs with one selected, scrolled horizontally so the selected label stays
 * in view, with triangle arrows on the sides where more tabs exist. handleKey only records a
 * targetIndex for a left or right move. The selection changes through selectTab, which restyles
 * the old and new labels and lays the bar out again. layoutText then positions the labels and sets
 * scrollOffset, which paintAt uses to shift them.
 */
public class TabBar extends FormItem {
    /**
     * Labels in display order; selectedIndex indexes into this array and must stay in range.
     */
    private LabelItem[] labels;
    private Style2 focusedStyle;
    private Style2 normalStyle;
    private int selectedIndex;
    private int scrollOffset;
    private int arrowSize;
    private int padding;
    private int arrowColor;

    public TabBar(Style2 style) {
        super(style);
    }

    public void selectTab(final int selectedIndex) {
        // The old label is restyled before the new one, so selecting the current index again
        // leaves it focused.
        this.labels[this.selectedIndex].applyStyle(this.normalStyle);
        this.labels[selectedIndex].applyStyle(this.focusedStyle);
        this.selectedIndex = selectedIndex;
        relayout();
    }

    protected void layoutText(final int n, final int n2) {
        int offsetX = 0;
        // Room reserved for one arrow with padding on both sides: arrowSize 8 and padding 2 give
        // 12. Labels start after one such slot for the first and last tabs, and after two for
        // middle tabs.
        final int n3 = this.arrowSize + 2 * this.padding;
        int n4 = n3;
        final int n5 = n2 - n3;
        int n6;
        int n7;
        if (this.selectedIndex == 0 || this.selectedIndex == this.labels.length - 1) {
            n6 = n2 - n3;
            n7 = n3;
            if (this.selectedIndex != 0) {
                offsetX = n2;
            }
        }
        else {
            n6 = n2 - 2 * n3;
            n7 = 2 * n3;
            offsetX = n5;
        }
        int selectedOffset = 0;
        int n8 = 0;
        for (int i = 0; i < this.labels.length; ++i) {
            final LabelItem labelItem = this.labels[i];
            final int measure = labelItem.measureHeight(n, n6);
            // Content height is the tallest label, but never less than the arrow slot.
            if (measure > n4) {
                n4 = measure;
            }
            if (i == this.selectedIndex) {
                selectedOffset = n7;
                n8 = labelItem.width;
            }
            labelItem.offsetX = n7;
            n7 += labelItem.width;
        }
        this.contentHeight = n4;
        this.contentWidth = n7;
        // The first tab always scrolls to 0. Otherwise the selected label is shifted right if its
        // left edge falls before the arrow slot, or left if its right edge passes offsetX.
        if (this.selectedIndex == 0) {
            this.scrollOffset = 0;
        }
        else if (this.scrollOffset + selectedOffset < n3) {
            this.scrollOffset = n3 - selectedOffset;
        }
        else if (this.scrollOffset + selectedOffset + n8 > offsetX) {
            this.scrollOffset = offsetX - n8 - (selectedOffset - n3);
        }
    }

    protected void paintAt(final int n, final int n2, final int n3, final int n4, final Graphics graphics) {
        final int contentHeight = this.contentHeight;
        final int n5 = n2 - (contentHeight - this.arrowSize) / 2;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Labels are clipped to the bar's horizontal span, and the clip is restored before the
        // arrows, so the arrows are drawn under the original clip.
        graphics.setClip(n, n5, n4 - n, clipHeight);
        int n6 = n + this.scrollOffset;
        for (int i = 0; i < this.labels.length; ++i) {
            final LabelItem labelItem = this.labels[i];
            // Labels are bottom-aligned to the content height.
            labelItem.paint(n6, n5 + (contentHeight - labelItem.height), n3, n4, graphics);
            n6 += labelItem.width;
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        final int n7 = n + this.padding;
        graphics.setColor(this.arrowColor);
        final int n8 = n5 + (contentHeight - this.arrowSize) / 2;
        // A left-pointing arrow appears only when a tab exists before the selection, and a
        // right-pointing one only when a tab follows it.
        if (this.selectedIndex > 0) {
            final int n9 = n7 + this.padding;
            graphics.fillTriangle(n9, n8 + this.arrowSize / 2 - 1, n9 + this.arrowSize, n8, n9 + this.arrowSize, n8 + this.arrowSize);
        }
        if (this.selectedIndex < this.labels.length - 1) {
            final int n11 = n4 - (this.arrowSize + this.padding);
            final int n12 = this.arrowSize / 2;
            graphics.fillTriangle(n11, n8, n11, n8 + this.arrowSize, n11 + this.arrowSize, n8 + n12 - 1);
        }
    }

    protected String getTypeName() {
        return "tabbar";
    }

    public void applyStyle(final Style2 style2) {
        super.applyStyle(style2);
    }

    /**
     * At either end the key falls through to the superclass. Elsewhere it returns true with
     * targetIndex one step over and selectedIndex unchanged.
     */
    protected boolean handleKey(final int n, final int n2) {
        if (n2 == Canvas.RIGHT && this.selectedIndex < this.labels.length - 1) {
            this.targetIndex = this.selectedIndex + 1;
            return true;
        }
        if (n2 == Canvas.LEFT && this.selectedIndex > 0) {
            this.targetIndex = this.selectedIndex - 1;
            return true;
        }
        return super.handleKey(n, n2);
    }

    private int targetIndex;

    public int getTargetIndex() {
        return this.targetIndex;
    }
}
