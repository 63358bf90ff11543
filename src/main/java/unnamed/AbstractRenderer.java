package unnamed;

/**
 * Marker base for Drawable renderers; it adds no behaviour.
 */
public abstract class AbstractRenderer implements Drawable {
}
