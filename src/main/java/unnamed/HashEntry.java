package unnamed;

/**
 * One link in a bucket chain. Key and hash are fixed once created; only value and next may change.
 */
final class HashEntry {
    /** The hash value of this entry. */
    public final int hash;

    /** The key of this entry. */
    public final Object key;

    /** The value of this entry. */
    public Object value;

    /** The next entry in the same hash bucket. */
    public HashEntry next;

    /**
     * Creates new entry.
     * 
     * @param hash     the hash
     * @param key      the key
     * @param value    the value
     */
    public HashEntry(int hash, Object key, Object value) {
        this.hash = hash;
        this.key = key;
        this.value = value;
    }
} // class HashEntry
