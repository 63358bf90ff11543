/*
 * Interface with one callback, refresh, taking no arguments and returning nothing.
 */
package unnamed;

public interface Listener {

    void refresh();
}
