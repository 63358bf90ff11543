package unnamed;

import java.util.Vector;

/**
 * Named string parameters of a tracked event, kept in the order they were put.
 */
public class Params {
	private final Vector names = new Vector();
	private final Vector values = new Vector();

	/** Sets the value of name, replacing an earlier value. */
	public void put(String name, String value) {
		// A repeated name keeps its first position; only its value is replaced.
		int i = names.indexOf(name);
		if (i >= 0) {
			values.setElementAt(value, i);
		} else {
			names.addElement(name);
			values.addElement(value);
		}
	}

	/** "name=value" pairs joined by '&'. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			// Nothing is escaped, and an empty Params gives an empty string.
			sb.append(names.elementAt(i)).append('=').append(values.elementAt(i));
		}
		return sb.toString();
	}
}
