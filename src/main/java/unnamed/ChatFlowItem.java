/*
 * Shows a ChatFlow model, built from the given items, as a layout item that takes no height and
 * paints nothing until the model reports it is done. Key, show, activation, size and content
 * events set the dirty flag. The next height request that finds dirty set and busy clear queues a
 * ChatFlowLayoutTask on a task queue shared by all instances. Traversal lets the model move the
 * selection, then maps the selected index back to elements to switch their highlight. stop pauses
 * change handling and unloads the model, and dispose drops it.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class ChatFlowItem extends LayoutItem implements ChangeListener,
		RequestFilter {

	ChatFlow model;
	/**
	 * Starts at -1, so the first real width always differs from it and marks the item dirty.
	 */
	int itemWidth = -1;
	/**
	 * While set, each height request with busy clear queues another layout task.
	 */
	boolean dirty = true;
	boolean keyLocked;
	/**
	 * Static, so every ChatFlowItem hands its layout work to this one queue.
	 */
	private static TaskQueue worker = new TaskQueue(M2Active.getInstance(), 8);
	boolean paused = false;
	/**
	 * While true, getHeightForWidth reports the model's current height without queuing another
	 * layout task.
	 */
	boolean busy = false;
	Object lock = new Object();

	public ChatFlowItem(String name, Vector items, Style2 style) {
		super(name, style);
		model = new ChatFlow(items);
		model.addListener(this);
	}

	protected int getHeightForWidth(int width) {
		if (model == null) {
			return 0;
		}
		// Until the model is done, the item takes no vertical space.
		if (!isDone()) {
			return 0;
		}
		if (width <= 0) {
			width = 1;
		}
		if (width != itemWidth) {
			dirty = true;
			itemWidth = width;
		}

		int height = 1;
		// The task runs later on the queue, so this returns the height of the previous layout. For
		// example, after a change from 240 to 320 wide, the old height is reported until the model
		// lays out again.
		if ((model != null) && dirty && !busy) {
			worker.enqueue(new ChatFlowLayoutTask(this, width));
			height = model.getContentHeight();
		} else if (model != null) {
			height = model.getContentHeight();
		}

		return height;
	}

	protected int getPreferredWidth(int maxWidth) {
		return 1024;
	}

	protected void paintContent(Graphics g, int w, int h) {
	
		if (!isDone()) {
			return;
		}
		if (model != null) {
			model.paint(g);
		}
	}

	protected void onKeyEvent(int keyCode) {
		if (model == null) {
			return;
		}

		// FIRE runs the model's selected command through the application's command handler,
		// against the displayable now on screen. The key is still passed to the superclass
		// afterwards.
		if (mapKeyToAction(keyCode) == Canvas.FIRE) {
			ExtendedCommand c = model.getSelectedCommand();
			if (c != null) {
				M2Active.getInstance().commandAction(c,
						SceneCanvas.getCurrentDisplayable(
								Display.getDisplay(M2Active.getInstance())));
			}
		}
		
		super.onKeyEvent(keyCode);
		
	}

	protected boolean onTraverse(int gameAction, int w, int h, int[] visRect_inout) {
	
		// no game action is treated as DOWN
		if (gameAction == 0) {
			gameAction = Canvas.DOWN;
		}
		if (model == null) {
			return true;
		}
		
		// get original selected element
		ElementData originalSelected = null;
		// The selected index counts selectable elements only, so it is mapped to an element by
		// counting them. With items text, link, text, link, index 1 is the element at position 3.
		if (model.getSelectedIndex() >= 0) {
			int count = 0;
			for (int i = 0; i < model.items.size(); i++) {
				if (((ElementData) model.items.elementAt(i)).isSelectable()) {
					if (count == model.getSelectedIndex()) {
						originalSelected = (ElementData) model.items.elementAt(i);
						break;
					}
					count++;
				}
			}
		}
		
		// A key the model handled may have moved the selection, so layout is redone.
		boolean handled = model.handleKey(gameAction, w, h, visRect_inout);
		if (handled) {
			dirty = true;
		}
		
		// get new selected element
		ElementData newSelection = null;
		if (model.getSelectedIndex() >= 0) {
			int count = 0;
			for (int i = 0; i < model.items.size(); i++) {
				if (((ElementData) model.items.elementAt(i)).isSelectable()) {
					if (count == model.getSelectedIndex()) {
						newSelection = (ElementData) model.items.elementAt(i);
						break;
					}					
					count++;							
				}
			}
		}
		
		// The element that loses selection is shown unselected again, and the new one selected, but
		// only if it really changed.
		if (handled && originalSelected != null) {
			if (null != originalSelected.getStyle()) {
				originalSelected.setSelected(false);
			}
		}
		// Elements without a style are never toggled, and the new element is highlighted only when
		// it differs from the old one.
		if (newSelection != null && newSelection.getStyle() != null && newSelection != originalSelected) {
			newSelection.setSelected(true);
		}
		
		return handled;
	}
	
	/**
	 * On showing, the selected element is shown unselected and the selection reset, so the item never
	 * opens with a stale highlight.
	 */
	protected void onShow() {
		if (model != null) {

	        ElementData originalSelected = null;
	        // get selected
	        if (model.getSelectedIndex() >= 0) {
	            int count = 0;
	            for (int i = 0; i < model.items.size(); i++) {
	                if (((ElementData) model.items.elementAt(i)).isSelectable()) {
	                    if (count == model.getSelectedIndex()) {
	                        originalSelected = (ElementData) model.items.elementAt(i);
	                        break;
	                    }                   
	                    count++;                            
	                }
	            }
	        }
		    if (originalSelected != null) {
		    	if (null != originalSelected.getStyle()) {
		    		originalSelected.setSelected(false);
		    	}
		    }   
			// After the old highlight is cleared, the model's selection is reset and a relayout is
			// requested.
			model.resetSelection();
			dirty = true;
		}
	}
	
	/**
	 * Change notices are ignored once stop has set paused.
	 */
	public void contentChanged() {
		if (!paused) {
			dirty = true;
			invalidateLayout();
			repaint();
		}
	}

	/**
	 * Reports whether the model has a focusable element, and marks the item dirty when it has.
	 * With no model, the item counts as ready.
	 */
	public boolean isReady() {
		if (model != null) {
			boolean hasFocusable = model.hasFocusable();
			if (hasFocusable) {
				dirty = true;
			}
			return hasFocusable;   
		}

		return true;
	}

	public void dispose() {
		// Once the model is null, isDone is false, so height requests return 0 and painting does
		// nothing.
		if (model != null) {
			model.dispose();
			model = null;
		}
	}

	public void stop() {
		// paused is set under the lock before the model is unloaded, so later change notices no
		// longer relayout or repaint.
		synchronized (lock) {
			paused = true;
		}
		if (model != null) {  
	        ElementData originalSelected = null;
	        // get selected
	        if (model.getSelectedIndex() >= 0) {
	            int count = 0;
	            for (int i = 0; i < model.items.size(); i++) {
	                if (((ElementData) model.items.elementAt(i)).isSelectable()) {
	                    if (count == model.getSelectedIndex()) {
	                        originalSelected = (ElementData) model.items.elementAt(i);
	                        break;
	                    }                   
	                    count++;                            
	                }
	            }
	        }
	        if (originalSelected != null) {
	            if (null != originalSelected.getStyle()) {
	                originalSelected.setSelected(false);
	            }
	        }  
			model.unload();
		}
	}

	protected boolean handleKey(int gameCode, int gameAction) {
		// key code 10, or FIRE (8) while key locked, closes the item
		if (gameCode == 10 || (gameAction == Canvas.FIRE && keyLocked)) {
			// The key still goes to the superclass before the item deactivates and the key is
			// reported as consumed.
			super.handleKey(gameCode, gameAction);
			deactivate();
			return true;
		} else {
			return super.handleKey(gameCode, gameAction);
		}
	}

	protected void activate() {
		// Marked dirty before the superclass runs, so the next height request queues a fresh
		// layout.
		dirty = true;
		super.activate();
	}

	protected void onSizeChanged(int w, int h) {
		dirty = true;
		super.onSizeChanged(w, h);
	}

	public ChatFlow getModel() {
		return model;
	}

	public boolean accept(TextFilter ev) {
		return model.accept(ev);
	}

	/**
	 * A disposed item is never done.
	 */
	public boolean isDone() {
		if (model != null) {
			return model.isDone();
		} else {
			return false;
		}
	}
	
}
