package unnamed;

/**
 * A photo/video album offered by the rich text editor's 'insert media' panel: its title, the url
 * its pages are loaded from and the number of media it holds.
 */
public class Category {

    private String name;
    private String url;
    private int count;

    /**
     * Values are kept as given. Nothing is checked, so name or url may be null and count may be
     * any value.
     */
    public Category(String name, String url, int count) {
        this.name = name;
        this.url = url;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }
}
