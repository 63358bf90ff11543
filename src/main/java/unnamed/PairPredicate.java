/*
 * Decides whether a key code and game action pair is accepted, as a key or as an action.
 */
package unnamed;

public interface PairPredicate {
    boolean acceptsKey(int key, int action);

    boolean acceptsAction(int key, int action);
}
