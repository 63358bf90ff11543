/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which no registry serves:
 * only the members this program calls. Draws through the MIDP Graphics it wraps; ARGB polygon
 * fills are blended by drawing them as an RGB image with alpha (MicroEmulator's drawRGB writes
 * the pixels over without blending).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Here a class built only by DirectUtils; in the Nokia UI API DirectGraphics is an interface.
 */
public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Sets the colour of the wrapped Graphics; MIDP drawing keeps no alpha, so it is opaque. */
    public void setARGBColor(int argb) {
        g.setColor(argb & 0xffffff);
    }

    /** Fills the polygon of n points with an ARGB colour, even-odd rule. */
    public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            left = Math.min(left, xs[xOffset + i]);
            right = Math.max(right, xs[xOffset + i]);
            top = Math.min(top, ys[yOffset + i]);
            bottom = Math.max(bottom, ys[yOffset + i]);
        }
        left = Math.max(left, g.getClipX());
        top = Math.max(top, g.getClipY());
        right = Math.min(right, g.getClipX() + g.getClipWidth());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (inside(xs, xOffset, ys, yOffset, n, left + x + 0.5, top + y + 0.5)) {
                    pixels[y * w + x] = argb;
                }
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
    }

    private static boolean inside(int[] xs, int xo, int[] ys, int yo, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xo + i], yi = ys[yo + i], xj = xs[xo + j], yj = ys[yo + j];
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
