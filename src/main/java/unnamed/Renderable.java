package unnamed;

public interface Renderable {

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
