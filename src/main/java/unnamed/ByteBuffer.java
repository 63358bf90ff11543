/*
 * Wraps a byte array with a position and a limit, starting with the limit at full capacity.
 * Callers move the position with advance, and remaining and isFull compare it against the limit.
 */
package unnamed;

public class ByteBuffer{
	private byte[] data;
    private int position = 0;
    private int limit = 0;

	public ByteBuffer(byte[] data) {
    	this.data = data;
        this.limit = data.length;
        this.position = 0;
		
	}
	public ByteBuffer(int maxSize) {
    	this.data = new byte[maxSize];
        this.limit = maxSize;
	}
    public byte[] getData() {
        return this.data;
    }
    public int getPosition() {
        return position;
    }
    public void advance(int distance) {
        this.position += distance;
    }
    public int remaining() {
        return this.limit - this.position;
    }
    public boolean isFull() {
        return (this.position == this.limit);
    }
    public void flip() {
        // flip ends a fill: after 10 bytes of a 64-byte buffer, limit becomes 10 and position 0,
        // so remaining is 10.
        this.limit = this.position;
        this.position = 0;
    }
    public void rewind() {
        // rewind makes the whole array usable again.
        this.limit = this.data.length;
        this.position = 0;
    }
    public int getLimit() {
        return this.limit;
    }
	public void release() {
		// After release, getData returns null.
		this.data = null;
	}
}
