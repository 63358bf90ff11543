/*
 * Builds a list screen from XML tags. parseTag and its helpers collect the title, style, list
 * type, minimum and items, and onEvent turns them into a ListForm. showScreen and
 * collectFormValues then work on that form. Parsing has to finish before onEvent, and onEvent has
 * to run before showScreen, which calls onShow on the form.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Scene that shows a form with a list of items.
 */
public class ListScene extends Scene {

    private ListForm form;
    private String title;
    private String style;
    private int minimum = 0;
    private String minimumText;
    private Vector formItems = new Vector();
    private int type;

    public ListScene(AppContext client, String resourcePath, M2Active theCanvas) {
        super(client, resourcePath, theCanvas);
    }

    public void parseTag(XmlParser aTag) {
        try {
            if (aTag.getName().equals("title")) {
                aTag.next();
                title = aTag.getText();
            } else if (aTag.getName().equals("style")) {
                aTag.next();
                style = aTag.getText();
            } else if  (aTag.getName().equals("type")) {
                aTag.next();
                // The number is narrowed to a byte before the switch. So 0 maps to type 1, 1 maps
                // to type 2, and any other low byte is rejected.
                switch(Integer.valueOf(aTag.getText()).byteValue()) {
                case 0:
                    type =  1;
                    break;
                case 1:
                    type =  2;
                    break;
                default:
                    throw new ParseException("illegal type");
                }
            } else if (aTag.getName().equals("items")) {
                parseItems(aTag);
            } else if (aTag.getName().equals("minimum")) {
                aTag.next();
                minimum = Integer.parseInt(aTag.getText());
            } else if (aTag.getName().equals("minimumtext")) {
                aTag.next();
                minimumText = aTag.getText();
            } else {
                super.parseTag(aTag);
            }
        } catch (Throwable t) {
            // Every throwable leaves unchanged through the unchecked rethrow, including the
            // ParseException above and checked parser exceptions.
            throw rethrow(t);
        }
    }

	private void parseItems(XmlParser aTag) {
        int type = aTag.next();
        // Reads events until the end tag named "items". Only start tags are dispatched.
        while(!(XmlParser.END_TAG == type && aTag.getName().equals("items"))) {
            // Text and other non-start events between the items are skipped, and unknown start
            // tags go to the base scene.
            if (XmlParser.START_TAG == type) {
                if (aTag.getName().equals("item")) {
                    parseItem(aTag);
                } else {
                    super.parseTag(aTag);
                }
            }
            type = aTag.next();
        }
    }

    private void parseItem(XmlParser aTag) {
        int type = aTag.next();
        String editUrl = null, removeUrl = null;
        boolean hasFocus = false;
        int id = -1;
        TextStyle label = null;
        while(!(XmlParser.END_TAG == type && aTag.getName().equals("item"))) {
            if(XmlParser.START_TAG == type) {
                String tagName = aTag.getName();
                if (tagName.equals("line")) {
                    label = parseTextLine(aTag);
                } else if (tagName.equals("id")) {
                    aTag.next();
                    id = Integer.parseInt(aTag.getText());
                } else if (tagName.equals("editurl")) {
                    aTag.next();
                    editUrl = aTag.getText();
                } else if (tagName.equals("removeurl")) {
                    aTag.next();
                    removeUrl = aTag.getText();
                } else if (tagName.equals("focus")) {
                    hasFocus = true;
                } else {
                    super.parseTag(aTag);
                }
            }
            type = aTag.next();
        }
		// An item needs a non-negative id and a line label, otherwise it is dropped silently. It
		// takes the list type parsed so far, so a type tag that follows the items has no effect on
		// them.
		if (id > -1 && label != null) {
            ListItem listItem = ListItem.createListItem(label, id, editUrl, removeUrl, this.type, hasFocus);
            formItems.addElement(listItem);
        }
    }

    public void onEvent(BannerView aMenu) {
		// Each call builds a new ListForm from the values gathered during parsing; before the
		// first call form is null.
		form = ListForm.create(style, this, formItems, type,
                                        formPostName, minimum, minimumText);
        if(null != title) {
			form.setTitle(title);
        }
        this.screen = form;
		super.onEvent(aMenu);
		loaded=true;
    }

 
    public void showScreen(){
    	super.showScreen();
    	
    	form.onShow();
   	
    }
    
    protected String collectFormValues(Hashtable pValues) {
        if(form != null) {
            return form.collectValues(pValues);
        } else {
            // Without a form, for example before onEvent, there are no values to collect.
            return null;
        }
    }

	public void requestStop() {
	    super.requestStop();
	}
	
	public void dispose() {
        this.client = null;
		if (form != null) {
			form.release();
        }
		super.dispose();
	}
        
	public void releaseResources() {
	}

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to the type parameter lets checked exceptions escape undeclared. The
        // RuntimeException return type lets callers write throw rethrow(t), so the compiler treats
        // the branch as ending.
        throw (T) thrown;
    }

}
