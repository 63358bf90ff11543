package unnamed;

/**
 * A smiley: the code that stands for it in a message and the url of its picture.
 */
public class Smiley {

    /**
     * code and url are stored as given; neither is checked for null.
     */
    String code;
    String url;

    public Smiley(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
