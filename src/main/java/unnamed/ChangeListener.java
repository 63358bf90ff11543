/*
 * Callback interface whose single method signals that some content has changed.
 */
package unnamed;

public interface ChangeListener {

    public abstract void contentChanged();
}
