/*
 * Record of one logged event: an owner, a payload object, a kind and a code, stamped with the
 * creation time in milliseconds. The short constructor leaves the four text fields null, and the
 * long one fills them. isComplete is true only when all four strings are non-null, so an entry
 * from the short constructor stays incomplete until its public fields are set.
 */
package unnamed;

class LogEntry {
    final private CacheInvalidator owner;
    public Object data;
    public int kind;
    public int code;
    public String key;
    public String detail;
    public String extra;
    public String extraTwo;
    public long timestamp;

    public LogEntry(CacheInvalidator owner, Object data, int kind, int code) {
        this.owner = owner;
        this.data = data;
        this.kind = kind;
        this.code = code;
        this.timestamp = System.currentTimeMillis();
        this.key = null;
        this.detail = null;
        this.extra = null;
        this.extraTwo = null;
    }

    public LogEntry(CacheInvalidator owner, Object data, int kind, int code, String key, String detail, String extra, String extraTwo) {
        this.owner = owner;
        this.data = data;
        this.kind = kind;
        this.code = code;
        this.timestamp = System.currentTimeMillis();
        this.key = key;
        this.detail = detail;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

    public boolean isComplete() {
        return (key != null && detail != null && extra != null && extraTwo != null);
    }
};
