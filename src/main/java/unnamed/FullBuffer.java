package unnamed;

/** Buffer that always reports itself as full.
 */
class FullBuffer
    extends ByteBuffer
{

    private final Connection owner;

    public FullBuffer (Connection owner,int size)
    {
        super(size);
        this.owner = owner;
    }

    /**
     * Reports full whatever the size or contents.
     */
    public boolean isFull()
    {
        // Always true, so any check of isFull treats this buffer as complete at once.
        return true;
    }

}
