package unnamed;

/**
 * Owner of LogEntry records. Nothing in the program makes a LogEntry, and no member of the
 * owner is used, so it has none.
 */
class CacheInvalidator {
}
