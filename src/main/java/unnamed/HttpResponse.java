package unnamed;

import java.util.Hashtable;

public class HttpResponse
{
	public HttpResponse(int recordId, Hashtable headers, byte[] body, int flags)
	{
		this.recordId = recordId;
		attributes = headers;
		payload = body;
		this.flags = flags;
	}

	/**
	 * Code-only response: recordId, attributes and payload keep their defaults.
	 */
	public HttpResponse(int code)
	{
		this.code = code;
	}

	public int recordId;
	public Hashtable attributes;
	public byte[] payload;
	public int flags;
	public int code;
	
	{
		attributes = null;
		flags = 0;
		code = 0;
	}
}
