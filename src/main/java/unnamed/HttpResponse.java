/*
 * A plain holder for an HTTP result, filled either with status code, headers, body and flags, or
 * with only errorCode while the others keep their defaults.
 */
package unnamed;

import java.util.Hashtable;

public class HttpResponse
{
	public HttpResponse(int statusCode, Hashtable headers, byte[] body, int flags)
	{
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
		this.flags = flags;
	}

	/**
	 * Code-only response: statusCode, headers and body keep their defaults.
	 */
	public HttpResponse(int code)
	{
		errorCode = code;
	}

	public int statusCode;
	public Hashtable headers;
	public byte[] body;
	public int flags;
	public int errorCode;
	
	{
		headers = null;
		flags = 0;
		errorCode = 0;
	}
}
