package unnamed;

/**
 * Marks a scene screen that is filled as a container rather than shown as a form of its own.
 */
public interface ContainerScreen {
}
