/*
 * Menu entry showing a Command's label that becomes a submenu once sub-entries are added to its
 * own BannerView, kept in command-priority order. With children, layoutText reserves room for an
 * indicator, applyStyle sizes it and paintAt draws it at the right edge. paintAt also draws the
 * expanded submenu clamped into the clip area. Keys open the submenu on FIRE or RIGHT and pass
 * into it while open; a childless item runs its command on FIRE through its screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Displays a Command from a Menu.
 */
public class CommandItem extends TextItem {

    protected final Command command;
    private BannerView subItems;
    protected boolean hasChildren;
    private int indicatorWidth = 5;
    private int indicatorY;
    private int indicatorHeight = 5;
    private Image indicatorImage;
    private boolean expanded;

    /**
     * Creates a new CommandItem from the given command.
     * 
     * @param command
     *            the command which this item references
     */
    public CommandItem(Command command, FormItem layoutContainer, Style2 style) {
        super(null, command.getLabel(), null, style);
        this.selectable = 3;
        this.command = command;
        this.parent = layoutContainer;
    }

    
    /**
     * Inserts before the first existing entry with a strictly higher priority, so equal priorities
     * keep insertion order. For example, priorities 1,3 plus a new 2 give 1,2,3, and a new 3 goes
     * after the existing 3. The first call creates the BannerView and appends.
     */
    public void addSubItem( CommandItem item ) { 
		boolean inserted = false;
    	if (this.subItems != null) {
			// keep the sub items sorted by priority
			int prio = item.command.getPriority();
			for (int i = 0; i < this.subItems.getItemCount(); i++) {
				CommandItem citem = (CommandItem) this.subItems.getItem(i);
				if (citem.command.getPriority() > prio) {
					this.subItems.insertItem(i, item);
					inserted = true;
					break;
				}
			}
		} else {
			// Depths 0, 1 and 2 create an unstyled BannerView, which then takes the parent's
			// style. Deeper levels fall through to the constructor that takes the style directly.
			int commandKey = 0; 
			 commandKey = getDepth();
			if (commandKey == 0) {
				this.subItems = new BannerView( true );
			} else if (commandKey == 1) {
				this.subItems = new BannerView( true );
			} else if (commandKey == 2) {
				this.subItems = new BannerView( true );
			}
			if(this.subItems==null) {
			this.subItems = new BannerView(true, this.parent.style);
			}
			else {
			if(this.subItems.style == null)
			{
				this.subItems.style = this.parent.style;
			}
			}
			this.hasChildren = true;
			this.subItems.parent = this;
		}
		if (inserted == false) {
			this.subItems.addItem(item);
		}
    }
    
    /**
     * Counts the CommandItem ancestors by walking up parent links and skipping other containers.
     * For example, a chain of BannerView, CommandItem, BannerView, then null gives 1.
     */
    public int getDepth(){
    	int depth = 0;
    	FormItem root =  this.parent;
    	
    	
    	while(root != null){
    		while(!(root instanceof CommandItem)){
    			 root = root.parent;
    			 if(root == null){
    		    		return depth;
    		    		
    		    	}
    		}
    		
    		if(root == null){
    			return depth;
    		}
    		root = root.parent;
    		depth = depth + 1;
    	}

		return depth;
    	
    }

    
    /**
     * Narrows both line widths by the indicator plus padding before wrapping, then adds that back
     * to contentWidth. Content shorter than the indicator is raised to its height; otherwise the
     * indicator is centred, so content 15 and indicator 5 give indicatorY 5.
     */
    protected void layoutText(int firstLineWidth, int lineWidth) {
    	if (hasChildren) {
			firstLineWidth -= indicatorWidth + paddingHorizontal;
			lineWidth -= indicatorWidth + paddingHorizontal;
		}
		super.layoutText(firstLineWidth, lineWidth);
		if (hasChildren) { 
			contentWidth += indicatorWidth + paddingHorizontal;
			if(indicatorHeight > contentHeight)
				contentHeight = indicatorHeight;
			else
				indicatorY = (contentHeight - indicatorHeight)/2;
		
	    }
	}
	
	public void paintAt(int x, int y, int left, int right, Graphics gBack) {
		super.paintAt(x, y, left, right, gBack);
		if (hasChildren) {
			if (indicatorImage != null) {
				int imageHeight = indicatorImage.getHeight();
				gBack.drawImage(indicatorImage, right, y + (contentHeight - imageHeight) / 2,
						Graphics.TOP | Graphics.RIGHT);
			} else {
					int xx = right - indicatorWidth;
					int yy = y + indicatorY;
					gBack.fillTriangle(xx, yy, right, yy + (indicatorHeight / 2), xx, yy + indicatorHeight);
			}
			
			if (expanded) {
				// paint the sub menu inside the clip area
				int oldY = y;
				int cX = gBack.getClipX();
				int cW = gBack.getClipWidth();
				int cY = gBack.getClipY() - 1;
				int cH = gBack.getClipHeight();
				int maxWidth = cW;
				int subWidth = subItems.measureWidth(maxWidth, maxWidth);
				int subHeight = subItems.height;
				// The submenu goes right of the item if it fits inside the clip. Otherwise it sits
				// flush with the clip's right edge, if that leaves it more than 10 px right of
				// left. Failing both, it sits left of the item but no further left than the clip.
				int subX = right + paddingHorizontal;
				if (subX + subWidth < cX + cW) {
					subX = subX;
				} else if ((cX + cW - subWidth) > left + 10 ) {
					subX = (cX + cW - (subWidth+1));
				} else {
					subX = Math.max(left - subWidth, cX);
				}
				// A submenu running past the clip bottom is moved up by the overflow, but never
				// above the clip top. The offsets record this shift relative to the item.
				if (y + subHeight > cY + cH) {
					y = y - (( y + subHeight) - ( cY + cH) );
					if (y < cY) {
						y = cY;
					}
				}
				subItems.offsetX = subX - left;
				subItems.offsetY = y - oldY;
				subItems.setMaxHeight(cH);
				subItems.paint(subX, y, subX, subX + subWidth, gBack);
			}
		}
	}

	
	protected boolean handleKey(int keyCode, int key) {

		// While open, LEFT or any key the submenu does not consume closes it, and every key is
		// reported as handled.
		if (expanded) {
			// the menu is visible:
			if (key == Canvas.LEFT) {
				setExpanded(false);
			} else if (!subItems.handleKey(keyCode, key)) {
				setExpanded(false);
			}
			return true;
		} else if (hasChildren && selectable != 0) {
			if (key == Canvas.FIRE
					|| key == Canvas.RIGHT) {
				setExpanded(true);
				return true;
			}
		} else if (key == Canvas.FIRE && selectable != 0) {
			BaseScreen screen = getScreen();
			if (screen == null) {
				Logger.log("error", "de.enough.polish.ui.CommandItem", 335, "Unable to retrieve screen for "
										+ this + ", parent=", parent);
				return false;
			}
			screen.executeCommand(this.command);
			return true;
		}

		return false;
	}


	/**
	 * Expanding lays out the submenu with this item's style; collapsing resets its scroll and
	 * selection to the first entry.
	 */
	protected void setExpanded(boolean expand) {
		this.expanded = expand;
		if (expand) {
			subItems.computeLayout(getStyle(), 0);
		} else {
			if (subItems != null) {
				subItems.scrollTo(0);
				subItems.selectIndex(0);
			}
		}
	}

	
	public void applyStyle(Style2 style) {
		super.applyStyle(style);

		if (hasChildren) {
			String imagePath = style.getString(146);
			if (imagePath != null) {
				try {
					this.indicatorImage = StyleRegistry.loadImage(imagePath, this, true);
					this.indicatorWidth = this.indicatorImage.getWidth();
					this.indicatorHeight = this.indicatorImage.getHeight();
				} catch (IOException e) {
					Logger.log("error", "de.enough.polish.ui.CommandItem", 425,
							"Unable to load command-child-indicator[ "
									+ imagePath + "] ", e);
				}
			}
		}

		if (hasChildren && this.indicatorImage == null) {
			this.indicatorWidth = this.font.getHeight();
			this.indicatorHeight = this.indicatorWidth;
		}
	}

	
	public boolean tick() {
		boolean subItemsTicked = super.tick();
		// also animate the opened sub menu
		if (this.expanded && shown) {
			subItemsTicked |= this.subItems.tick();
		}
		return subItemsTicked;
	}
	

	protected void hideContent() {
		if (hasChildren) {
			subItems.hideContent();
			if (expanded) {
				setExpanded(false);
			}
		}
		super.hideContent();
	}
}
