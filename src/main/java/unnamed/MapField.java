package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * A MapField is a holder item which stores other FormItems.
 * Children that are flagged as selected can be hidden and shown again.
 *
 */
public class MapField extends BannerView implements ItemActionListener, RequestFilter {
    
    /* List of MapField's children */
    protected Vector children;

    /**
     * Scene that receives the children's commands
     */
    private Scene owner;

    private boolean visible = true;

    private boolean expanded = true;

    // whether to show all children before a new style is applied
    private boolean wasHidden = false; 

    // whether to collapse (not expand) when the user changes the focussed
    // mapfield
    private boolean collapseOnExit = false;  

    private boolean refreshOnBind = true;

    // whether any child is flagged to be hidden when collapsed
    private boolean hasHiddenItems = false; 

    // answer of the last child that accept asked
    private boolean lastResult = false;


    /**
     * Constructor
     * @param visible passed on to the Menu
     * @param children MapField's children
     * @param owner scene that receives the children's commands
     * @param style the style
     */
    public MapField(boolean visible, Vector children, Scene owner, Style2 style) { 
        super(visible, style);
        // The mode becomes 3 as soon as any child is flagged selected. hasHiddenItems then enables
        // hide and show.
        setInteraction(0);
        this.children = children;
        setOwner(owner);
        
        if(children != null) {

            for (int i=0; i<children.size(); i++) {
                if(((Choice)children.elementAt(i)).selected) {
                    setInteraction(3);
                    hasHiddenItems = true;
                }

            }
        }
    }

	/**
	 * Destroys every child's item. A second call does nothing because children is then null.
	 */
	public void destroy() {
        if(children != null) {
            for(int i = 0; i < children.size(); ++i) {
                ((Choice)children.elementAt(i)).owner.destroy();
            }
            children.removeAllElements();
            children = null;
            owner = null;
        }
	}

    /**
    * Releases every child item.
    */
	public void reattachChildren() {
        if(children != null) {
            FormItem formItem = null;
            for(int i = 0; i < children.size(); ++i) {
                formItem = ((Choice)children.elementAt(i)).owner;
                // Releasing means pausing. An item that is both a Pausable and a MapItem is
                // paused twice.
                releaseChild(formItem);
            }
        }
    }

	protected void releaseChild(FormItem item) {
        if(item instanceof Pausable) {
            ((Pausable)item).pause();
        } 
        if(item instanceof MapItem) {
            ((MapItem)item).pause();
        }
    }

    /**
     * To check the validation of all MapField's children
     * @return true if all children are valid, false otherwise
     */
	public boolean allChildrenValid() {
        if(children != null) {
            for(int choiceIterator = 0; choiceIterator < children.size() ; ++choiceIterator) {
                if(! ((Choice)children.elementAt(choiceIterator)).owner.allChildrenValid() ) {
                    return false;
                }
            }
        }
        return true;
    }

	public void onItemCommand(Command cmd, FormItem item) {
        if (item != null ) {
            // Assumes children is non-null. An item not found among the children is ignored.
            for (int i = 0; i < children.size(); i++) {
                Choice choice = (Choice)children.elementAt(i);
                if (choice.owner == item) {
                    // Look for the command among the choice's commands
                    if (choice.items != null) {
                        for(int j=0; j<choice.items.size(); j++) {
                            ExtendedCommand command =
                                                   (ExtendedCommand)choice.items.elementAt(j);
                            // Matches by identity, not equals. This path records no analytics.
                            if (command == cmd) {
                                getOwner().commandAction(command, null);
                                return;    
                            }
                        }
                    }

                    // No command in vector: a top command has been selected
                    if (choice.value instanceof ExtendedCommand) {
                        getOwner().commandAction((ExtendedCommand)choice.value, null);
                        // Tracked only for a non-empty label, after the action has run.
                        if (choice.label != null && !choice.label.equals("")) {
                            Analytics.getInstance().track(choice.label);
                        }
                    } else if (choice.value instanceof String) {
                        getOwner().client.loadPage((String)choice.value);
                        if (choice.label != null && !choice.label.equals("")) {
                            Analytics.getInstance().track(choice.label);
                        }
                    }

                    // The first choice owning the item handles it, even when it has no usable
                    // value.
                    return;
                }
            }
        }
	}

    /**
     * Build query string from children's values
     * @return the query string to send 
     */
	public String buildQuery() {
        String groupQuery = null;
        String queryString ="";
        
        for (int i=0; i<this.getItemCount(); i++) {

            if(getItem(i) instanceof QueryField) {

                groupQuery = ((QueryField)getItem(i)).toQueryString();
            
                if(groupQuery == null) {
                    // One child returning null aborts the whole query.
                    return(null);
                }
                
                // Child queries are joined with '&': "a=1" and "b=2" give "a=1&b=2".
                if(queryString.equals("")) {
                    queryString = groupQuery;
                } else {
                
                    queryString += "&";
                    queryString += groupQuery;
                }
            }
        }

        return queryString;
    }

    /**
     * Implements <code>{@link QueryField#getKeyName}</code>
     * @see QueryField#getKeyName()
     */
	public String getKeyName() {
        return "";
    }

    /**
     * Implements <code>{@link QueryField#getValue}</code>
     * @see QueryField#getValue()
     */
	public String getValue() {
        return "";
    }

    public void applyStyle(Style2 style) {
        super.applyStyle(style);
        
    }

    /**
     * Collect query string in a params hashtable
     * @return params populated with query string as key-value pairs
     */
	public Hashtable collectParams() {
        Hashtable params = new Hashtable();
        for (int i = 0; i < this.getItemCount(); i++) {
            if(getItem(i) instanceof QueryField) {

                String key   = ((QueryField) getItem(i)).getName();
                // Each value is wrapped in a one-element array. A repeated key keeps the last
                // value.
                String vals[] = new String[1];
                vals[0] = ((QueryField) getItem(i)).getValue();
                if (key != null) {
                    params.put(key, vals);
                }
            }
        }
        return(params);
    }

    /**
     * @return children vector
     */
    public Vector getChildren(){
    	return children;
    }
    
    /**
     * Replace the given item on the map field, and in nested map fields, with the choice's item
     * @param scene the scene that updates the choice
     * @param choice the choice holding the new item
     * @param item item to replace
     */
    public void replaceChild(MixScene scene, Choice choice, FormItem item) {

        for (int i = 0; i < this.getItemCount(); i++) {

            // Matches by identity and searches nested map fields recursively. Every level
            // refreshes.
            if(getItem(i) == item) {
                scene.updateItem(choice);
                setItem(i, choice.owner);
            } else if (getItem(i) instanceof MapField) {
                ((MapField)getItem(i)).replaceChild(scene, choice, item);
            }
        }
        relayout();
    }

	protected Style2 computeLayout(Style2 style, int itemIndex) {
        // Restores hidden children before styling, so every item receives the style.
        if (wasHidden) {
            showAll();
        }

        return super.computeLayout(style, itemIndex);
        
    }

	public void showItem(Style2 style) {
        super.showItem(style);

        // refreshOnBind is never changed in this class, so flagged children are always hidden
        // again here.
        if (refreshOnBind) {
            hideFlagged();
        }
    }
    
    protected void onSizeChanged(int w, int h) {
    	super.onSizeChanged(w,h);
    }
    
    /**
     * Handle key press
     * @param keyCode key code
     * @param keyEventType game action of the key
     * @return keypress handled or not
     */
	protected boolean handleKey(int keyCode, int keyEventType) {
    	boolean handled = super.handleKey(keyCode, keyEventType);

        // For event types 6, 1, 2 and 5, only key 8, 2, 4 or 6 respectively gets through. Keys -6
        // and -7 never do.
        if (    
             ( !(keyEventType == 6) ||  (keyCode == Canvas.KEY_NUM8) ) 
          
          && ( !(keyEventType == 1) ||    (keyCode == Canvas.KEY_NUM2) )
           
           && ( !(keyEventType == 2) || (keyCode == Canvas.KEY_NUM4) ) 
           
           && ( !(keyEventType == 5) ||  (keyCode == Canvas.KEY_NUM6) ) 
           
           && ! (keyCode == -6) 
           && ! (keyCode == -7)  ) 
        {

            // Show all items
            if (visible && expanded) {
                showAll();

            // Hide the flagged items
            } else if (!visible && collapseOnExit) {
                hideFlagged();
            }
        }

        return handled;
    }

	private void hideFlagged(){
	
		updateVisibility(true);
	
	}

	
	public void showAll(){
	
		updateVisibility(false);
	
	}
    private void updateVisibility(boolean visibility) {

        // Acts only when the state actually changes and some child is flagged. true hides the
        // flagged children.
        if(hasHiddenItems && visibility != this.visible) {

            if(children != null) {
                FormItem current = focusedItem;
                int choice = -1;

                int k = 0;

                // Remove all items and add back the required ones.
                removeAllItems();
                // Set before appending, so visibility reflects the new item list during the
                // rebuild.
                this.visible = visibility;
                for (int i = 0; i < children.size(); i++) {
                    Choice ch = (Choice)children.elementAt(i);
                    // Child order is preserved. k counts only appended items, so it gives the
                    // focused item's new index.
                    if (!visibility || !ch.selected) {
                        addItem(ch.owner);
                        if(ch.owner == current) {
                            choice = k;
                        }
                        k++;
                    }
                }


                // If the focused item was hidden, focus is left to the rebuilt menu.
                if(choice != -1) {
                    selectIndex(choice);
                }
                relayout();
            }

        }
    }

    /**
     * Offers the key event to the children that filter requests; the first that accepts it wins.
     */
    public boolean accept(TextFilter event) {
        FormItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof RequestFilter) {
                lastResult = ((RequestFilter) items[i]).accept(event);
                if (lastResult) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The answer of the last child asked by accept. */
    public boolean isDone() {
        return lastResult;
    }

    /**
     * Set the MapField's owner scene
     * @param owner the owner scene
     */
    protected void setOwner(Scene owner) {
        this.owner = owner;
    }
    
    protected Scene getOwner(){
    	return this.owner;
    }
    
    
}
