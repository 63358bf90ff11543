package unnamed;

/**
 * A logrecord.
 *
 * Instances of this class are passed to the logger. They
 * contain a logtime marker, a log text and an optional detail
 * string to be appended to the output.
 */
public class LogRecord
{
    /** The corresponding source (class). */
    public final String source;

    /** The corresponding line in source. */
    public final int line;
    
    /** The corresponding log time in milliseconds. */
    public final long time;
    
    /** The corresponding loglevel. */
    public final String level;
    
    /** The corresponding message. */
    public final String message;
    
    /** An optional detail string. */
    public final String detail;
    
    /** Thread name */
    public final String thread;

    /**
     * Create a new record.
     *
     */
    public LogRecord(String source, int line, long time, String level,
            String message, String detail)
    {
        // The thread name is taken when the record is created, so it names the creating thread,
        // not the one that later prints it.
        this(source, line, time, level, message, detail,
                Thread.currentThread().getName());
    }

    /**
     * Create a new record.
     *
     */
    protected LogRecord(String source, int line, long time, String level,
            String message, String detail, String thread)
    {
        // Null text fields become empty strings, so toString never prints "null" and the detail
        // length check cannot fail.
        if (source == null) {
            source = "";
        }
        if (level == null) {
            level = "";
        }
        if (message == null) {
            message = "";
        }
        if (detail == null) {
            detail = "";
        }
        if (thread == null) {
            // When no name is given, the current thread's own string form is used instead.
            thread = Thread.currentThread().toString();
        }
        this.source = source;
        this.line = line;
        this.time = time;
        this.level = level;
        this.message = message;
        this.detail = detail;
        this.thread = thread;
    }

    /**
     * Return the string representation of this.
     *
     * @return the string representation of this
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(level).append("] ");
        sb.append("{").append(thread).append("} ");
        sb.append("<").append(time).append(" ms");
        sb.append(	"> ");
        sb.append(source).append(" (").append(line).append("): ");
        sb.append(message);
        // An empty detail adds no "/", e.g. "[INFO] {main} <1500 ms> Foo (42): started".
        if (detail.length() > 0) {
            sb.append("/").append(detail);
        }
        return sb.toString();
    }
}
