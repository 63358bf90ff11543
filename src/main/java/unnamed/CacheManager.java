package unnamed;

import java.util.Hashtable;

/**
 * Keeps loaded scenes and images (their HttpResponse2, body as received) by url for the rest of
 * the session. A response that names another key in x-m2active-cache-as is kept under that key
 * as well.
 */
public class CacheManager {
	private static CacheManager instance;

	private final Hashtable entries = new Hashtable();

	private CacheManager() {
	}

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/** The cached response for the key, or null. */
	public Object get(String key) {
		// A null key gives null instead of the exception a Hashtable would throw.
		return key == null ? null : entries.get(key);
	}

	/**
	 * Stores the response under key. size is the body length and cacheControl the
	 * x-m2active-cache-control value of the response (may be null); "no-cache" keeps it out.
	 */
	public void put(String key, HttpResponse2 response, int size, String cacheControl) {
		// A Hashtable rejects null keys and values, so those are skipped here.
		if (key == null || response == null || "no-cache".equals(cacheControl)) {
			return;
		}
		entries.put(key, response);
		if (response.headers != null) {
			String alias = (String) response.headers.get("x-m2active-cache-as");
			// invalidate removes only the key it is given, so an alias entry stays until it is
			// cleared or invalidated itself.
			if (alias != null && alias.length() > 0) {
				entries.put(alias, response);
			}
		}
	}

	public void invalidate(String key) {
		if (key != null) {
			entries.remove(key);
		}
	}

	public void clear() {
		entries.clear();
	}
}
