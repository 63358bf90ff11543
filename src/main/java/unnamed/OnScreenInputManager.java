/*
 * Draws an on-screen keyboard as an overlay. setEditable adds it to the Overlays list and release
 * removes it. paint draws nothing unless visible. While the static lowercase flag is set it draws
 * only a small tab. Otherwise it draws the expanded panel with a QWERTY or symbol grid, a shift
 * button, a backspace key and a bottom row, and it records the keys drawn and their positions.
 * Every size comes from width and height, so setSize must come first, and the expanded state calls
 * font.wrap, so font must not be null by then. Pointer and drag input is ignored, and a key press
 * acts only on FIRE.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OnScreenInputManager implements KeyHandler, Overlay
{

    /**
     * Only removes the overlay; the visible and active flags are left unchanged.
     */
    public void release()
    {
        Overlays.getInstance().remove(this); // self-management
    }

    /**
     * The key, pointer and drag handlers ignore their coordinates and always return false.
     */
    public boolean handleKey(int x, int y)
    {
        return false;
    }

    public boolean handlePointer(int x, int y)
    {
        return false;
    }

    public boolean handleDrag(int x, int y)
    {
        return false;
    }

    /**
     * Adds itself to Overlays on every call. showReturn decides whether drawSpecialRow draws the
     * return button, and active is what isActive reports.
     */
    public void setEditable(boolean showReturn)
    {
        Overlays.getInstance().add(this); // self-management

        this.showReturn=showReturn;

        this.active=true;
    }

    /**
     * Always true; whether anything is drawn depends on the visible field checked in paint.
     */
    public boolean isVisible()
    {
        return true;
    }

    /**
     * getGameAction maps the device key code, FIRE sends the chat message, and false is returned
     * in every case.
     */
    public boolean keyPressed(Canvas canvas, int keyCode)
    {
        if(canvas.getGameAction(keyCode)==Canvas.FIRE)
        {
            ChatClient.getInstance().sendMessage();
        }

        return false;
    }

    public boolean keyRepeated(Canvas canvas, int keyCode)
    {
        return false;
    }

    public boolean keyReleased(Canvas canvas, int keyCode)
    {
        return false;
    }

    /**
     * activate and deactivate only switch the visible flag that paint checks.
     */
    public void activate()
    {
        this.visible=true;
    }

    public void deactivate()
    {
        this.visible=false;
    }

    public void paint(Graphics g)
    {
        if(visible)
        {
            // Ten keys with 2-pixel gaps fill the width: a width of 240 gives keyWidth 22 and
            // keyHeight 25, and 10 times 24 is 240.
            keyWidth=(width/10)-2; // with 2 pixels margin between
            keyHeight=keyWidth+3; // standard aspect ratio

            if(lowercase)
            {
                // small handle
                drawHandle(g);
            }
            else
            {
                // paintExpanded sets top and, through drawSpecialRow, sets left to 2, so it must
                // run before the positions below are computed. With height 320 and keyHeight 25,
                // top is 320 - 110 = 210.
                paintExpanded(g);

                if(symbolsMode)
                {
                    // Each symbol set has 22 characters, one for each of the 22 positions below;
                    // shifted picks the second set.
                    char[] keySymbols1 =
                    {
                        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
                        ')', '(', ':', ',', '.', '&', '?', '!', '@', '\'',
                        '/', '\\'
                    };

                    char[] keySymbols2 =
                    {
                        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0',
                        '>', '<', '#', '"', '.', '-', '+', '$',
                        '\u20ac', // Euro sign (currency)
                        '_', '=', '*'
                    };

                    // Indices 0 to 9 run left to right from the left edge: four keys in row 0,
                    // four in row 1 and two in row 2 at the third and fourth columns. Indices 10
                    // to 21 run leftwards from the right edge: five in row 0, five in row 1 and
                    // two in row 2 at the fourth and fifth columns from the right. With width 240
                    // and keyWidth 22, index 10 sits at x 216.
                    int[][] keyPositions =
                    {
                        {
                            left, top + 2
                        },
                        {
                            left + keyWidth + 2,
                            top + 2
                        },
                        {
                            left + 2 * keyWidth + 4,
                            top + 2
                        },
                        {
                            left + 3 * keyWidth + 6,
                            top + 2
                        },
                        {
                            left,
                            top + keyHeight + 4
                        },
                        {
                            left + keyWidth + 2,
                            top + keyHeight + 4
                        },
                        {
                            left + 2 * keyWidth + 4,
                            top + keyHeight + 4
                        },
                        {
                            left + 3 * keyWidth + 6,
                            top + keyHeight + 4
                        },
                        {
                            left + 2 * keyWidth + 4,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + 3 * keyWidth + 6,
                            top + 2 * keyHeight + 6
                        },
                        {
                            width - keyWidth - 2,
                            top + 2
                        },
                        {
                            width - 2 * keyWidth - 4,
                            top + 2
                        },
                        {
                            width - 3 * keyWidth - 6,
                            top + 2
                        },
                        {
                            width - 4 * keyWidth - 8,
                            top + 2
                        },
                        {
                            width - 5 * keyWidth - 10,
                            top + 2
                        },
                        {
                            width - keyWidth - 2,
                            top + keyHeight + 4
                        },
                        {
                            width - 2 * keyWidth - 4,
                            top + keyHeight + 4
                        },
                        {
                            width - 3 * keyWidth - 6,
                            top + keyHeight + 4
                        },
                        {
                            width - 4 * keyWidth - 8,
                            top + keyHeight + 4
                        },
                        {
                            width - 5 * keyWidth - 10,
                            top + keyHeight + 4
                        },
                        {
                            width - 4 * keyWidth - 8,
                            top + 2 * keyHeight + 6
                        },
                        {
                            width - 5 * keyWidth - 10,
                            top + 2 * keyHeight + 6
                        },

                    };

                    if(shifted)
                    {
                        keys = keySymbols2;
                    }
                    else
                    {
                        keys = keySymbols1;
                    }

                    this.keyPositions = keyPositions;
                }
                else
                {
                    char[] keySymbols =
                    {
                        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
                        'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
                        'z', 'x', 'c', 'v', 'b', 'n', 'm'
                    };

                    // Ten keys in the top row, nine in the middle row shifted by half a key, and
                    // seven in the bottom row starting 1.5 keys in to leave space for shift, which
                    // gives 26 positions for the 26 letters. With keyWidth 22 and left 2, the
                    // middle row starts at x 13 and the bottom row at x 37.
                    int[][] keyPositions =
                    {
                        {
                            left, top + 2
                        },
                        {
                            left + keyWidth + 2, top + 2
                        },
                        {
                            left + 2 * keyWidth + 4,
                            top + 2
                        },
                        {
                            left + 3 * keyWidth + 6,
                            top + 2
                        },
                        {
                            left + 4 * keyWidth + 8,
                            top + 2
                        },
                        {
                            left + 5 * keyWidth + 10,
                            top + 2
                        },
                        {
                            left + 6 * keyWidth + 12,
                            top + 2
                        },
                        {
                            left + 7 * keyWidth + 14,
                            top + 2
                        },
                        {
                            left + 8 * keyWidth + 16,
                            top + 2
                        },
                        {
                            left + 9 * keyWidth + 18,
                            top + 2
                        },
                        {
                            left + keyWidth / 2, top + keyHeight + 4
                        },
                        {
                            left + ((int)(1.5 * keyWidth)) + 2,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(2.5 * keyWidth)) + 4,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(3.5 * keyWidth)) + 6,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(4.5 * keyWidth)) + 8,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(5.5 * keyWidth)) + 10,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(6.5 * keyWidth)) + 12,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(7.5 * keyWidth)) + 14,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(8.5 * keyWidth)) + 16,
                            top + keyHeight + 4
                        },
                        {
                            left + ((int)(1.5 * keyWidth)) + 2,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(2.5 * keyWidth)) + 4,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(3.5 * keyWidth)) + 6,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(4.5 * keyWidth)) + 8,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(5.5 * keyWidth)) + 10,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(6.5 * keyWidth)) + 12,
                            top + 2 * keyHeight + 6
                        },
                        {
                            left + ((int)(7.5 * keyWidth)) + 14,
                            top + 2 * keyHeight + 6
                        },
                    };

                    keys = keySymbols;
                    // keys and keyPositions keep the layout drawn last, as parallel arrays indexed
                    // the same way.
                    this.keyPositions = keyPositions;
                }

                // draw keys
                for(int index = 0; index < keys.length; index++)
                {

                    // fill and draw borders for a nice effect
                    g.setColor(255, 255, 255); // keys background
                    // Each key is filled and then outlined with corner arcs of a quarter of its
                    // width and height.
                    g.fillRoundRect(keyPositions[index][0], keyPositions[index][1], keyWidth,
                        keyHeight, keyWidth / 4, keyHeight / 4);
                    g.setColor(0, 0, 0); // borders for keys
                    g.drawRoundRect(keyPositions[index][0], keyPositions[index][1], keyWidth,
                        keyHeight, keyWidth / 4, keyHeight / 4);

                    WrappedText txt;

                    // When shifted, letters are drawn in upper case; most symbols are unchanged by
                    // toUpperCase.
                    if(shifted) // capitalize on keyboard shift
                    {
                        txt = font.wrap(("" + keys[index]).toUpperCase());
                    }
                    else
                    {
                        txt = font.wrap("" + keys[index]);
                    }

                    // Centres the glyph in the key: a 22-pixel key with an 8-pixel glyph gives
                    // xpos 11 - 4 = 7.
                    int xpos = (keyWidth / 2) - txt.getMaxLineWidth() / 2;

                    int ypos = (keyHeight / 2) - txt.getTotalHeight() / 2;

                    txt.draw(keyPositions[index][0] + xpos, keyPositions[index][1] + ypos, g);
                }

                // shift btn
                g.setColor(155, 155, 155); // button border

                // The shift button takes the left end of row 2 and is 1.5 keys wide, 33 pixels
                // when keyWidth is 22, which matches the gap left before the bottom letter row.
                g.drawRoundRect(left, top + 2 * keyHeight + 6,
                    (int)(1.5 * keyWidth), // extra space for shift
                    keyHeight, keyWidth / 4, keyHeight / 4);

                WrappedText lbl;

                // The label depends on both symbolsMode and shifted, giving four possible texts.
                if(symbolsMode)
                {
                    if(shifted)
                    {
                        lbl = font.wrap("(?@");
                    }
                    else
                    {
                        lbl = font.wrap("$#=");
                    }
                }
                else
                {
                    if(shifted)
                    {
                        lbl = font.wrap("abc");
                    }
                    else
                    {
                        lbl = font.wrap("ABC");
                    }

                }

                lbl.draw(left + 3, top + 2 * keyHeight + 9, g);

                // backspace btn
                g.setColor(155, 155, 155); // button border
                // Backspace takes the right end of row 2, at x 216 when width is 240 and keyWidth
                // is 22.
                g.drawRoundRect(width - keyWidth - 2, top + 2 * keyHeight + 6,
                    keyWidth, keyHeight, keyWidth / 4, keyHeight / 4);

                g.setColor(0, 0, 0); // backspace arrow

                // These three lines form a triangle: both slanted lines start at a point at
                // mid-height near the key's left side and meet a vertical line drawn at the key's
                // horizontal centre.
                g.drawLine(width - keyWidth + 2, top + (int)(2.5 * keyHeight) + 6,
                    width - (keyWidth / 2), top + 2 * keyHeight + 12);

                g.drawLine(width - keyWidth + 2, top + (int)(2.5 * keyHeight) + 6,
                    width - (keyWidth / 2), top + 3 * keyHeight);

                g.drawLine(width - (keyWidth / 2), top + 2 * keyHeight + 12, width - (keyWidth / 2),
                    top + 3 * keyHeight);

                // The bottom row is drawn again here, after the keys; it was first drawn inside
                // paintExpanded.
                drawSpecialRow(g);

            }
        }
    }

    /**
     * Splits width - 4 into a quarter for the symbols button, a half for space and a quarter for
     * return, along the bottom keyHeight pixels. With width 240 the buttons start at x 2, 61 and
     * 179, and the outer ones are 57 wide.
     */
    private void drawSpecialRow(Graphics g)
    {
        // special row
        // symbols button | space | return
        {
            // This sets the shared left field, so every key position computed later in the same
            // paint starts at x 2.
            left = 2;

            // width of row or width/4 for btns
            final int ypos = height - keyHeight; // last row

            g.setColor(155, 155, 155); // button border

            g.drawRoundRect(left, ypos,
                    ((width - 4) / 4) - 2, keyHeight, keyWidth / 4, keyHeight / 4);

            g.drawRoundRect(left + ((width - 4) / 4), ypos,
                    ((width - 4) / 2) - 2, keyHeight, keyWidth / 4, keyHeight / 4);

            g.setColor(0, 0, 0); // label color

            WrappedText val = font.wrap(".?123");

            val.draw(left + 9, ypos + (keyHeight / 4),  // same y offset
                    g);

            if(showReturn)
            {
                // return sends data
                g.setColor(155, 155, 155); // button border

                g.drawRoundRect(left + (int)((width - 4) * 0.75), ypos,
                        ((width - 4) / 4) - 2, keyHeight, keyWidth / 4, keyHeight / 4);

                g.setColor(0, 0, 0); // label color

                // backspaceIcon is static and starts null, in which case the text "return" is
                // drawn instead. The icon is centred at 2 + (int)(236 * 0.875) = 208 when width is
                // 240.
                if(backspaceIcon != null)
                {
                    g.drawImage(backspaceIcon, left + (int)((width - 4) * 0.875),
                            ypos + (keyHeight / 2),  // same y offset
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                else
                {
                    val = font.wrap("return");

                    val.draw(left + (int)((width - 4) * 0.75 + 9.0), ypos + (keyHeight / 4),  // same y offset
                            g);
                }
            }
        }
    }

    /**
     * Uses the keyWidth set at the start of paint. With width 240 the tab is centred at left 109,
     * and a bar barHeight tall sits at the bottom with an upward chevron that peaks at top - 6.
     */
    private void drawHandle(Graphics g)
    {
        top = height;
        left = (width / 2) - (keyWidth / 2);

        // handle only appears in 'show keyboard' state
        g.setColor(252, 206, 84);
        g.fillRect(left, height - barHeight, keyWidth, barHeight); // height of the yellow bar

        g.setColor(0, 0, 0);
        g.drawRect(left, height - barHeight, keyWidth, barHeight); // height of the yellow bar
        g.drawLine(left + 4, top - 2, left + keyWidth - 4, top - 2);
        g.drawLine(left + 4, top - 2, left + (keyWidth / 2), top - 6);
        g.drawLine(left + keyWidth - 4, top - 2, left + (keyWidth / 2), top - 6);
    }

    /**
     * The panel is four rows of keyHeight + 2 plus 2 pixels, 110 when keyHeight is 25, drawn
     * upward from the bottom. The handle sits just above it with a chevron pointing down to top -
     * 2.
     */
    private void paintExpanded(Graphics g)
    {
        // dimensions and keys to draw
        left = 0;
        top = height - (((keyHeight + 2) * 4) + 2); // starting y coord, draw from bottom

        // draw background
        g.setColor(200, 200, 255);
        g.fillRect(left, top, width, ((keyHeight + 2) * 4) + 2 + 2);

        g.setColor(0, 0, 0);
        g.drawRect(left, top, width, ((keyHeight + 2) * 4) + 2 + 2);

        drawSpecialRow(g);

        // draw expanded handle
        g.setColor(252, 206, 84);
        g.fillRect((width / 2) - (keyWidth / 2), top - barHeight, keyWidth, barHeight);
        g.setColor(0, 0, 0);
        g.drawRect((width / 2) - (keyWidth / 2), top - barHeight, keyWidth, barHeight);
        g.drawLine(((width / 2) - (keyWidth / 2)) + 2, top - 6, ((width / 2) + (keyWidth / 2)) - 2,
            top - 6);
        g.drawLine(((width / 2) - (keyWidth / 2)) + 2, top - 6, (width / 2), top - 2);
        g.drawLine(((width / 2) + (keyWidth / 2)) - 2, top - 6, (width / 2), top - 2);
    }

    /**
     * Only stores the size; key sizes and positions are worked out again on every paint.
     */
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public String toString()
    {
        return ("OnScreenInputManager");
    }

    public boolean isActive()
    {
        return active;
    }

    int width, height;

    Font2 font;
    int keyWidth;
    int keyHeight;
    int top;
    int left;

    /**
     * Static, so these flags are shared by all instances and nothing in this class changes them.
     * lowercase shows only the tab, symbolsMode picks the symbol grid, and shifted picks the
     * second symbol set or upper-case letters.
     */
    static boolean lowercase = true, symbolsMode = false, shifted = false;

    boolean visible;

    boolean showReturn;

    /**
     * Static and 0 unless assigned, in which case both handles are drawn with no height.
     */
    static int barHeight;

    char[] keys;

    int[][] keyPositions;

    private boolean active;

    static Image backspaceIcon = null;

}
