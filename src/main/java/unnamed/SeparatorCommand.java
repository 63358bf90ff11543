/*
 * Holds the int given at construction, which getPriority returns.
 */
package unnamed;

public class SeparatorCommand {
    int value;

    public SeparatorCommand(int val) {
        value = val;
    }
    public int getPriority() {
        return value;
    }
}
