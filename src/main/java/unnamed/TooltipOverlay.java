/*
 * Shows queued tooltips one at a time as a coloured box anchored to the bottom edge and offset by
 * each tooltip's position. add and clear change a synchronized queue. Each isVisible call counts
 * down the current tooltip, disposes it when the count reaches zero, and builds a ChatFlow for the
 * next queued one, returning true whenever the shown box changes. paint draws the background, the
 * border and the laid-out flow, and a key press ends the current tooltip early once more than five
 * countdown steps have passed.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TooltipOverlay implements Overlay {

	int width = 0;
	int height = 0;
	
	Vector pendingQueue;
	String currentText;
	
	int remainingTime;
	int totalTime;
	
	ChatFlow currentBox;
	
	int boxHeight = 0;
	int contentWidth = 0;
	
	int boxX = 0;
	int boxY = 0;
	int boxTop;
	
	int defaultColors[] = { 220, 234, 244 };
	/**
	 * Current background RGB, replaced by each tooltip's values or by the defaults.
	 */
	int colors[] = { 220, 234, 244 };
	
	Hashtable blockAttributes = new Hashtable();
	Hashtable blockStyles = new Hashtable();

	public TooltipOverlay() {
		blockAttributes.put("valign", "bottom");
		blockStyles.put("display", "float-left");
		pendingQueue = new Vector();
	}

	public void paint(Graphics graphics) {
		// Nothing is drawn until setSize gives a size.
		if(width == 0 || height == 0) return;
		if(currentBox == null) return;
		
		int startLeft = boxX;
		// The panel top is boxHeight above height + boxY: a height of 320, boxY of 0 and boxHeight
		// of 25 give 295, and the panel is 8 pixels taller than the box.
		boxTop = height + boxY - boxHeight;
		int panelHeight = boxHeight + 8;
		
		graphics.setColor(colors[0], colors[1], colors[2]);
		graphics.fillRect(startLeft + 1, boxTop, width - 1, panelHeight);
		graphics.setColor(102, 153, 204);
		graphics.drawRect(startLeft + 1, boxTop, width - 1, panelHeight);
		// Centres the flow vertically in the panel, 8 pixels in from its left edge.
		graphics.translate(startLeft + 8, boxTop + (panelHeight / 2)- currentBox.getContentHeight() / 2);
		currentBox.paint(graphics);
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void add(Tooltip tooltip) {
		synchronized(pendingQueue) {
			pendingQueue.addElement(tooltip);
		}

	}
	
	public void clear() {
		synchronized(pendingQueue) {
			pendingQueue.removeAllElements();
		}
	}

	public boolean isVisible() {
		boolean refresh = false;
		// An expired tooltip is disposed and reported as a change.
		if(currentBox != null && remainingTime == 0) {
			currentBox.dispose();
			currentBox = null;
			refresh = true;
		}
				
		if(remainingTime > 0) remainingTime--;
		if(currentBox == null && pendingQueue.size() > 0) {
			// Queued tooltips wait until the overlay has a size.
			if(width == 0 || height == 0) return refresh;
			synchronized(pendingQueue) {
				// Tooltips are taken in the order they were added.
				Tooltip next = (Tooltip)pendingQueue.elementAt(0);
				pendingQueue.removeElementAt(0);
				boxX = next.getX();
				boxY = next.getY();
				
				currentText = next.getName();
				
				if (next.getValues() != null) {
					colors = next.getValues();
				} else {
					colors = defaultColors;
				}
				
				Vector nFields = new Vector();
				nFields.addElement(new Style(blockAttributes, currentText, "small"));
				if (next.getSubtitle() != null) nFields.addElement(new Cell(blockStyles, next.getSubtitle(), null, null, null));
				
				currentBox = new ChatFlow(nFields);
				currentBox.layout(width - 8);
				boxHeight = currentBox.getContentHeight();
				contentWidth = currentBox.getLayoutWidth();
				// Short flows still get a 25-pixel box.
				if (boxHeight < 25) boxHeight = 25;

				
				refresh = true;
				remainingTime = next.getDelay();
				totalTime = remainingTime;
			}
		}
		return refresh;
	}

	public boolean keyPressed(Canvas canvas, int key) {
        // A key ends the tooltip only after more than five countdown steps; the next isVisible
        // call then disposes it.
        if (currentBox != null && (totalTime - remainingTime) > 5) {
            remainingTime = 0;
        }
		return false;
	}

	public boolean keyReleased(Canvas canvas, int key) {
		return false;
	}

	public boolean keyRepeated(Canvas canvas, int key) {
		return false;
	}

}
