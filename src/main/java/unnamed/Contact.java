package unnamed;

import java.util.Vector;

/**
 * A chat contact: user id, display name and status (0 offline, 1 online, 2 busy, 3 away,
 * 4 phone). The status is also the index of its status icon. Listeners are told of every status
 * change. Contacts sort by display name.
 */
public class Contact implements Orderable {
	String id;
	private String displayName;
	private int status;
	private final Vector listeners = new Vector();

	public Contact(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The id until a display name has been set.
	 */
	public String getDisplayName() {
		return displayName != null ? displayName : id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * The status is stored before listeners are told. Every call notifies them, even when the
	 * status is unchanged.
	 */
	public void setStatus(int status) {
		this.status = status;
		// Listeners are called while the list is locked, so other threads wait to add or remove a
		// listener until all have been told.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				((ChatListener) listeners.elementAt(i)).onStatusChanged(status);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public void addListener(ChatListener listener) {
		synchronized (listeners) {
			// Each listener is kept once, so adding it again has no effect.
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	public void removeListener(ChatListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	public int compareWith(Orderable another) {
		// Orders by display name, ignoring case, and falls back to the id. another must be a
		// Contact, or the cast throws.
		return getDisplayName().toLowerCase().compareTo(((Contact) another).getDisplayName().toLowerCase());
	}
}
