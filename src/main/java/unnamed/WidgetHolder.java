package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a BannerView in a layout item and forwards painting, input, focus, activation and
 * readiness to it. The height it reports is the offset value, which comes from setOffset or
 * onSizeChanged, and not the model's measurement. The methods that need list items, filtering or
 * scrolling treat the model as a MapField.
 */
public class WidgetHolder
    extends LayoutItem
    implements RequestFilter
{
    protected BannerView model;
    private int lastWidth = -1;
    private int offset = 0;
    private int lastMeasure = -1;

    public WidgetHolder(String name, BannerView model, Style2 style) {
        super(name, style);

        this.model = model;
        // Links the model back to this holder as its parent.
        model.parent = this;
    }

	protected int getPreferredWidth(int maxUsableWidth) {
		return 9999;
	}
    
    /**
     * Measures the model and records the result, but reports the stored offset; with offset 120
     * and a measured height of 300, layout gets 120.
     */
    protected int getHeightForWidth(int availableSpace) {
        lastMeasure = model.measureHeight(availableSpace, availableSpace);
        lastWidth = availableSpace;

        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        model.setMaxHeight(offset);
        // Clears the measured flag after handing the model its height, with no repaint requested here.
        initialized = false;
    }

    public boolean hasContent() {
        return model.getItemCount() > 0;
    }
    
    public void relayout() {
    	if ( (null != model) ) {
    		model.relayout();
    	}
    }
    
    public Vector getItems() {
        // Models other than MapField yield a new empty Vector on each call.
        if (model instanceof MapField) {
            return ((MapField)model).getChildren();
        } else {
            return new Vector();
        }
    }
    
    protected void paintContent(Graphics g, int height, int width) {
        model.paint(0, 0, 0, height, g);
    }
    
    protected void onSizeChanged(int width, int height) {
        // A size change updates the stored width and offset and also gives the model its new
        // maximum height.
        lastWidth = width;
        offset = height;
        model.setMaxHeight(height);
    }
    
    protected boolean handleKey(int keyCode, int interval) {
        return model.handleKey(keyCode, interval);
    }
    
    protected boolean handlePointer(int x, int y) {
        return model.handlePointer(x, y);
    }
    
    protected boolean handleDrag(int x, int y) {
        return model.handleDrag(x, y);
    }

    public boolean isReady() {
        return model.isReady();
    }

    protected void showItem(Style2 control) {
        model.showItem(model.getFocus());
        super.showItem(control);
    }

    protected Style2 computeLayout(Style2 control, int requestedSpace) {
        model.computeLayout(model.getFocus(), 0);
        return super.computeLayout(control, requestedSpace);
    }

    protected void activate() {
        model.activate();
    }

    protected void hideContent() {
        model.hideContent();
    }

    /**
     * accept and isDone cast the model without checking, so any model other than a MapField throws
     * ClassCastException here.
     */
    public boolean accept(TextFilter message) {
        return ((MapField) model).accept(message);
    }

    public boolean isDone() {
        return ((MapField) model).isDone();
    }

    public void resetScroll() {
        if (model instanceof MapField) {
            ((MapField)model).scrollTo(0);
        }
    }
}
