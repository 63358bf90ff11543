package unnamed;

/** Buffer that always reports itself as full.
 */
class ApFlagItem
    extends ByteBuffer
{

    private final Connection owner;

    public ApFlagItem (Connection owner,int size)
    {
        super(size);
        this.owner = owner;
    }

    /**
     * Reports full whatever the size or contents.
     */
    public boolean isFull()
    {
        return true;
    }

}
