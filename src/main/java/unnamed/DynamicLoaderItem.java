package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Container of a mixscene that loads its items page by page from a url: the first page when it is
 * activated, the next one when the focus moves down past its last item. A page is a mixitems
 * document; %START% and %END% in the url are replaced by the range of the page. Loading stops at
 * maxElements items (-1 for no limit), at a page with fewer items than asked, or after the first
 * page when the url has no %START%.
 */
public class DynamicLoaderItem extends MapField implements Listener2 {

    private String url;

    private int pageSize;

    private int maxElements;

    private MixScene scene;

    /** Number of items asked for so far. */
    private int requested = 0;

    private int pageStart = 0;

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
        if (requested == 0) {
            loadPage();
        }
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        boolean handled = super.handleKey(keyCode, gameAction);
        if (!handled && gameAction == Canvas.DOWN) {
            loadPage();
        }
        return handled;
    }

    private synchronized void loadPage() {
        if (loading || finished || url == null) {
            return;
        }
        int end = requested + pageSize;
        if (maxElements >= 0 && end > maxElements) {
            end = maxElements;
        }
        if (end <= requested) {
            finished = true;
            return;
        }
        loading = true;
        pageStart = requested;
        requested = end;
        String pageUrl = replace(replace(url, "%START%", "" + pageStart), "%END%", "" + end);
        if (url.indexOf("%START%") == -1) {
            finished = true;
        }
        try {
            new NetworkFacade().getReload(pageUrl, 0, this, false);
        } catch (IOException e) {
            loading = false;
        }
    }

    private static String replace(String s, String what, String with) {
        int at = s.indexOf(what);
        return at == -1 ? s : s.substring(0, at) + with + s.substring(at + what.length());
    }

    public void onResponse(HttpResponse2 response, String progressText, String responseUrl) {
        Vector choices = new Vector();
        try {
            XmlParser parser = new XmlParser();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(response.body), "UTF-8"));
            for (int type = parser.getEventType(); type != 1; type = parser.next()) {
                if (type == 2 && parser.getName().equals("mixitems")) {
                    scene.parseMixItems(parser, choices);
                }
            }
        } catch (IOException e) {
        } catch (ParseException e) {
            // a bad page ends the loading below, as a short page does
        }
        if (choices.size() < requested - pageStart) {
            finished = true;
        }
        for (int i = 0; i < choices.size() && children != null; i++) {
            Choice choice = (Choice) choices.elementAt(i);
            scene.updateItem(choice);
            children.addElement(choice);
            addItem(choice.owner);
        }
        loading = false;
        relayout();
    }

    public void onData(byte[] data) {
    }

    public void onError(int code) {
        loading = false;
    }
}
