package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Container of a mixscene that loads its items page by page from a url: the first page when it is
 * activated, the next one when the focus moves down past its last item, the previous one when it
 * moves up past its first. A page is a mixitems document; %START% and %END% in the url are
 * replaced by the range of the page. At most maxElements items are kept (-1 for no limit): a new
 * page drops as many from the other end. The next pages end at a page with fewer items than
 * asked; a url without %START% has only the first page.
 */
public class DynamicLoaderItem extends MapField implements HttpListener {

    private String url;

    private int pageSize;

    private int maxElements;

    private MixScene scene;

    /** Index after the last item held (or asked for). */
    private int requested = 0;

    private int pageStart = 0;

    /** Index of the first item held. */
    private int first = 0;

    /** Whether the page being loaded comes before the items held. */
    private boolean previous = false;

    private boolean loading = false;

    private boolean finished = false;

    public DynamicLoaderItem(String url, int pageSize, int maxElements, boolean autoFocus, Vector children,
            MixScene scene, Style2 style) {
        super(autoFocus, children, scene, style);
        this.url = url;
        this.pageSize = pageSize;
        this.maxElements = maxElements;
        this.scene = scene;
    }

    protected void activate() {
        super.activate();
        // Only the first activation loads a page; later ones keep what is held.
        if (requested == 0) {
            loadPage(false);
        }
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        boolean handled = super.handleKey(keyCode, gameAction);
        // Only a move the container did not use, at its first or last item, loads a page.
        if (!handled && (gameAction == Canvas.DOWN || gameAction == Canvas.UP)) {
            loadPage(gameAction == Canvas.UP);
        }
        return handled;
    }

    private synchronized void loadPage(boolean back) {
        // Nothing is loaded while a page is loading, backwards from index 0, or forwards once
        // finished.
        if (loading || url == null || (back ? first == 0 : finished)) {
            return;
        }
        // With first 40 and pageSize 20, going back asks for 20 to 40, and first 10 asks for 0 to
        // 10. Going forward with requested 60 asks for 60 to 80.
        int start = back ? Math.max(0, first - pageSize) : requested;
        int end = back ? first : requested + pageSize;
        loading = true;
        previous = back;
        pageStart = start;
        // Advanced before the response; a short page lowers it and onError puts it back.
        if (!back) {
            requested = end;
        }
        String pageUrl = replace(replace(url, "%START%", "" + start), "%END%", "" + end);
        // Without %START% every page url is the same, so the first page is the only one.
        if (url.indexOf("%START%") == -1) {
            finished = true;
        }
        try {
            new NetworkFacade().getReload(pageUrl, 0, this, false);
        } catch (IOException e) {
            // A load that cannot start clears loading, so the next key press tries again.
            loading = false;
        }
    }

    private static String replace(String s, String what, String with) {
        int at = s.indexOf(what);
        // Replaces the first occurrence only.
        return at == -1 ? s : s.substring(0, at) + with + s.substring(at + what.length());
    }

    public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
        Vector choices = new Vector();
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(response.body), "UTF-8"));
            for (int type = parser.getEventType(); type != XmlParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlParser.START_TAG && parser.getName().equals("mixitems")) {
                    scene.parseMixItems(parser, choices);
                }
            }
        } catch (IOException e) {
        } catch (ParseException e) {
            // a bad page ends the loading below, as a short page does
        }
        // A short page ends forward loading. With pageStart 60, requested 80 and 12 items,
        // requested becomes 72.
        if (!previous && choices.size() < requested - pageStart) {
            finished = true;
            requested = pageStart + choices.size();
        }
        for (int i = 0; i < choices.size() && children != null; i++) {
            Choice choice = (Choice) choices.elementAt(i);
            scene.updateItem(choice);
            // A previous page is inserted in order in front of the items held.
            int at = previous ? i : children.size();
            children.insertElementAt(choice, at);
            insertItem(at, choice.owner);
        }
        if (previous) {
            first = pageStart;
        }
        // keep at most maxElements: drop from the end away from the new page
        while (children != null && maxElements >= 0 && children.size() > maxElements) {
            // Drops from the end away from the new page. Dropping the last item lets forward
            // loading resume.
            int at = previous ? children.size() - 1 : 0;
            removeItem(at);
            ((Choice) children.elementAt(at)).owner.destroy();
            children.removeElementAt(at);
            if (previous) {
                requested--;
                finished = false;
            } else {
                first++;
            }
        }
        loading = false;
        relayout();
    }

    public void onData(byte[] data) {
    }

    public void onError(int code) {
        // Lets the same forward page be asked for again.
        if (!previous) {
            requested = pageStart;
        }
        loading = false;
    }
}
