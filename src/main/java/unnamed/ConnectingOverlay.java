package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* A 'connecting' indicator that can be placed over the current screen.
*/
class ConnectingOverlay implements Overlay {
    
    /**
    * Path to the connecting Image
    */
    private String imagePath;
    
    /**
    * Value passed to the sprite cache together with the image path
    */
    private int animationSpeed;

    /**
    * x-offset on the Canvas, negative values count from the right edge
    */
    private int offsetX;

    /**
    * y-offset on the Canvas, negative values count from the bottom edge
    */
    private int offsetY;
    
    /**
    * Width of the Canvas to position the window against.
    */
    private int screenWidth;
    
    /**
    * Height of the Canvas to position the window against.
    */
    private int screenHeight;

    /**
    * The NetworkInfo instance we're attached to.
    */
    private final NetworkInfo owner;
    
    ConnectingOverlay(final NetworkInfo owner) {
        super();
        this.owner          = owner;
        imagePath           = "/connecting.png";
        animationSpeed      = 10;
        // A negative offset counts from the right edge: with a width of 240, -45 gives x = 195.
        offsetX             = -45;
        offsetY             = 7;
    }

    /**
     * Always visible while in the overlay list. Removal happens only through dismiss.
     */
    public boolean isVisible() {
        return true;
    }
    
    public boolean keyPressed(Canvas canvas, int keyCode) {
        return false;
    }

    public boolean keyRepeated(Canvas canvas, int keyCode) {
        return false;
    }

    public boolean keyReleased(Canvas canvas, int keyCode) {
        return false;
    }

    public void paint(Graphics g) {
        SpriteEntry entry = SpriteCache.getInstance()
                                        .acquire(imagePath, animationSpeed, this);
        int x = offsetX;
        int y = offsetY;
        if(x<0) {
            x += screenWidth;
        }
        if(y<0) {
            y += screenHeight;
        }

        // Shifted another 20 pixels left while loading, so x = 175 in the example above.
        if( M2Active.getInstance().isLoading() ) {
            x -= 20;
        }
        
        
        entry.sprite.setPosition(x, y  );
        entry.sprite.paint(g);
    }

    /**
     * Must be called before paint. Until then the width is 0, so x = -45 lies off-screen.
     */
    public void setSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    /**
     * showCurrent runs after the list change so the screen reflects the removal.
     */
    public void dismiss() {
        Overlays.getInstance().remove(this);
        Overlays.getInstance().showCurrent();
    }

    public void show() {
        Overlays.getInstance().add(this);
        Overlays.getInstance().showCurrent();
    }
    
}
