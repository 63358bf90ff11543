/*
 * Lays out and draws a run of glyph indexes taken from one font image whose glyphs sit side by
 * side at per-glyph x offsets. The constructor turns each code into an offset and an advance,
 * skips -1, treats -2 as a forced line break, and records each line's width. layout then re-wraps
 * the text to a first-line width and a width for later lines, marking wrap points in the per-char
 * width array with -3. draw reads those same width marks and the per-line widths to place and
 * align each glyph. The getters report sizes from whichever of the constructor or layout ran last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WrappedText {

    private final Image image;
    /**
     * X offset of each char's glyph inside the image, indexed like the input chars.
     */
    private final short[] charOffsets;
    /**
     * Per-char advance; 0 means skip, -2 a forced break and -3 a wrap point set by layout.
     */
    private final byte[] charWidths;
    private final int lineHeight;
    private int lineSpacing;

    private final int breakChar;
    private int totalHeight;
    private int maxLineWidth;
    private int lineCount;
    private short[] lineWidths;
    /**
     * The caller's original codes, kept so layout and draw can look real widths up again in
     * glyphWidths.
     */
    private final int[] charIndexes;
    private final byte[] glyphWidths;
    private int alignment;

    public WrappedText(
            Image image,
            int[] originalChars,
            short[] glyphOffsets,
            byte[] glyphAdvances,
            int height,
            int breakCharId,
            int spacing) {

        this.image = image;
        this.charIndexes = originalChars;
        this.glyphWidths = glyphAdvances;
        this.breakChar = breakCharId;
        // Starts with room for 20 lines; growArray adds 10 slots whenever the line index reaches
        // the array length.
        this.lineWidths = new short[20];
        this.lineSpacing = spacing;
        this.charOffsets = new short[originalChars.length];
        this.charWidths = new byte[originalChars.length];

        int currentLine = 0;
        short currentLineWidth = 0;
        short maxWidth = 0;

        for (int i = 0; i < originalChars.length; i++) {
            int charCode = originalChars[i];

            // A -1 code leaves its width at 0, so draw skips it and layout adds nothing for it.
            if (charCode == -1) {
                continue;
            }

            if (charCode == -2) { // forced line break
                if (currentLineWidth > maxWidth) {
                    maxWidth = currentLineWidth;
                }
                this.lineWidths[currentLine] = currentLineWidth;
                currentLineWidth = 0;
                charWidths[i] = -2;
                currentLine++;
                if (currentLine >= this.lineWidths.length) {
                    this.lineWidths = growArray(lineWidths, (byte) 10);
                }
            } else {
                charOffsets[i] = glyphOffsets[charCode];
                byte advance = glyphAdvances[charCode];
                charWidths[i] = advance;
                currentLineWidth += advance;
            }
        }

        lineWidths[currentLine] = currentLineWidth;
        if (currentLineWidth > maxWidth) {
            maxWidth = currentLineWidth;
        }

        this.lineCount = currentLine + 1;
        // The spacing goes only between lines, e.g. 3 lines of height 10 with spacing 2 give
        // 3*12-2 = 34.
        this.totalHeight = this.lineCount * (height + spacing) - spacing;
        this.maxLineWidth = maxWidth;
        this.lineHeight = height;
    }

    public void draw(int x, int y, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int clipRight = clipX + clipWidth;

        int startX = x;
        boolean alignRight = alignment == Graphics.RIGHT;
        boolean alignCenter = alignment == Graphics.HCENTER;

        if (alignCenter) {
            // Each line starts relative to the anchor, e.g. a 40-wide line centred at x=100 starts
            // at 80, or at 60 when right-aligned.
            x = startX - lineWidths[0] / 2;
        } else if (alignRight) {
            x = startX - lineWidths[0];
        }

        int lineIndex = 0;
        for (int i = 0; i < charOffsets.length; i++) {
            byte charSpace = charWidths[i];
            // Zero-width chars are skipped, as are positive-width chars past the clip's right
            // edge; negative marks still run so the line and y advance stay right.
            if (charSpace == 0 || x >= clipRight && charSpace > 0) {
                continue;
            }

            // negative widths mark a character that ends its line
            boolean isLineBreak = false;
            if (charSpace < 0) {
                int idx = charIndexes[i];
                // A wrap mark takes its real width from the glyph table when its code is positive.
                charSpace = idx > 0 ? glyphWidths[idx] : charSpace;
                isLineBreak = true;
            }

            // Clips to one glyph cell, then draws the whole image shifted left by the glyph's
            // offset so only that glyph shows at x.
            graphics.clipRect(x, y, charSpace, lineHeight);
            int offset = charOffsets[i];
            int drawX = x - offset;
            graphics.drawImage(image, drawX, y, Graphics.TOP | Graphics.LEFT);
            x += charSpace;

            // clipRect intersects with the current clip, so the full clip must be restored before
            // the next char.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);

            if (isLineBreak) {
                lineIndex++;
                if (alignCenter) {
                    x = startX - lineWidths[lineIndex] / 2;
                } else if (alignRight) {
                    x = startX - lineWidths[lineIndex];
                } else {
                    x = startX;
                }
                y += lineHeight + lineSpacing;
            }
        }
    }


    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public int getLastLineWidth() {
        // Valid because lineCount is always at least 1.
        return lineWidths[lineCount - 1];
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void layout(int firstLineWidth, int restLineWidth, int lineSpacing, int alignment) {
        this.alignment = alignment;
        // This spacing replaces the one given to the constructor and feeds the height below.
        this.lineSpacing = lineSpacing;

        int currentWidthLimit = firstLineWidth;
        int currentLine = 0;
        short lineWidth = 0;
        short maxLineWidth = 0;
        int lastBreakCharIdx = -1;
        short lastBreakCharX = 0;
        int prevNewLineOrWrapCharIdx = 0;

        for (int i = 0; i < charWidths.length; i++) {
            byte width = charWidths[i];

            // -3 marks a wrap point from a previous layout; restore its real width
            if (width == -3) {
                width = glyphWidths[charIndexes[i]];
                charWidths[i] = width;
            } else if (width == -2) {
                lineWidths[currentLine] = lineWidth;
                if (lineWidth > maxLineWidth) {
                    maxLineWidth = lineWidth;
                }
                prevNewLineOrWrapCharIdx = i + 1;
                currentLine++;
                if (currentLine >= lineWidths.length) {
                    lineWidths = growArray(lineWidths, (byte) 10);
                }
                lineWidth = 0;
                continue;
            }

            // Remembers the last break char on this line and the x where it starts, as the
            // preferred wrap point.
            if (charIndexes[i] == breakChar) {
                lastBreakCharIdx = i;
                lastBreakCharX = lineWidth;
            }

            lineWidth += width;

            if (lineWidth > currentWidthLimit) {
                // Wraps at the break char only if it lies after the current line's start. For
                // example, with limit 50, a 30-wide word, a 5-wide break char and a word reaching
                // 60, the line records 30 and 60-(30+5)=25 carries over.
                if (lastBreakCharIdx > prevNewLineOrWrapCharIdx) {
                    charWidths[lastBreakCharIdx] = -3;
                    prevNewLineOrWrapCharIdx = lastBreakCharIdx + 1;
                    lineWidths[currentLine] = lastBreakCharX;
                    if (lastBreakCharX > maxLineWidth) {
                        maxLineWidth = lastBreakCharX;
                    }
                    lineWidth -= lastBreakCharX + glyphWidths[breakChar];
                    currentLine++;
                    if (currentLine >= lineWidths.length) {
                        lineWidths = growArray(lineWidths, (byte) 10);
                    }
                } else if (lineWidth > width) {
                    // Step back so the overflowing char is reread as the first char of the new
                    // line, and out of this line's width; the char before it gets the -3 wrap
                    // mark. A char that is already the first of its line (a line narrower than
                    // that char) stays there.
                    lineWidth -= width;
                    i--;
                    charWidths[i] = -3;
                    prevNewLineOrWrapCharIdx = i;
                    lineWidths[currentLine] = lineWidth;
                    if (lineWidth > maxLineWidth) {
                        maxLineWidth = lineWidth;
                    }
                    lineWidth = 0;
                    currentLine++;
                    if (currentLine >= lineWidths.length) {
                        lineWidths = growArray(lineWidths, (byte) 10);
                    }
                }
                // The limit only changes here, so lines ended by forced breaks before the first
                // overflow still use firstLineWidth.
                currentWidthLimit = restLineWidth;
            }
        }

        lineWidths[currentLine] = lineWidth;
        if (lineWidth > maxLineWidth) {
            maxLineWidth = lineWidth;
        }

        this.lineCount = currentLine + 1;
        this.maxLineWidth = maxLineWidth;
        // Recomputed with the new spacing so getTotalHeight matches the wrapped lines.
        this.totalHeight = lineCount * (lineHeight + lineSpacing) - lineSpacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Copies into an array longer by growBy; the returned array must replace the field.
     */
    private short[] growArray(short[] original, byte growBy) {
        short[] newArr = new short[original.length + growBy];
        System.arraycopy(original, 0, newArr, 0, original.length);
        return newArr;
    }
}
