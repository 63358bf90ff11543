package unnamed;

/**
 * abstract definition of baseclass for convert to byte array
 *
 */
public abstract class BinaryMessage {
	/**
	 * Returns the full encoded message, length prefix included.
	 */
	abstract public byte[] toBytes();
}
