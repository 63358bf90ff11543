package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that SceneCanvas shows on its one full-screen canvas: the canvas hands its events and
 * its paint over to the current FormScreen.
 */
public interface FormScreen
{
	public void showNotify();

	public void hideNotify();

	public void keyPressed(int keyCode);

	public void keyRepeated(int keyCode);

	public void keyReleased(int keyCode);

	public void sizeChanged(int width, int height);

	/**
	 * Paints the whole screen with the Graphics the canvas hands over.
	 */
	public void paint(Graphics g);
}
