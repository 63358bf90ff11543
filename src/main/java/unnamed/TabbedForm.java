/*
 * Shows form items split across tabs, with only the selected tab's item list live as the form's
 * items. A tab switch runs through selectTab: it asks an optional listener to confirm, moves focus
 * state to the new tab and then reports the change. Pointer presses and item events can also lead
 * to a switch, so both end up in selectTab.
 */
package unnamed;

public class TabbedForm extends BaseForm {
    private BannerView[] tabs;
    private TabBar tabBar;
    private int selectedIndex;

    private TabListener tabListener;

    public TabbedForm(String title, Style2 style) {
        super(title, style);
    }

    public int addToFirstTab(FormItem formItem, Style2 style) {
        return addToTab(0, formItem, style);
    }

    /**
     * The index i must name an existing tab, or the array access throws
     * ArrayIndexOutOfBoundsException; a null style leaves the item's own styling unchanged.
     */
    public int addToTab(int i, FormItem formItem, Style2 style) {
        if (style != null)
            formItem.applyStyle(style);
        BannerView bannerView = this.tabs[i];
        bannerView.addItem(formItem);
        // Returns the index the item was bound at, as addItem appends it last.
        return bannerView.getItemCount() - 1;
    }

    public void updateTabItem(int itemIndex, FormItem formItem) {
        // Always writes into tab 0, whichever tab is selected.
        updateItemAt(0, itemIndex, formItem);
    }

    public void updateItemAt(int tabIndex, int itemIndex, FormItem formItem) {
        tabs[tabIndex].setItem(itemIndex, formItem);
    }

    public void selectTab(int i) {
        // A listener veto leaves the selection and focus unchanged and sends no notification.
        if (!confirmTabChange(this.selectedIndex, i))
            return;

        // Focus is dropped from the outgoing list before items is switched, so that list stays at
        // its focus index and not in an active state.
        if (this.items.focused) {
            this.items.deactivate();
            this.items.selectIndex(this.items.focusIndex);
        }
        int lastTabIndex = this.selectedIndex;
        this.selectedIndex = i;
        this.tabBar.selectTab(i);
        BannerView selectedTab = this.tabs[i];
        this.items = selectedTab;
        selectedTab.setWidth(this.screenWidth);

        // An unfocused tab gets its height measured again at the current screen width before it is
        // shown.
        if (!selectedTab.focused)
            selectedTab.measureHeight(this.screenWidth, this.screenWidth);

        if (selectedTab.scrollOffset != 0)
            selectedTab.selectIndex(selectedTab.focusIndex);

        // Clearing these keeps the last item and selection recorded on an earlier visit to this
        // tab from carrying over.
        selectedTab.lastItem = null;
        selectedTab.lastSelected = null;
        // Activation and repaint happen only while this form is current on the canvas; otherwise
        // the tab is simply made the selected one.
        if (SceneCanvas.isCurrent(this)) {
            selectedTab.activate();
            SceneCanvas.refresh(this);
        }
        // Sent even when i equals the old index, as nothing above skips reselecting the same tab.
        notifyTabChanged(lastTabIndex, this.selectedIndex);
    }


    @Override protected String getStyleName() {
        return "tabbedform";
    }

    @Override protected boolean handlePointer(int px, int py) {
        FormItem formItem = this.items.focusedItem;
        // A hit on the focused item consumes the press even when its order of -9999 keeps it from
        // becoming current.
        if (formItem != null && formItem.contains(px, py)) {
            if (formItem.order != -9999)
                setCurrentItem(formItem);
            return true;
        }
        if (this.tabBar.handleKey(px, py)) {
            int targetIndex = this.tabBar.getTargetIndex();
            selectTab(targetIndex);
            refresh();
            return true;
        }
        return super.handlePointer(px, py);
    }

    /**
     * Items found in no tab are ignored; for a match in another tab, that tab is selected before
     * the event is passed on.
     */
    public void handleItemEvent(FormItem e) {
        for (int i = 0; i < this.tabs.length; i++) {
            if (this.tabs[i].items.contains(e)) {
                if (i != this.selectedIndex)
                    selectTab(i);
                super.handleItemEvent(e);
                return;
            }
        }
    }


    public boolean confirmTabChange(int fromIndex, int toIndex) {
        // With no listener set, every tab change is allowed.
        return this.tabListener == null || this.tabListener.confirmTabChange(fromIndex, toIndex);
    }

    public void notifyTabChanged(int previousIndex, int newIndex) {
        if (this.tabListener != null)
            this.tabListener.tabChanged(previousIndex, newIndex);
    }
}
