package unnamed;

public interface Renderable {

    /**
     * handle text event
     * @param event    text
     */
    void onText(String event);

    /**
     * handle code event
     * @param event    code 
     */
    
    void onCode(int event);

};
