package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A socket based HTTP transport implementation.
 */
public class FileUploader implements Transport {

    // Current socket connection to be used for request
    private Connection socket = null;

    private boolean socketsEnabled = true;

    private boolean closeOnError = false;

    // Have we been cancelled? Abandon work!
    private volatile boolean cancelled = false;

    // Are we connecting or downloading/uploading?
    private volatile boolean busy = false;

    // Is the current request being sent again on a fresh connection?
    private boolean resent = false;

    // Singleton
    private static FileUploader instance;
    // Keep a reference to the last error
    public static int lastError = -1;

    // State indicator, to troubleshoot hanging connections
    private int state = -1;

    /**
	 * Byte buffer for all read operations
	 */
    private byte[] buffer = new byte[1500];

    private int bufferPos = 0, bufferLen = 0;

    // The OutputStream of the connection
    private OutputStream output = null;

    // The InputStream of the connection
    private DataInputStream input = null;

    // Flag to indicate multipart/form-data
    private boolean multipart = false;

    // Reference to the current request
    private HttpRequest currentRequest;

    // Part boundary prefix
    private String boundaryPrefix = "----------------------------";

    // Multipart header strings
    private static String dispositionHeader = "Content-Disposition: form-data; name=\"";

    private static String filenameParam = "; filename=\"";

    private static String contentLengthHeader = "Content-Length: ";

    private static String contentTypeHeader = "Content-Type: ";

    // Media MIME types
    private static String jpegMimeType = "image/jpeg";

    private static String videoMimePrefix = "video/";

    private static String subtype3gpp = "3gpp";

    private static String subtypeMpeg = "mpeg";

    private static String subtypeMp4 = "mp4";

    private static String subtypeWmv = "x-ms-wmv";
    
    // CONSTRUCTOR -------------------------------

    private FileUploader() {
    	// Connect
        if (!socketsEnabled) {
            socket = null;
            return;
        }
        connect();
    }

    // PRIVATE METHODS ---------------------------

    /**
	 * Connects the socket. On failure the socket is disabled and the last
	 * error is set.
	 */
    private void connect() {
    	
        try {
            socket = new Connection();
            socket.open("http");
            output = socket.getOutputStream();
            input = socket.getInputStream();
        } catch (SecurityException e) {
            lastError = 600;
            Logger.log("error", "com.jallador.m2active.SocketTransport", 101, 
            		"se: disabling sockets (" + e.getMessage() + "): ",e);
            socket = null;
        } catch (Exception e) {
            lastError = 601;
            Logger.log("error","com.jallador.m2active.SocketTransport",113,
            		"ie: disabling sockets (" + e.getMessage() + "): ",e.getClass().getName());
            socket = null;
        }
    }

    // PUBLIC METHODS ----------------------------

    /**
	 * Singleton access method. Returns an instance of the socket transport.
	 * 
	 * @return the socket transport instance
	 */
    public static FileUploader getDefaultInstance() {
        return getInstance(false);
    }

    /**
	 * Singleton access method. Returns an instance of the socket transport.
	 * 
	 * @return the socket transport instance, or null if no socket could be opened
	 */
    public static FileUploader getInstance(boolean closeOnError) {
        // Only the first call decides closeOnError; later arguments are ignored until the instance
        // is dropped.
        if (null == instance) {
            instance = new FileUploader();
            instance.closeOnError = closeOnError;
        }

        // A failed connect in the constructor leaves the instance unusable, so it is dropped and
        // callers get null; the next call tries a new connection.
        if (instance.socket == null) {
            instance = null;
            return null;
        }

        return instance;
    }

    /**
	 * Closes the streams and the socket and drops the singleton instance.
	 */
    public void disconnect() {
    	
        if (output != null) {
            try {
                output.close();
            } catch (IOException ex) {
            }
            output = null;
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
            }
            input = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
            }
            socket = null;
        }
        // Clearing the singleton makes the next getInstance open a new connection.
        instance = null;
    }

    /**
	 * Sends a HTTP request over the socket transport.
	 * 
	 * @param request
	 *            the HTTP request specification
	 * @return the result of the request
	 */
    public HttpResponse sendRequest(HttpRequest request) {
        try {
			// Throws NullPointerException if the socket was released; the outer catch then returns
			// null.
			if (!socket.isOpen()) { 
				try {
					socket.open("http"); 
				} catch (IOException ioe) { 
					disconnect();
				} 
			} 
	         
	        byte[] gateway = NetworkInfo.getInstance().getAddress();

			if (gateway != null && request.headers != null) {
				if(gateway.length == 4) {
					// Formats a 4-byte address as dotted decimal; & 0xff turns negative bytes into
					// 0..255, so -64 becomes 192.
					String gw = "" + (gateway[0] & 0xff) + '.' + (gateway[1] & 0xff) + '.' + (gateway[2] & 0xff) + '.' + (gateway[3] & 0xff); 
					request.headers.put("X-M2Active-gateway", gw);
				}
			} 
			
            HttpResponse result = null;
            String host = null, path, boundary = "", bodySizeString = "";
            int bodySize = 0, len, i;
            DataInputStream iis;
            int bfs = 2016;
            StringBuffer sb;
            byte[] b;
            Enumeration keys;
            String name, uploadSize = "", uploadingText = "";

			// Reached after a failed reopen in the block above disconnected everything; reports
			// 601 instead of writing to null streams.
			if (socket == null || output == null || input == null) {
				return new HttpResponse(601);
			} 
        
			currentRequest = request;
			cancelled = false;
			busy = true;

            try {
                state = 0;

                sb = new StringBuffer();

                /** Skip outstanding data left on the connection */
                try {
					int avail;
                    // Drains bytes left from an earlier response on the reused connection, so the
                    // next status line is read from this response. The read buffer is emptied as
                    // well.
                    while ((avail = input.available()) > 0) {
                        input.skip(avail);
                    }
                    bufferPos = bufferLen = 0;
                } catch (IOException e) {
                }

                i = request.url.indexOf('/', 8);
                path = request.url.substring(i);
                host = request.url.substring(7, i);
        
                // A timestamp suffix makes a boundary unlikely to appear in the uploaded data.
                boundary = boundaryPrefix + System.currentTimeMillis();

				/** Regular POST, plain data body */ 
				if (request.body != null) { 
					sb.append("POST "+path+" HTTP/1.1\r\n"); 
					sb.append("Content-Type: application/x-www-form-urlencoded\r\n"); 
					sb.append("Content-Length: " + request.body.length() + "\r\n"); 
				/** Multi-part POST, data and files */ 
				} else if (request.parts != null) { 
					multipart = true; 
					sb.append("POST "+path+" HTTP/1.1\r\n"); 
					sb.append("Content-Type: multipart/form-data; boundary="+boundary+"\r\n"); 
                    
                    // Calculate total upload size
                    boundary = "--" + boundary;
                    // Content-Length must be known before the body is sent, so every part is
                    // measured first. Keep this count in step with the write loop below: any byte
                    // written there but not counted here makes the declared length wrong.
                    bodySize += calculateMultipartLength(request.parts,boundary);
                    bodySizeString = bodySize + "";
                    sb.append("Content-Length: " + bodySizeString + "\r\n"); 
				}else { 
					sb.append("GET "+path+" HTTP/1.1\r\n"); 
				} 

				sb.append("host: "+host+"\r\n"); 
				
				// request.headers must not be null here, or the NullPointerException ends the
				// request with result 601.
				keys = request.headers.keys(); 
				while (keys.hasMoreElements()) { 
					name = (String) keys.nextElement(); 
					sb.append(name + ": " + (String) request.headers.get(name) + "\r\n"); 
				} 
				sb.append("\r\n"); 
                
                /** Update progress bar with known total size */
                bodySize = sb.length() + bodySize;
                if (request.progress != null) {
                    request.progress.setMaxValue(bodySize);
                    if (request.progress.getLabel() != null) {
                        // Shown as whole kilobytes; 5000 bytes display as "4 KB".
                        uploadSize = " KB / " + (bodySize / 1024) + " KB";
                        request.progress.setText("0" + uploadSize);
                    }
                }
                
                /** Write HTTP headers */
				byte[] bytes = sb.toString().getBytes(); 
				output.write(bytes, 0, bytes.length);
                len = bytes.length;
				output.flush(); 
                if (request.progress != null) {
                    request.progress.setValue(len);
                    if (request.progress.getLabel() != null) {
                        request.progress.setText((len / 1024) + uploadSize);
                    }
                }

				/** Write plain body data (if present) */ 
				if (request.body != null) { 
					bytes = request.body.getBytes(); 
					output.write(bytes); 
					output.flush(); 
				} 

				/** Write multi-part data (uploads files in chunks from the 
				*	file system) 
				*/ 
				if (request.parts != null && !request.parts.isEmpty() && !cancelled) { 
					byte[] bb = boundary.getBytes(); 
					byte[] CRLF = "\r\n".getBytes(); 
                    byte[] bCD = dispositionHeader.getBytes();
                    byte[] bFN = filenameParam.getBytes();
                    byte[] bCL = contentLengthHeader.getBytes();
                    byte[] bCT = contentTypeHeader.getBytes();
                    boolean uploadingOver;
					Object part; 
                    
					keys = request.parts.keys(); 
					while (keys.hasMoreElements() && !cancelled) { 
						name = (String) keys.nextElement(); 
                        part = request.parts.get(name);
                        if(part instanceof String) {

                            String fileName = (String) part;
                            // String parts whose key contains "file" are treated as a file path
                            // and streamed from the file system; any other string is sent as a
                            // plain form value.
                            if (name.indexOf("file") != -1) {
                                // Write part headers: boundary, content disposition and filename
                                output.write(bb);
                                output.write(CRLF);
                                len+=bb.length+CRLF.length;
                                output.write(bCD); // Content-Disposition: form-data; name="
                                output.write(name.getBytes());
                                output.write("\"".getBytes());
                                output.write(bFN);  // ; filename="
                                output.write(name.getBytes());
                                output.write("\"".getBytes());
                                output.write(CRLF);

            					FileConnection fc = (FileConnection) Connector.open("file:///" + fileName, Connector.READ);
        						iis = fc.openDataInputStream();
        						int tb = (int) fc.fileSize();

        						byte[] length = Integer.toString(tb).getBytes();
        						byte[] mimeType = getMimeType(fileName).getBytes();
        						
                                // Write part headers: contentType and length
                                output.write(bCL);  // Content-Length: 
                                output.write(length);
                                output.write(CRLF);
                                output.write(bCT);  // Content-Type: 
                                output.write(mimeType);
                                output.write(CRLF);
                                output.write(CRLF);
                                len+=bCD.length+name.getBytes().length*2 + 2+bCL.length+length.length +3 * CRLF.length;
    
                                uploadingOver = false;
                                byte[] c = new byte[bfs];
        
                                // Upload part now
                                while (!uploadingOver && !cancelled) {

                                    // Remaining data larger than the chunk size
                                    if (tb > bfs) {
                                        iis.readFully(c, 0, bfs);
                                        output.write(c, 0, bfs);
                                        output.flush();

                                        len += bfs;
                                        tb = tb - bfs;
                                    }
                                    // Write the remaining data
                                    else {
                                        iis.readFully(c, 0, tb);
                                        output.write(c, 0, tb);
                                        len += tb;
                                        output.write(CRLF);
                                        output.flush();
                                        uploadingOver = true;
                                        len += CRLF.length;
                                    }
                                    
                                    // Show progress to user
                                    if (request.progress != null) {
                                        request.progress.setValue(len);
                                        if (request.progress.getLabel() != null) {
                                            request.progress.setText((len / 1024)+ uploadSize);
                                        }
                                    }
                                }
                                iis.close();
                                fc.close();
                            }
                            else
                            {
                                // Write part headers: boundary, and content disposition
                                output.write(bb);
                                output.write(CRLF);
                                len+=bb.length+CRLF.length;
                                output.write(bCD); // Content-Disposition: form-data; name="
                                output.write(name.getBytes());
                                output.write("\"".getBytes());
                                output.write(CRLF);
                                output.write(CRLF);
                                
                                byte[] data = fileName.getBytes();
                                
                                output.write(data);
                                output.write(CRLF);
                                
                                len +=bCD.length+name.getBytes().length + 1 +3*CRLF.length + data.length;
                                
                                if (request.progress != null) {
                                    request.progress.setValue(len);
                                    if (request.progress.getLabel() != null) {
                                        request.progress.setText((len / 1024) + uploadSize);
                                    }
                                }
                            }
                        }
                        else if(part instanceof ByteBuffer) {
                            ByteBuffer resource = (ByteBuffer) part;
                            // Rewind so the whole buffer is sent even if it was read before.
                            resource.rewind();
    
                            // Write part headers: boundary, content disposition and filename
                            output.write(bb);
                            output.write(CRLF);
                            len+=bb.length+CRLF.length;
                            output.write(bCD); // Content-Disposition: form-data; name="
                            output.write(name.getBytes());
                            output.write("\"".getBytes());
                            output.write(bFN);  // ; filename="
                            output.write(name.getBytes());
                            output.write("\"".getBytes());
                            output.write(CRLF);

        					// The buffer's limit is taken as the number of bytes to send.
        					int tb = resource.getLimit();
        					
    						byte[] length = Integer.toString(tb).getBytes();
    						byte[] mimeType = getMimeType("binary.dat").getBytes();
                            
                            // Write part headers: contentType and length
                            output.write(bCL);  // Content-Length: 
                            output.write(length);
                            output.write(CRLF);
                            output.write(bCT);  // Content-Type: 
                            output.write(mimeType);
                            output.write(CRLF);
                            output.write(CRLF);
                            len+=bCD.length+name.getBytes().length*2 + 2+bCL.length+length.length +3 * CRLF.length;

                            uploadingOver = false;
    
                            // Upload part now
                            while (!uploadingOver && !cancelled) {

                                // Remaining data larger than the chunk size
                                if (tb > bfs) {
                                    // Writes straight out of the buffer's backing array from the
                                    // current position, then advances it so the next chunk starts
                                    // right after.
                                    output.write(resource.getData(), resource.getPosition(), bfs);
                                    resource.advance(bfs);
                                    output.flush();

                                    len += bfs;
                                    tb = tb - bfs;
                                }
                                // Write the remaining data
                                else {
                                    output.write(resource.getData(), resource.getPosition(), tb);
                                    resource.advance(tb);
                                    len += tb;
                                    output.write(CRLF);
                                    output.flush();
                                    uploadingOver = true;
                                    len += CRLF.length;
                                }
                                
                                // Show progress to user
                                if (request.progress != null) {
                                    request.progress.setValue(len);
                                    if (request.progress.getLabel() != null) {
                                        request.progress.setText((len / 1024)+ uploadSize);
                                    }
                                }
                            }
                        }
					}
					if(!cancelled) {
						bytes = (boundary + "--").getBytes(); 
						output.write(bytes);
						output.flush(); 
                        len += bytes.length;
                        
                        if (request.progress != null) {
                            request.progress.setValue(len);
                            if (request.progress.getLabel() != null) {
                                request.progress.setText((len / 1024) + uploadSize);
                            }
                        }
					}
				}
				
                if(!cancelled) {
                    /** Wait for the response and read the status line, 
                    *	headers and body 
                    */
                    
                    if (request.progress != null) {
						// A total of -1 switches progress to indeterminate while waiting for the
						// response.
						request.progress.setMaxValue(-1);
						request.progress.setValue(2);
					    if (request.progress.getLabel() != null) {
						    uploadingText = "Bezig met verwerken ...";
						    request.progress.setText(uploadingText);
                        }
                    }
    
                    state = 1;
                
                    // The status code is read first so readBody can tell which responses have no
                    // body.
                    i = readStatusCode(input);
                    if (!cancelled) {
                        Hashtable headers = readHeaders(input);
                        if (!cancelled) {
                            b = readBody(input, i, headers);
                            result = new HttpResponse(i, headers, b, null != b ? b.length : 0);
                        }
                    }
                }
                // A cancel during the exchange leaves the connection in an unknown state, so it is
                // closed rather than reused.
                if(cancelled) {
                	release();
                }
            } catch (java.lang.SecurityException se) {
                if (request.logErrors) {
                    Logger.log("error", "com.jallador.m2active.SocketTransport",639,
                    		"Not allowed to open connection",se);
                }
                if (!cancelled) {
                    result = new HttpResponse(600);
                }
            } catch (java.io.IOException ie) {
                // The streams may be half written or half read, so the connection is dropped. If
                // not cancelled, a fresh socket is opened and the whole request is sent again from
                // the start, once; a resend that fails again reports 601.
                release();
                if (!cancelled) {
                    if (!resent) {
                        connect();
                    }
                    if(null != socket) {
                        resent = true;
                        result = sendRequest(request);
                        resent = false;
                        return result;
                    }
                    result = new HttpResponse(601);
                }
            } catch (Exception lne) {
                Logger.log("error", "com.jallador.m2active.SocketTransport",661,
                		"sexception:"+ lne.getClass().getName() +"/",lne.getMessage());
                if (!cancelled) {
                    result = new HttpResponse(601);
                }else if(closeOnError){
                	release();
                }
            } catch (OutOfMemoryError oom) {
                if (request.logErrors) {
                    Logger.log("error", "com.jallador.m2active.SocketTransport",670,
                    		"Not enough memory to download ",request.url);
                }
                if (!cancelled) {
                    result = new HttpResponse(602);
                }else if(closeOnError){
                	release();
                }
            } catch (Error e) {
                if (request.logErrors) {
                    Logger.log("error", "com.jallador.m2active.SocketTransport",681,
                    		"Error: ",e.getClass().getName());
                }
                if (!cancelled) {
                    result = new HttpResponse(601);
                }else if(closeOnError){
                	release();
                }
            }
        
            busy = false;

			if(cancelled) { 
				release(); 
			} 
	     
			// Wakes cancel(), which waits on this monitor until busy becomes false.
			synchronized(this) { 
				try { notify(); } catch (Exception ignore) { } 
			}

            return result;
        } catch (Throwable ex) {
        	Logger.log("error", "com.jallador.m2active.SocketTransport",708,
        			"THROWABLE IN ST: ",ex.getClass().getName());
        	ex.printStackTrace();
        	return null;
        }
    }

    /**
     * Helper method to calculate length of multipart HTTP POST request.
     */
    private int calculateMultipartLength(Hashtable parts, String boundary) throws IOException {
        String dispositionHeader = FileUploader.dispositionHeader;
        // The name header is followed by a closing quote and a CRLF (counted as 2), plus the CRLF
        // that ends the part headers (counted as 3 with the quote). E.g. a name header of 38 chars
        // gives 43.
        int dispositionHeaderLength = dispositionHeader.length() + 2 + 3;
        String filenameParam = FileUploader.filenameParam;
        // Plus one for the closing quote after the filename.
        int filenameParamLength = filenameParam.length() + 1;
        String contentLengthHeader = FileUploader.contentLengthHeader;
        int contentLengthHeaderLength = contentLengthHeader.length() + 2;
        String contentTypeHeader = FileUploader.contentTypeHeader;
        int contentTypeHeaderLength = contentTypeHeader.length() + 2;

        int total = 0;
        if (parts.isEmpty()) {
            return 0;
        }
        Enumeration keys = parts.keys();
        Object part;
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            part = parts.get(key);
            if(part instanceof String) {
                String fileName = (String) part;

                // Boundary
                total += boundary.length() + 2;
                if (key.indexOf("file") != -1) {
    
                    // contentDispositionHeader
                    total += dispositionHeaderLength + key.length();
    
                    // filename
                    total += filenameParamLength + key.length();
    
                    // ContentTypeHeader
                    total += contentTypeHeaderLength + getMimeType(fileName).length();
    
                    FileConnection fc = (FileConnection) Connector.open("file:///" + fileName, Connector.READ);
                    // Length
                    total += contentLengthHeaderLength + Long.toString(fc.fileSize()).length();
    
                    // File bytes
                    total += (fc.fileSize() + 2);
                    fc.close();
                }
                else 
                {
                    total += dispositionHeaderLength + key.length();
                    // value plus CRLF
                    total += fileName.length() + 2;
                }
            }
            else if(part instanceof ByteBuffer) {
                ByteBuffer resource = (ByteBuffer) part;
            
                // Boundary
                total += boundary.length() + 2;

                // contentDispositionHeader
                total += dispositionHeaderLength + key.length();

                // filename
                total += filenameParamLength + key.length();

                // ContentTypeHeader
                total += contentTypeHeaderLength + getMimeType("binary.dat").length();

                // Length
                total += contentLengthHeaderLength + Long.toString(resource.getLimit()).length();

                // resource bytes
                total += (resource.getLimit() + 2);
            }
        }
        // add ending boundary
        total += boundary.length() + 2;

        return total;
    }

    /**
     * 
     * @param fileName
     *            a file name
     * @return the MIME type based on the extension
     */
    private String getMimeType(String fileName) {
        String mimeType;

        int index = fileName.lastIndexOf('.');
        // With no '.' in the name, lastIndexOf gives -1 and substring throws. Unknown extensions
        // fall back to video/3gpp.
        String extension = fileName.substring(index).toLowerCase();

        if (extension.equals(".jpg")) {
            mimeType = jpegMimeType;
        } else if (extension.equals(".3gp")) {
            mimeType = videoMimePrefix + subtype3gpp;
        } else if (extension.equals(".mpg")) {
            mimeType = videoMimePrefix + subtypeMpeg;
        } else if (extension.equals(".mp4")) {
            mimeType = videoMimePrefix + subtypeMp4;
        } else if (extension.equals(".wmv")) {
            mimeType = videoMimePrefix + subtypeWmv;
        } else { // fallback
            mimeType = videoMimePrefix + subtype3gpp;
        }

        return mimeType;
    }

    /**
	 * Reads the response status code. Examples: "HTTP/1.1 200 OK", "HTTP/1.0
	 * 301 Moved permanently", "WST 101 Switching Protocols".
	 * 
	 * @param input
	 *            the InputStream to read from
	 * @return the parsed status code or 601 on error.
	 */
    private int readStatusCode(DataInputStream input) throws IOException {
        String line = readLine(input);

        if (null != line) {
            int indexOfFirstSpace = line.indexOf(' ');

            // Needs three characters after the first space: "HTTP/1.1 200 OK" gives "200".
            if (indexOfFirstSpace != -1 && line.length() >= indexOfFirstSpace + 4) {
                String statusCodeString = line.substring(indexOfFirstSpace + 1, indexOfFirstSpace + 4);

                try {
                    return Integer.parseInt(statusCodeString);
                } catch (NumberFormatException e) {
                	Logger.log("error", "com.jallador.m2active.SocketTransport",851,
                			"Invalid responsecode: ",line);
                }
            }
        }

        return 601;
    }

    /**
	 * Reads and parses the HTTP headers. Each raw header line (format:
	 * "HeaderName: HeaderValue") is stored as an entry in a hashtable that is
	 * returned and can be queried by the caller. All header names are treated as
	 * case insensitive and are converted to lower case. The leading and trailing
	 * whitespace of the header values is omitted.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return a hashtable with all headers (keys and values as Strings)
	 */
    private Hashtable readHeaders(DataInputStream input) throws IOException {
        Hashtable headers = new Hashtable();
        String line = null, key, value, previous;
        int index;

        // Stops at the blank line: readLine keeps the CRLF, so an empty line is exactly "\r\n".
        while (null != (line = readLine(input)) && !cancelled && (line.length() != 2 || line.charAt(0) != '\r' || line.charAt(1) != '\n')) {
            index = line.indexOf(':');

            if (index == -1) {
                Logger.log("error", "com.jallador.m2active.SocketTransport",883,
                		"Illegal hdr rcvd: ",line);
                throw new IOException("Illegal hdr rcvd");
            }

            key = line.substring(0, index).trim().toLowerCase();
            value = line.substring(index + 1).trim();

            // Repeated Set-Cookie headers are joined with ':' instead of overwriting each other;
            // any other repeated header keeps only its last value.
            if (key.equals("set-cookie")) {
            	previous = (String) headers.get("set-cookie");
                if (previous != null) {
                    value = previous + ":" + value;
                }
                headers.put(key, value);
            } else {
                headers.put(key, value);
            }
        }

        return headers;
    }

    /**
	 * Reads the response body - either based content-length header, chunked or
	 * until end of stream. No decompression is done.
	 * 
	 * @param input
	 *            the stream to read from
	 * @param statusCode
	 *            the response status code
	 * @param headers
	 *            the response headers
	 * @return the response body as a byte array
	 */
    private byte[] readBody(DataInputStream input, int statusCode, Hashtable headers) throws IOException {
        String key;

        // NO body in certain cases, like:
        // * informational request
        // * no content
        // * not modified
        if ((statusCode >= 100 && statusCode < 200)
        		|| statusCode == 204
                || statusCode == 304) {
            return null;
        }
        
        key = (String) headers.get("transfer-encoding");
        // Any transfer-encoding other than identity is read as chunked, and it takes precedence
        // over Content-Length.
        if (key != null && !key.toLowerCase().equals("identity")) {
            return readChunked(input);
        }

        key = (String) headers.get("content-length");
        if (null != key) {
            return readFully(input, Integer.parseInt(key));
        }

        key = (String) headers.get("x-m2active-content-length");
        if (null != key) {
            return readFully(input, Integer.parseInt(key));
        }

        return readUntilEnd(input);
    }

    /**
	 * Reads a chunked HTTP body. The stream is expected to sit directly at the
	 * first chunk length header.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return the body as a byte array
	 */
    private byte[] readChunked(DataInputStream input) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        String chunkSizeLine = null;
        int chunkSize = 0;
        boolean eof = false;
        byte[] byteChunk;

        long startTime, endTime;
        startTime = System.currentTimeMillis();
        
        // A zero-size chunk sets eof; the loop then ends on the next 2-char line, the empty line
        // after the trailer. A chunk size line that does not parse counts as size 0.
        while (null != (chunkSizeLine = readLine(input)) && !cancelled && (chunkSizeLine.length() != 2 || !eof)) {
            chunkSize = 0;

            try {
                chunkSize = Integer.parseInt(chunkSizeLine.trim(), 16);
            } catch (NumberFormatException nfe) {
            	Logger.log("error", "com.jallador.m2active.SocketTransport",963,
            			"Illegal chunkSize: ",chunkSizeLine);
            }

            if (chunkSize != 0) {
                byteChunk = readFully(input, chunkSize);
                if (currentRequest.captureData && !cancelled) {
                    currentRequest.dataSink.write(byteChunk);
                }
                byteStream.write(byteChunk);

                // Read line behind chunk
                readLine(input);

                eof = false;
            } else {
                eof = true;
            }
        }

        int len = byteStream.size();
        if (len > 0) {
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) > 0) {
            	HttpConnectionManager.totalTime += (len * 8);
            	HttpConnectionManager.lastTime += (endTime - startTime);
            	// A rate in bits per second: total bits times 1000 over total milliseconds. E.g.
            	// 10000 bytes in 500 ms gives 160000.
            	HttpConnectionManager.errorCount = (int) ((1000*HttpConnectionManager.totalTime) / HttpConnectionManager.lastTime);
            }
            HttpConnectionManager.bytesTransferred+=len;
            return byteStream.toByteArray();
        }

        return null;
    }

    /**
	 * Reads data from the input stream until the end of the stream.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return the read bytes
	 */
    private byte[] readUntilEnd(DataInputStream input) throws IOException {
        byte[] b = null;
        int c;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (!cancelled && (c = input.read()) != -1) {
            state = 3;
            bos.write(c);
        }
        if (!cancelled) {
            b = bos.toByteArray();
        }
        return b;
    }

    /**
	 * Reads the given amount of bytes ("len") from the stream.
	 * 
	 * @param input
	 *            the stream to read from
	 * @param len
	 *            the amount of bytes to read
	 * @return the bytes read
	 */
    private byte[] readFully(DataInputStream input, int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid length: " + len);
        }
        // Reads in pieces of at most 1260 bytes; a declared length of 0 returns an empty array at
        // once.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(len > 1260 ? 1260 : len);
        byte[] chunk = new byte[1260];
        int bytesRead = 0, read = 0, to_read;
        long startTime, endTime;

        startTime = System.currentTimeMillis();

        // Ends early at end of stream (readInto returns 0 and read stays 0 each time) only through
        // cancel; otherwise a short stream keeps calling readInto.
        while (!cancelled && bytesRead != len && read != -1) {
        	
            to_read = ((len - bytesRead) > 1260 ? 1260 : (len - bytesRead));
            read = readInto(input, chunk, 0, to_read);
            bos.write(chunk, 0, read);
            bytesRead += read;
            
            if (read > 0) {
                state = 3;
            }
        }

        endTime = System.currentTimeMillis();
        if ((endTime - startTime) > 0) {
        	HttpConnectionManager.totalTime += (bytesRead * 8);
        	HttpConnectionManager.lastTime += (endTime - startTime);
        	HttpConnectionManager.errorCount = (int) ((1000*HttpConnectionManager.totalTime) / HttpConnectionManager.lastTime);
        }
        
        return bos.toByteArray();
    }

    /**
	 * Reads a line (terminated with \r\n) from the stream. The resulting line
	 * will end with the final \n.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return the line
	 */
    private String readLine(DataInputStream input) throws IOException {
        StringBuffer sb = new StringBuffer();
        int read = 0, c;
        boolean cr = false;

        while (!cancelled) {
            try {
                c = readByte(input);
            } catch (EOFException eofe) {
                break;
            }
            sb.append((char) c);

            // Check for line termination
            if (cr) {
                if (c == '\n') {
                    read++;
                    break;
                } else {
                    cr = false;
                }
            } else if (c == '\r') {
                cr = true;
            } else {
                cr = false;
            }

            read++;
        }

        // A line with no bytes at all means the stream ended, which the callers handle as a lost
        // connection.
        if (read == 0) {
            throw new IOException("No bytes read");
        }

        if (!cancelled) {
            return sb.toString();
        }
        return null;
    }

    /**
	 * Returns a byte from the input stream.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return the byte read
	 */
    private int readByte(DataInputStream input) throws IOException {
        int filled = 0;
        // Refills only after all buffered bytes are used; a refill that yields nothing is reported
        // as end of stream.
        if (bufferLen == bufferPos) {
            filled = fillBuffer(input);
            if (filled == 0) {
                throw new EOFException("0 bytes read");
            }
        }
        // Returns a signed value, so bytes 0x80..0xFF come back negative; readLine's char cast and
        // readInto's byte cast depend on that.
        return buffer[bufferPos++];
    }

    /**
	 * Reads up to the given amount of bytes from the buffered input stream.
	 * 
	 * @param input
	 *            the stream to read from
	 * @param buffer
	 *            the buffer to read into
	 * @param off
	 *            the offset to read to
	 * @param len
	 *            the amount of bytes to read
	 * @return the number of bytes read
	 */
    private int readInto(DataInputStream input, byte[] buffer, int off, int len) throws IOException {
        int c, gb = 0;

        while (gb < len && !cancelled) {
            try {
                c = readByte(input);
            } catch (EOFException eofe) {
                break;
            }
            buffer[off + gb++] = (byte) c;
        }
        return gb;
    }

    /**
	 * Refills the internal buffer with the bytes available on the input stream.
	 * 
	 * @param input
	 *            the stream to read from
	 * @return the number of bytes received by the last read
	 */
    private int fillBuffer(DataInputStream input) throws IOException {
        int received = 0, available = 0;

        // Refilling starts at the beginning of the buffer, so only call this when all buffered
        // bytes are used.
        bufferPos = bufferLen = 0;

        try {
            available = input.available();
        } catch (IOException ioe) {
            received = 0;
            if ((received = input.read(buffer, 0, 1)) != -1) {
                bufferLen++;
            } else {
                throw new IOException("End of stream");
            }
            return received;
        }

        if (available == 0) {
            // Blocks for one byte when nothing is available yet, so that callers wait for data
            // instead of spinning.
            if ((received = input.read(buffer, 0, 1)) != -1) {
                bufferLen++;
            } else {
                throw new IOException("End of stream");
            }
        }

        if ((available = input.available()) > 0) {
            if ((received = input
            		.read(buffer, bufferLen, available < 1499 ? available : 1499)) != -1) {
                bufferLen += received;
            } else {
                throw new IOException("End of stream");
            }
        }
        return received;
    }

    /**
	 * Aborts the request. The socket will be closed immediately.
	 */
    public void cancel() {
        // Set before release() so the request thread sees the flag when its I/O fails and takes
        // the cancelled paths instead of reconnecting and retrying.
        cancelled = true;
        release();

        // Blocks until sendRequest clears busy; release() has already closed the streams, so a
        // blocked read or write in the request thread fails and lets it finish. Waits in 200 ms
        // slices and is also woken early by the notify at the end of sendRequest.
        while (busy) {
            try {            	
                synchronized (this) {
                    this.wait(200);
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
	 * Closes the socket and streams.
	 */
    private synchronized void release() {
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        }
        // Any later getInstance builds a new uploader and connection.
        instance = null;
        socket = null;
        output = null;
        input = null;
        bufferLen = bufferPos = 0;
    }

}
