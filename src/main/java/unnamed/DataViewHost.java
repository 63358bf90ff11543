package unnamed;

/**
 * A container host that wants to follow a PagedDataView placed in it: told when the view is
 * activated, when its selected row changes and when it is disposed.
 */
public interface DataViewHost {
    /**
     * Called with the view when it is activated.
     */
    public void attach(PagedDataView view);

    /**
     * index is the newly selected row of the attached view.
     */
    public void selectionChanged(int index);

    public void detach();
}
