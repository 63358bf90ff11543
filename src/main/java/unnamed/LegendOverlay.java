/*
 * Paints a full-screen translucent dark backdrop, with a centered legend image and two zoom icons
 * on top of it. The three images are loaded once when the class initializes. The backdrop is built
 * lazily in draw and kept in static fields until the requested size changes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LegendOverlay {
    private static volatile Image legendImage = null;
    private static volatile Image zoomInImage = null;
    private static volatile Image zoomOutImage = null;
    private static volatile Image legendCache = null;
    private static volatile int cachedWidth = 0;
    private static volatile int cachedHeight = 0;
    
    static {
        try {
            legendImage = Image.createImage("/legend.png");
            zoomInImage = Image.createImage("/zoomin.png");
            zoomOutImage = Image.createImage("/zoomout.png");
    	} catch (IOException e) {
    		e.printStackTrace();
        }
    }

    public LegendOverlay() {
    }

    public static void draw(Graphics g, int state, int width, int height, boolean noMap) {
        // A state of zero means the legend is hidden, so nothing is drawn and no backdrop is
        // built.
        if(state == 0)
            return;
        
        // rebuild the backdrop when there is none or the size changed
        if (legendCache == null || cachedWidth != width || cachedHeight != height) {
            Image tmpImage = Image.createImage(width, height);
            Graphics tmpGfx = tmpImage.getGraphics();
            tmpGfx.setColor(0x3a3a3a);
            tmpGfx.fillRect(0, 0, width, height);
            
            // lower the alpha to make the backdrop translucent
            int rgb[] = new int[width * height];
    		tmpImage.getRGB(rgb, 0, width, 0, 0, width, height);
            for (int i = 0; i < rgb.length; i++) {
            	// The fill is opaque, so each pixel is 0xff3a3a3a. The mask keeps the colour and
            	// turns the alpha byte into 0x75, giving 0x753a3a3a.
            	rgb[i] = rgb[i] & 0x75ffffff;   
            }
            tmpImage = null;
            
            legendCache = Image.createRGBImage(rgb, width, height, true);
            cachedWidth = width;
            cachedHeight = height;
    	}
    	
    	if(legendImage != null){
    		int x = width / 2;
            int y = height / 2;
            
            if (legendCache != null) {
                g.drawImage(legendCache, 0, 0 , Graphics.TOP | Graphics.LEFT);
            }
            
            g.drawImage(legendImage, x, y , Graphics.HCENTER | Graphics.VCENTER);
            
            if (zoomInImage != null) {
                g.drawImage(zoomInImage, 5, 3 , Graphics.TOP | Graphics.LEFT);
            } 
            if (zoomOutImage != null) {
                g.drawImage(zoomOutImage, 5, 108, Graphics.BOTTOM | Graphics.LEFT);
            }

    	} else {
    		System.out.println("Legend image nog loaded ?");
    	}
	}
}
