/*
 * Plain holder pairing a response header table with its raw body bytes.
 */
package unnamed;

import java.util.Hashtable;

public class HttpResponse2 {

	public Hashtable headers = null;
	public byte[] body = null;

}
