/*
 * Shows FormScreen scenes on one shared full-screen canvas and passes other displayables straight
 * to the Display. show records the active scene in the single instance. While a scene is set, the
 * canvas forwards visibility, key, size and paint callbacks to it. refresh, refreshRegion and
 * isCurrent go through the shared canvas for FormScreens, because those screens are drawn by it
 * and are not shown themselves.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SceneCanvas extends Canvas
{
    /**
     * Created by the first show of a FormScreen and reused afterwards; the constructor is private,
     * so show is the only place that creates it.
     */
    public static SceneCanvas instance = null;
    protected FormScreen scene = null;
    protected Displayable displayable = null;
    
    private SceneCanvas() {
        super();
        setFullScreenMode( true );
    }
    
    protected void hideNotify() {
        if ( scene != null )
            scene.hideNotify();
    }
    
    protected void showNotify() {
        if ( scene != null )
            scene.showNotify();
    }
    
    protected void keyPressed( int key ) {
        if ( scene != null )
            scene.keyPressed( key );
    }
    
    protected void keyRepeated( int key ) {
        if ( scene != null )
            scene.keyRepeated( key );
    }
    
    protected void keyReleased( int key ) {
        if ( scene != null )
            scene.keyReleased( key );
    }
    
    protected void sizeChanged( int w, int h ) {
        if ( scene != null )
        {
            scene.sizeChanged( w, h );
            instance.repaint();
        }
    }
    
    protected void paint( Graphics g )
    {
        if ( scene != null )
            scene.paint( g );
    }
    
    public static void show( Display display, Displayable d ) {
        if ( d == null ) {
            display.setCurrent( null );
            return;
        }
        
        // let system handle others
        if ( ! ( d instanceof FormScreen ) ) {
        	// Switching to a system screen hides the hosted scene and forgets it, so the canvas
        	// forwards nothing until the next FormScreen arrives.
        	if ( instance != null && instance.scene != null && instance.displayable != d )
            {
                instance.scene.hideNotify();
                instance.scene = null;
                instance.displayable = null;
            }
            display.setCurrent( d );
            return;
        }
        
        // use our custom full screen Canvas for FormScreen's
        FormScreen next = (FormScreen)d;
        FormScreen curr = null;
        if ( instance == null )
            instance = new SceneCanvas();
        else
            curr = instance.scene;
        
        // A popup with no target of its own returns to whatever the canvas showed before it; the
        // identity check stops a repeated show from pointing the popup at itself.
        if ( d instanceof Alert && instance.displayable != d )
        {
            Alert popup = (Alert)d;
            if ( popup.nextDisplayable == null )
            {
                popup.nextDisplayable = instance.displayable;
            }
        }
        
        // The new screen is notified before the old one is hidden, so for a short time both count
        // as shown.
        // The canvas shows d before d is notified, so the animation thread never finds the new
        // current screen differing from the shown one and stops ticking it.
        instance.scene = next;
        instance.displayable = d;
        next.showNotify();
        
        if ( curr != null && curr != next )
            curr.hideNotify();
        
        // The style registry's current screen is cleared unless d is that screen or is a
        // BaseScreen.
        if ( StyleRegistry.currentScreen != d 
          && !(d instanceof BaseScreen) )
            StyleRegistry.currentScreen = null;
        
        // A canvas that is already on screen only needs a repaint to draw the new scene.
        if ( !instance.isShown() )
            display.setCurrent( instance );
        else
            instance.repaint();
    }
    
    public static Displayable getCurrentDisplayable( Display display ) {
        // Once the canvas exists, this returns its recorded displayable, which is null after a
        // system screen has replaced the last scene.
        if ( instance != null )
            return instance.displayable;
        else
            return display.getCurrent();
    }
    
    public static void refresh( Canvas scene ) {
        if ( scene == null )
            return;
        
        if ( ! ( scene instanceof FormScreen ) )
            scene.repaint();
        else if ( instance != null )
            instance.repaint();
        else
            scene.repaint();
    }
    
    public static void refreshRegion( Canvas scene, int x, int y, int w, int h ) {
        if ( scene == null )
            return;
        
        if ( ! ( scene instanceof FormScreen ) )
            scene.repaint( x, y, w, h );
        else if ( instance != null )
            instance.repaint( x, y, w, h );
        else
            scene.repaint( x, y, w, h );
    }
    
    public static boolean isCurrent( Displayable d ) {
        // While the canvas is visible, d counts as current only if it is the hosted displayable.
        if ( instance != null
          && instance.isShown() )
            return d == instance.displayable;
        else
            return d.isShown();
    }
}
