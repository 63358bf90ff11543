/*
 * Draws a "please wait" overlay: the background form, the inherited screen paint and an animated
 * spinner taken from the /sprite.png sheet. prepare sets running and starts a thread that asks
 * SceneCanvas for a refresh every 200 ms until release clears running. paint draws only while
 * running is true. Style values can pin the spinner to a fixed offset instead of the centre.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LoadingScreen
    extends BaseScreen
    implements Runnable
{
    private FormScreen background;
	private Sprite spinner;
    private int canvasWidth;
    private int canvasHeight;
    private int spriteHalfWidth;
    private int spriteHalfHeight;
    private int frameWidth;
    private int frameHeight;
    private int offsetX = -1;
    private int offsetY = -1;
    private boolean pingPong = false;
    private boolean reverse = false;
    private volatile boolean running;

    public LoadingScreen(FormScreen background, Style2 parent) {
        super("", parent, true);

        this.background = background;

        canvasWidth = getWidth();
        canvasHeight = getHeight();

		spinner = null;
		
		// If /sprite.png cannot be loaded, spinner stays null and paint draws only the background
		// and screen.
		try {
			Image image = Image.createImage("/sprite.png");
			frameWidth = image.getWidth();
			// The sheet holds 12 frames stacked vertically, each as wide as the image; a
			// 480-pixel-tall image gives 40-pixel frames.
			frameHeight = image.getHeight() / 12;
			
            spinner = new Sprite(image, frameWidth, frameHeight);
            
            spriteHalfWidth = frameWidth / 2;
            spriteHalfHeight = frameHeight / 2;

            pingPong = false;
        } catch (IOException e) {
        }

        running = false;
    }

    public void paint(Graphics g) {
        Sprite spinner = this.spinner; // release() may clear the field while a paint runs
        canvasWidth = getWidth();
        // Height is fixed at 432 here, while width follows the canvas.
        canvasHeight = 432;

        if (running) {
            if (background != null) {
                background.paint(g);
            }

            super.paint(g);

            int x, y;

            if (spinner != null) {
                x = (canvasWidth / 2) - spriteHalfWidth;
                y = (canvasHeight / 2) - spriteHalfHeight;

                // -1 means unset, so the spinner is centred. Other negative values count back from
                // the right or bottom edge; for example offsetX -50 on a 240-wide screen gives x
                // 190.
                if (offsetX != -1) {
					if (offsetX >= 0) {
						x = offsetX;
					}
					else {
						x = screenWidth + offsetX;
					}
				}

                if (offsetY != -1) {
					if (offsetY >= 0) {
						y = offsetY;
					}
					else {
						y = screenHeight + offsetY;
					}
                }

                g.translate(x, y);
                spinner.paint(g);
                // Subtracting the current translation returns the origin to 0,0, whatever
                // translation was in place before.
                g.translate(-g.getTranslateX(), -g.getTranslateY());

                if (pingPong) {
                    if ((spinner.getFrame() + 1) >= spinner.getFrameSequenceLength()) {
                        reverse = !reverse;
                    } else if ((spinner.getFrame() == 0) && reverse) {
                        reverse = !reverse;
                    }

                    if (reverse) {
                        spinner.prevFrame();
                    } else {
                        spinner.nextFrame();
                    }
                } else {
                    // Each paint moves the spinner on by one frame.
                    spinner.nextFrame();
                }
            }
        }
    }
    
    public void applyStyle(Style2 attributes) {
        super.applyStyle(attributes);

        Integer i = attributes.getInteger(304);

        if (i != null) {
            offsetX = i.intValue();
        }

        i = attributes.getInteger(224);

        if (i != null) {
            offsetY = i.intValue();
        }
    }

    /**
     * Each call starts one more refresh thread; each loop ends once release clears running.
     */
    public void prepare() {
        // running must be true before the thread starts, or the loop in run would exit at once.
        running = true;

        new Thread(this).start();
    }

    /**
     * Clearing running stops the refresh loop after its current sleep and refresh.
     */
    public void release()
    {
		running = false;
	  background = null;
		spinner = null;
    }

    public void run() {
    	try {
	        while (running) {
	            try {
	                Thread.sleep(200);
	            } catch (InterruptedException e) {}
	
	            SceneCanvas.refresh(this);
	        }
    	} catch (Exception error) {
    		M2Active.getInstance().
    			showFatalError("PW UCEX: " + error.getMessage(), false);
    	} catch (Error error) {
    		M2Active.getInstance().showFatalError("PW UCER: " + error.getMessage(), false);
    	}
    }
    
    protected String getStyleName() {
        return "PleaseWaitCanvasTransparentStyle";
    }
}
