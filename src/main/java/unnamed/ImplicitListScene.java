/*
 * Builds a list screen from XML markup. parseTag handles each start tag: it collects list entries,
 * the title and a type that picks the ItemScreen variant. Any other tag goes to Scene. onEvent
 * then hands the title and entries to that screen, makes it the scene's screen and marks the scene
 * loaded. It throws ParseException when no recognised type tag was seen. Commands go to the
 * content view first and reach Scene only when the view does not handle them.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class ImplicitListScene
    extends Scene implements CommandListener
{
    protected ItemScreen contentView;
    protected Vector items = new Vector();
    protected String title = null;

    public ImplicitListScene(AppContext context, String baseUrl, M2Active app) {
        super(context, baseUrl, app);
    }

    public void parseTag(XmlParser parser) {
        if (parser.getName().equals("implicitlistitem")) {
            ListEntry entry;

            entry = parseListItem(parser);

            if (null != entry) {
                items.addElement(entry);
            }
        } else if (parser.getName().equals("title")) {
            parser.next();
            title = parser.getText();
        } else if (parser.getName().equals("type")) {
            String type;

            parser.next();
            type = parser.getText();

            // Only the values menu and general create a view. Any other value leaves contentView
            // null, so onEvent later rejects the scene.
            if (type.equals("menu")) {
                contentView = new ItemScreen(this, client, true);
            } else if (type.equals("general")) {
                contentView = new ItemScreen(this, client);
            }
        } else {
            super.parseTag(parser);
        }
    }

    public void onEvent(BannerView source) {
        boolean ok = false;

        if (contentView != null)
        {
            if (null != title) {
                contentView.setTitle(title);
            }

            contentView.setItems(items);
            // The screen must be set before super.onEvent runs, and loaded is set only after it
            // returns.
            screen = contentView;

            super.onEvent(source);
            loaded = true;

            ok = true;
        }

        if (!ok) {
            // sneakyThrow's return value is never used; writing throw here lets the compiler treat
            // this branch as ending the method.
            throw sneakyThrow(new ParseException("Invalid implicitlistscene"));
        }
    }

    /**
     * Reads child tags until the matching end tag and returns null when the item has no line or no
     * url or command, so such items are dropped. Sprite interval and frames are read only when the
     * sprite attribute is true; otherwise they keep 0 and -1.
     */
    private ListEntry parseListItem(XmlParser parser) {
        int state = parser.next();
        TextStyle line;
        Object command = null;
        ListEntry entry = null;

        line = null;

        String notSelImg = null;
        String selImg = null;
        boolean notSelSprite = false;
        boolean selSprite = false;

        int notSelSxi = 0;
        int notSelSyi = -1;
        int selSxi = 0;
        int selSyi = -1;

        Color notselbg = null;
        Color selbg = null;
        
		String styleName = null;

        // Reads events until the closing implicitlistitem tag.
        while (!((state == XmlParser.END_TAG) && parser.getName().equals("implicitlistitem"))) {
            if (state == XmlParser.START_TAG) {
                if (parser.getName().equals("line")) {
                    line = parseTextLine(parser);
                } else if (parser.getName().equals("url")) {
                    parser.next();
                    // A url and a command tag fill the same variable, so whichever comes last in
                    // the item wins.
                    command = parser.getText();
                } else if (parser.getName().equals("notselimg")) {
                    notSelSprite = getBooleanAttr(parser, "sprite");

					if (notSelSprite) {
						notSelSxi = getIntAttr(parser, "interval");
						notSelSyi = getIntAttr(parser, "frames");
					}

                    parser.next();
                    notSelImg = parser.getText();
                } else if (parser.getName().equals("selimg")) {
                    selSprite = getBooleanAttr(parser, "sprite");

					if (selSprite) {
						selSxi = getIntAttr(parser, "interval");
						selSyi = getIntAttr(parser, "frames");
					}

                    parser.next();
                    selImg = parser.getText();
                } else if (parser.getName().equals("notselbgcolor")) {
                    notselbg = parseColor(parser);
                } else if (parser.getName().equals("selbgcolor")) {
                    selbg = parseColor(parser);
                } else if (parser.getName().equals("interesting")) {
                    // needsLocation is the inherited Scene flag. It is set by an interesting tag
                    // and cleared after the entry is built, so it applies only to the current
                    // item.
                    needsLocation = true;
                } else if (parser.getName().equals("style")) {
					parser.next();
					styleName = parser.getText();
                } else if (parser.getName().equals("command")) {
                    parser.next();
                    command = parseCommand(parser);
                } else {
                    super.parseTag(parser);
                }
            }

            state = parser.next();
        }

        // Items without a style name use the unstyled constructor, and the others resolve the name
        // through StyleRegistry.
        if ( (null != line) && (null != command) && (null == styleName) ) {
        	entry = new ListEntry(
        		line, command, needsLocation, 
        		notSelImg, notSelSprite, notSelSxi, notSelSyi,
        		selImg, selSprite, selSxi, selSyi, 
        		notselbg, selbg
        	);
        } else if ( (null != line) && (null != command) ) {
        	Style2 style = StyleRegistry.getStyle(styleName);
        	
        	entry = new ListEntry(
        		line, command, needsLocation, 
        		notSelImg, notSelSprite, notSelSxi, notSelSyi,
        		selImg, selSprite, selSxi, selSyi, 
        		notselbg, selbg, style
        	);
        }

        needsLocation = false;

        return entry;
    }

    public void commandAction(Command command, Displayable instance) {
        if (!contentView.handleCommand(command, instance)) {
            super.commandAction(command, instance);
        }
    }

    public void dispose() {
    	// The content view is released before Scene's own disposal.
    	contentView.release();
    	contentView = null;
    	
	    super.dispose();
    }
    
    public void releaseResources() {
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
