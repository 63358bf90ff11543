package unnamed;

/**
 * Ends the current line of a ChatFlow.
 */
public class LineBreak extends ElementData {

    /**
     * Takes no room and always returns true, whatever space is left.
     */
    public boolean layout(int available, int width, ChatFlow flow) {
        return true;
    }

    public String toString() {
        return "\n";
    }
}
