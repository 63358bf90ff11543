package unnamed;

/**
 * Contact calls onStatusChanged with the new status on every setStatus call.
 */
public interface ChatListener {

    /**
     * handle text event
     * @param event    text
     */
    void onContactAdded(String event);

    /**
     * handle code event
     * @param event    code 
     */
    
    void onStatusChanged(int event);

};
