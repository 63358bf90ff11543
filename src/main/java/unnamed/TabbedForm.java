package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Form whose items live in several BannerView tabs, one of them shown as the current banner at a
 * time.
 */
public class TabbedForm extends BaseForm {
    private BannerView[] tabs;
    private TabBar tabBar;
    private int selectedIndex;

    private TabListener tabListener;

    /**
     * Always targets tab 0, not the selected tab.
     */
    public int handleCurrentTab(FormItem formItem, Style2 style) {
        return handleTab(0, formItem, style);
    }

    public int handleTab(int i, FormItem formItem, Style2 style) {
        if (style != null)
            formItem.setStyle(style);
        BannerView bannerView = this.tabs[i];
        bannerView.bindItem(formItem);
        // Returns the index the item was bound at, assuming bindItem appends it last.
        return bannerView.getItemCount() - 1;
    }

    public void updateTabItem(int itemIndex, FormItem formItem) {
        updateItemAt(0, itemIndex, formItem);
    }

    public void updateItemAt(int tabIndex, int itemIndex, FormItem formItem) {
        tabs[tabIndex].setItemAt(itemIndex, formItem);
    }

    /**
     * A listener veto ends the call before any state changes, so nothing is notified.
     */
    public void selectTab(int i) {
        if (!confirmTabChange(this.selectedIndex, i))
            return;

        // The outgoing banner is deactivated and its selected item rebound before the switch, so
        // it is left settled.
        if (this.currentBanner.active) {
            this.currentBanner.deactivate();
            this.currentBanner.bindItem(this.currentBanner.selectedItem);
        }
        // Kept so the listener gets both the old and the new index after selectedIndex is
        // overwritten.
        int lastTabIndex = this.selectedIndex;
        this.selectedIndex = i;
        this.tabBar.selectTab(i);
        BannerView selectedTab = this.tabs[i];
        this.currentBanner = selectedTab;
        selectedTab.setWidth(this.screenWidth);

        if (!selectedTab.active)
            selectedTab.setSize(this.screenSize, this.screenSize);

        // A scrolled tab is brought back to offset 0 on its selected item.
        if (selectedTab.offset != 0)
            selectedTab.focusItem(selectedTab.selectedItem, 0);

        selectedTab.lastItem = null;
        selectedTab.lastSelected = null;
        // Activation and repaint happen only while this form is on screen.
        if (SceneCanvas.isCurrent((Displayable) this)) {
            selectedTab.activate();
            SceneCanvas.refresh(this);
        }
        notifyTabChanged(lastTabIndex, this.selectedIndex);
    }


    @Override protected String getTypeName() {
        return "tabbedform";
    }

    @Override protected boolean handlePointerPressed(int px, int py) {
        FormItem formItem = this.currentBanner.item;
        if (formItem != null && formItem.contains(px, py)) {
            // Items with index -9999 consume the press without being bound.
            if (formItem.itemIndex != -9999)
                this.currentBanner.bindItemAt(py, formItem);
            return true;
        }
        if (this.tabBar.handleKey(px, py)) {
            int targetIndex = this.tabBar.getTargetIndex();
            selectTab(targetIndex);
            repaintForm();
            return true;
        }
        return super.handlePointerPressed(px, py);
    }

    /**
     * An event for an item in a hidden tab first switches to that tab; events for items in no tab
     * are dropped.
     */
    public void handleItemEvent(FormItem e) {
        for (int i = 0; i < this.tabs.length; i++) {
            if (this.tabs[i].itemSet.contains(e)) {
                if (i != this.selectedIndex)
                    selectTab(i);
                super.handleItemEvent(e);
                return;
            }
        }
    }


    public boolean confirmTabChange(int fromIndex, int toIndex) {
        return this.tabListener == null || this.tabListener.allowChange(fromIndex, toIndex);
    }

    public void notifyTabChanged(int previousIndex, int newIndex) {
        if (this.tabListener != null)
            this.tabListener.onTabChanged(previousIndex, newIndex);
    }
}
