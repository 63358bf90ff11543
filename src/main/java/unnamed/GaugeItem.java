/*
 * Form item that draws a progress bar. It is either definite, with a level clamped to 0..maxValue,
 * or indefinite, where value holds one of the Gauge animation states. layoutText measures the
 * numeric label and sizes the content, then builds an off-screen image: buildFillImage draws the
 * filled share for a definite gauge, and an indefinite gauge gets a filledImage buffer that
 * paintIndefinite redraws. paintAt blits that image with the label. A CONTINUOUS_RUNNING gauge
 * registers with AnimationScheduler while it is active, each tick moves animOffset, and
 * interactive gauges step their value with the LEFT and RIGHT keys.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GaugeItem extends FormItem {
    private static int defaultStyle = Gauge.INCREMENTAL_IDLE;

    private int value;
    private int maxValue;
    private boolean interactive;
    private String valueText;

    private int tickGap = 6;
    private int tickWidth = 3;
    private int fillColor = 0x0000FF;
    private int trackColor = 0xFFFFFF;
    // 1 draws tick marks over the fill, 0 draws a solid fill
    private int fillStyle = 1;
    // Internal variables
    private Image fillImage;
    private Image filledImage;
    /**
     * Animation position: the stripe phase or image shift for CONTINUOUS_RUNNING, and the step
     * count for INCREMENTAL_UPDATING.
     */
    private int animOffset;
    private int imageY;
    private boolean indefinite;
    /**
     * True between activate and hideContent; setValue registers a running gauge only while this is
     * set.
     */
    private boolean active;

    // Label info
    private boolean labelVisible = true;
    /**
     * True draws the label to the left of the bar and shifts the bar by labelWidth; false draws it
     * right-aligned at textWidth.
     */
    private boolean labelOutside = true;
    private int labelColor;
    private Font labelFont;
    /**
     * Horizontal space reserved for the label; it is 0 when the label is hidden.
     */
    private int labelWidth;

    public GaugeItem(String label, boolean interactive, int maxValue, int value, Style2 style) {
        super(label, 0, 0, style);
        // Interactive gauges need a maxValue of at least 0 and a start value inside 0..maxValue.
        if (interactive) {
            if (maxValue < 0)
                throw new IllegalArgumentException("Invalid maxValue for interactive Gauge: " + maxValue);
            if (value < 0 || value > maxValue)
                throw new IllegalArgumentException("Invalid initialValue for interactive Gauge: " + value);
        } else if (maxValue == -1) {
            // A maxValue of -1 marks a non-interactive indefinite gauge, whose start value must be
            // one of the four Gauge state constants.
            indefinite = true;
            this.maxValue = 20;
            if (value != Gauge.CONTINUOUS_IDLE && value != Gauge.CONTINUOUS_RUNNING &&
                value != Gauge.INCREMENTAL_IDLE && value != Gauge.INCREMENTAL_UPDATING)
                throw new IllegalArgumentException("Invalid initialValue for indefinite Gauge: " + value);
        } else {
            if (maxValue < 0)
                throw new IllegalArgumentException("Invalid maxValue for Gauge: " + maxValue);
            if (value < 0 || value > maxValue)
                throw new IllegalArgumentException("Invalid initialValue for Gauge: " + value);
        }
        this.interactive = interactive;
        if (interactive) selectable = 3;
        // This overwrites the 20 set above, so an indefinite gauge keeps maxValue -1 until
        // layoutText picks the animation range.
        this.maxValue = maxValue;
        // Gauge.INDEFINITE is -1, so this keeps the flag set above; an interactive gauge given -1
        // is rejected earlier.
        this.indefinite = (maxValue == Gauge.INDEFINITE);
        setValue(value);
    }

    public void setValue(int value) {
        // For an indefinite gauge, value is a state constant, not a level.
        if (indefinite) {
            // Leaving CONTINUOUS_RUNNING must unregister from the scheduler, or tick
            // keeps being called for a still bar.
            if (this.value == Gauge.CONTINUOUS_RUNNING && value != Gauge.CONTINUOUS_RUNNING)
                AnimationScheduler.unregister(this);
            if (value == Gauge.CONTINUOUS_IDLE) animOffset = 0;
            else if (value == Gauge.CONTINUOUS_RUNNING) {
                // Registers only on entering CONTINUOUS_RUNNING while active; an inactive gauge is
                // registered later by activate.
                if (active && this.value != Gauge.CONTINUOUS_RUNNING)
                    AnimationScheduler.register(this);
            } else if (value == Gauge.INCREMENTAL_IDLE) animOffset = 0;
            else if (value == Gauge.INCREMENTAL_UPDATING) {
                // Each INCREMENTAL_UPDATING call moves one step and wraps past maxValue: with a
                // range of 20, the offsets run 1..20 and the 21st call gives 0.
                if (++animOffset > maxValue)
                    animOffset = 0;
            } else
                throw new IllegalArgumentException("Invalid value for indefinite Gauge: " + value);
        } else {
            // Definite values are clamped, not rejected: 150 with maxValue 100 becomes 100, and -5
            // becomes 0.
            if (value < 0) value = 0;
            else if (value > maxValue) value = maxValue;
        }
        this.value = value;
        valueText = "" + value;
        // The filled image is built only once the item is shown, because layout sizes are unknown
        // before layoutText.
        if (shown) {
            if (indefinite) paintIndefinite();
            else if (fillImage == null) buildFillImage();
        }
        if (shown) repaint();
    }

    private void buildFillImage() {
        // Percent is computed first, so with value 37, maxValue 100 and a 200 pixel bar the width
        // is 37 * 200 / 100 = 74; a maxValue of 0 gives an empty bar.
        int valueWidth = maxValue == 0 ? 0 : value * 100 / maxValue * (contentWidth - labelWidth) / 100;
        // createImage rejects a zero width, so an empty bar still gets a one-pixel image.
        if (valueWidth == 0) valueWidth = 1;
        filledImage = Image.createImage(valueWidth, contentHeight);
        Graphics g = filledImage.getGraphics();
        // A fill image is tiled from left to right, and the last copy is cut at the image edge.
        if (fillImage != null) {
            int width = fillImage.getWidth();
            for (int x = 0; x < valueWidth; x += width)
                g.drawImage(fillImage, x, 0, Graphics.LEFT | Graphics.TOP);
        } else if (fillStyle == 1) {
            g.setColor(fillColor);
            g.fillRect(0, 0, valueWidth, contentHeight);
            g.setColor(trackColor);
            // Track-coloured stripes cut the fill: with tickGap 6 and tickWidth 3 they start at x
            // = 6, 15, 24 and so on.
            for (int x = tickGap; x < valueWidth; x += tickWidth + tickGap)
                g.fillRect(x, 0, tickWidth, contentHeight);
        } else {
            g.setColor(fillColor);
            g.fillRect(0, 0, valueWidth, contentHeight);
        }
    }

    /**
     * Redraws the indefinite buffer; filledImage must already exist, so this runs only after
     * layoutText has created it.
     */
    private void paintIndefinite() {
        Graphics g = filledImage.getGraphics();
        if (value == Gauge.CONTINUOUS_IDLE || value == Gauge.INCREMENTAL_IDLE) {
            g.setColor(trackColor);
            g.fillRect(0, 0, contentWidth, contentHeight);
        } else if (value == Gauge.CONTINUOUS_RUNNING) {
            g.setColor(fillColor);
            g.fillRect(0, 0, contentWidth, contentHeight);
            g.setColor(trackColor);
            int unit = tickGap + tickWidth;
            // Starting one unit left of 0 lets a stripe slide in from the left as animOffset
            // grows: offset 4 with a unit of 9 draws at -5, 4 and 13.
            for (int x = animOffset - unit; x < contentWidth; x += unit)
                g.fillRect(x, 0, tickWidth, contentHeight);
        } else { // INCREMENTAL_UPDATING
            // labelWidth is 0 for an indefinite gauge, so contentWidth equals the buffer width;
            // offset 5 of range 20 over 200 pixels gives 5 * 100 / 20 * 200 / 100 = 50.
            int valueWidth = animOffset * 100 / maxValue * contentWidth / 100;
            g.setColor(trackColor);
            g.fillRect(0, 0, contentWidth, contentHeight);
            g.setColor(fillColor);
            int unit = tickGap + tickWidth;
            for (int x = 0; x < valueWidth; x += unit)
                g.fillRect(x, 0, tickGap, contentHeight);
        }
    }

    public String getLabel() {
        return label;
    }

    /** Replaces the label text, e.g. the upload progress "12 KB / 40 KB". */
    public void setText(String text) {
        label = text;
        // The label is drawn by styleHolder, built once in init.
        if (styleHolder != null) ((StringItem) styleHolder).setText(text);
        if (shown) repaint();
    }

    public void setMaxValue(int maxValue) {
        if (maxValue == Gauge.INDEFINITE) {
            // Turning a definite gauge indefinite resets its state to CONTINUOUS_IDLE; a gauge
            // that is already indefinite keeps its state.
            if (this.maxValue != maxValue) value = Gauge.CONTINUOUS_IDLE;
            this.indefinite = true;
        } else if (maxValue < 0) {
            throw new IllegalArgumentException();
        } else {
            // A value equal to CONTINUOUS_RUNNING is unregistered before the gauge becomes
            // definite and the value is read as a level.
            if (value == Gauge.CONTINUOUS_RUNNING) AnimationScheduler.unregister(this);
            indefinite = false;
        }
        this.maxValue = maxValue;
        // A lower maximum clamps the value and its text.
        if (!indefinite) setValue(value);
        // The next layout rebuilds the images for the new range.
        relayout();
    }

    public void paintAt(int x, int y, int width, int textWidth, Graphics g) {
        if (labelVisible && labelOutside) {
            // paint label
            g.setFont(labelFont);
            g.setColor(labelColor);
            g.drawString(valueText, x, y, Graphics.LEFT | Graphics.TOP);
            x += labelWidth;
        }
        if (indefinite) {
            // An indefinite gauge with a fill image slides it by animOffset; without one, it draws
            // the buffer that paintIndefinite painted.
            if (fillImage != null) {
                g.drawImage(fillImage, x + animOffset, y + imageY, Graphics.LEFT | Graphics.TOP);
            } else if (filledImage != null) {
                g.drawImage(filledImage, x, y + imageY, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (fillImage != null) {
                if (value != 0) {
                    // The full-width image is clipped to the value's share: a 120-pixel image at
                    // value 30 of 60 shows 60 pixels.
                    int fillWidth = fillImage.getWidth() * value / maxValue;
                    // The old clip is saved and restored after the bar, so later drawing is not
                    // cut.
                    int cx = g.getClipX();
                    int cy = g.getClipY();
                    int cw = g.getClipWidth();
                    int ch = g.getClipHeight();
                    g.clipRect(x, cy, fillWidth, ch);
                    g.drawImage(fillImage, x, y + imageY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(cx, cy, cw, ch);
                }
            } else {
                g.drawImage(filledImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (labelVisible && !labelOutside) {
            g.setFont(labelFont);
            g.setColor(labelColor);
            g.drawString(valueText, textWidth, y, Graphics.RIGHT | Graphics.TOP);
        }
    }

    protected void layoutText(int width, int height) {
        labelWidth = 0;
        int labelHeight = 0;
        if (indefinite) labelVisible = false;
        if (labelVisible) {
            if (labelFont == null) labelFont = Font.getDefaultFont();
            labelHeight = labelFont.getHeight();
            // Reserves the width of maxValue's digits plus padding, so the bar stays put as the
            // value changes: a maxValue of 100 reserves the width of "100".
            labelWidth = labelFont.stringWidth("" + maxValue) + paddingHorizontal;
        }
        if (preferredHeight > 0) {
            contentHeight = preferredHeight;
            if (fillImage != null) {
                int imageHeight = fillImage.getHeight();
                // Layout bits 0x30 place the image within a taller preferred height: 32 puts it at
                // the bottom, 48 centres it, and any other value leaves imageY unchanged.
                if ((layoutFlags & 0x30) == 32)
                    imageY = preferredHeight - imageHeight;
                else if ((layoutFlags & 0x30) == 48)
                    imageY = (preferredHeight - imageHeight) / 2;
            }
        } else if (fillImage != null) {
            contentHeight = fillImage.getHeight();
        } else {
            // Without a preferred height or an image, the bar is 10 pixels tall.
            contentHeight = 10;
        }
        if (contentHeight < labelHeight) contentHeight = labelHeight;
        // Width is chosen in this order: image width, then preferred width (both plus labelWidth),
        // then the height argument when aligned, then a third of height (at least 10) when bit
        // 0x400 is set, and otherwise all of width.
        if (fillImage != null && !indefinite && preferredWidth == 0)
            contentWidth = fillImage.getWidth() + labelWidth;
        else if (preferredWidth > 0)
            contentWidth = preferredWidth + labelWidth;
        else if (aligned)
            contentWidth = height;
        else if ((layoutFlags & 0x400) == 1024)
            contentWidth = Math.max(height / 3, 10);
        else
            contentWidth = width;

        if (indefinite) {
            // determine maxValue for animation
            if (fillImage != null) {
                // Continuous animation ranges over pixels and incremental animation over whole
                // image tiles; without an image there are 20 steps.
                if (value == Gauge.CONTINUOUS_IDLE || value == Gauge.CONTINUOUS_RUNNING)
                    maxValue = contentWidth;
                else
                    maxValue = contentWidth / fillImage.getWidth();
            } else {
                maxValue = 20;
            }
            // (re)create buffer
            int drawWidth = contentWidth - labelWidth;
            int drawHeight = contentHeight;
            // createImage needs a positive size, so a gauge laid out with no room fails here.
            if (drawWidth <= 0 || drawHeight <= 0)
                throw new IllegalArgumentException("invalid lineWidth for gauge: " + height);
            filledImage = Image.createImage(drawWidth, drawHeight);
            paintIndefinite();
        } else if (fillImage == null) {
            // A definite gauge builds its fill here, once the sizes are known.
            buildFillImage();
        }
    }

    protected String getTypeName() { return "gauge"; }

    public void applyStyle(Style2 style) {
        super.applyStyle(style);
        // Style integer 18 sets the fill colour; integer 21 with a value of 0 selects the ticked
        // fill, and any other value selects the solid fill.
        Integer i = style.getInteger(18);
        if (i != null) fillColor = i.intValue();
        i = style.getInteger(21);
        if (i != null) {
            if (i.intValue() == 0) fillStyle = 1;
            else fillStyle = 0;
        }
        // Label settings are skipped for indefinite gauges, which hide the label.
        if (maxValue == Gauge.INDEFINITE) return;
        Boolean b = style.getBoolean(25);
        if (b != null) labelVisible = b.booleanValue();
        if (style.font != null) labelFont = style.font;
        labelColor = style.getColor();
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        if (!interactive) return false;
        // LEFT and RIGHT step the value by one and notify only when it changes, yet the key is
        // consumed even at 0 or maxValue.
        if (gameAction == Canvas.RIGHT) {
            if (value < maxValue) {
                setValue(++value);
                notifyChanged();
            }
            return true;
        } else if (gameAction == Canvas.LEFT) {
            if (value > 0) {
                setValue(--value);
                notifyChanged();
            }
            return true;
        }
        return false;
    }

    public boolean tick() {
        boolean result = super.tick();
        // While an item animation runs, its result is returned and the gauge animation waits.
        if (animation != null) return result;
        if (indefinite && value == Gauge.CONTINUOUS_RUNNING && shown) {
            animOffset++;
            if (fillImage == null) {
                // Without an image, the stripe phase cycles through 0..tickGap + tickWidth (0..9
                // by default), so the pattern repeats without a jump.
                if (animOffset > tickGap + tickWidth)
                    animOffset = 0;
                paintIndefinite();
            } else {
                // With an image, it slides out past maxValue, which is the content width, and then
                // re-enters from one image width to the left.
                if (animOffset > maxValue)
                    animOffset = -fillImage.getWidth();
            }
            return true;
        }
        return result;
    }

    /**
     * Stops scheduler callbacks while hidden; activate registers again.
     */
    protected void hideContent() {
        super.hideContent();
        if (indefinite && value == Gauge.CONTINUOUS_RUNNING) AnimationScheduler.unregister(this);
        active = false;
    }

    protected void activate() {
        super.activate();
        // Registers only a running indefinite gauge; setting active then lets setValue register
        // later changes directly.
        if (indefinite && value == Gauge.CONTINUOUS_RUNNING) AnimationScheduler.register(this);
        active = true;
    }
}
