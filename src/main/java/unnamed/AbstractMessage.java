package unnamed;

/**
 * Marker base for messages; it adds no behaviour.
 */
public abstract class AbstractMessage implements Message {
}
