/*
 * Banner view that also keeps a reference to its parent command canvas.
 */
package unnamed;

class MenuList extends BannerView {

    private final CommandCanvas parent;

    public MenuList(CommandCanvas parent, final boolean vertical, Style2 style) {
        super(vertical, style);
        this.parent = parent;
    }
}
