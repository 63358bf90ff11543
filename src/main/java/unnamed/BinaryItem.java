/*
 * Contract for an item that exposes a string key and raw byte content.
 */
package unnamed;

public interface BinaryItem {

	public String getKey();
    public byte[] getBytes();
	
}
