/*
 * Loads a scene description from the response cache, a project, a bundled resource or the network.
 * It turns the bytes into text, inflating them unless they start with an XML declaration. It then
 * parses the XML into a scene of the type named by its first element and hands that scene to the
 * listener. Network loads are asynchronous: loadScene returns null, and the result arrives through
 * onResponse or onError, which parse, cache and report in the same way. Failures reach onLoadError
 * as 601 for I/O faults, 602 for Errors, 603 for bad or unparsable data and 604 for an unknown
 * scene type.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class SceneLoader extends BaseLoader {
	private AppContext listener;
	private String url;
	/** The load carries form data: it is always sent and its answer is not cached. */
	private boolean posted;
	private M2Active m2active;
	/**
	 * Host and timing values read from debug response headers in onResponse. Being static, they
	 * hold the figures of the last response that had headers, and every loader shares them.
	 */
	private static String hostName = "Unknown";
	private static int totalTime = 0;
	private static int serverTime = 0;
	private static int externalTime = 0;
	private static long loadedAt = 0l;
		
	public Scene loadScene(String url, String content, Hashtable headers, byte method, long timeout, AppContext listener, M2Active m2active, GaugeItem gi, boolean forceNetworkAccess) throws AppException {
		cancelled = false;
		this.m2active = m2active;
		this.listener = listener;
		this.url = url;
		// Headers count as form data too, so a request with custom headers is neither served from
		// nor stored in the cache.
		posted = content != null || headers != null;
		String sceneText = null;
		try {
			byte[] cachedScene = null;
			// nocache: skips the cache lookup; forceNetworkAccess and form data also skip it but
			// keep the url unchanged.
			if (!url.startsWith("nocache:") && !forceNetworkAccess && !posted) {
				HttpResponse2 r = (HttpResponse2) CacheManager.getInstance().get(url);
				if (null != r) {
					cachedScene = r.body;
				}
			} else if (url.startsWith("nocache:")) {
				// The eight-character prefix is cut from both the field and the local url. The
				// http test below and any later cache put then see the plain url.
				this.url = url.substring(8);
				url = this.url;
			}
			if (null == cachedScene) {
				// Absolute http urls go straight to the network; the result arrives later through
				// onResponse or onError, so null is returned here.
				if (!cancelled && url.startsWith("http://")) {
					network = new NetworkFacade();
					// Content is posted only when no headers are given. With headers,
					// getWithHeaders is called and the content is not passed to it.
					if (content==null && headers==null) network.get(url, timeout, this, null);
					else if (headers!=null) network.getWithHeaders(url, headers, method, timeout, this, gi);
					else network.postData(url, content, timeout, this, null);
					return null;
				}
				else if (url.startsWith("prj://") && url.length() > 6) {
					if (!cancelled) {
						Scene s = ProjectScene.load(url.substring(6), content, headers);
						if (s!=null) {
							listener.onSceneReady(s, url);
						}
					}
				} else {
					// The bundled resource is tried first. Only a missing one, giving null text,
					// sends the request to the content server.
					sceneText = readResource(url);
					if (!cancelled && null==sceneText) {
						network = new NetworkFacade(forceNetworkAccess);
						// When the configured base url contains a query string, the scene path is
						// url-encoded before it is appended.
						if (AppConfig.getInstance().contentUrl.indexOf("?")>0) url = UrlEncoder.encode(url);
						if (content==null && headers==null) network.get(AppConfig.getInstance().contentUrl + url, timeout, this, null);
						else if (headers!=null) network.getWithHeaders(AppConfig.getInstance().contentUrl + url, headers, method, timeout, this, gi);
						else network.postData(AppConfig.getInstance().contentUrl + url, content, timeout, this, null);
						return null;
					}
				}
			} else {
				// Cached bodies are stored as received, so they go through the same
				// inflate-or-plain decoding as network responses.
				sceneText = readSceneText(new ByteArrayInputStream(cachedScene));
			}
			if (!cancelled && null!=sceneText) {
				Scene newscene = parseScene(sceneText);
				
				listener.onSceneReady(newscene, url);
				return newscene;
			}
		} catch (ParseException pe) {
			Logger.log("error", "com.jallador.m2active.SceneLoader", 203, "XmlPullParserException while loading url: ", url);
			// The prefix matches the message parseScene throws for an unknown root element, which
			// yields 604 instead of 603.
			if (pe.getMessage().startsWith("unsupported scenetype:"))
				listener.onLoadError(604, url);
			else
				listener.onLoadError(603, url);
		} catch (UTFDataFormatException e) {
			Logger.log("error", "com.jallador.m2active.SceneLoader", 214, "Invalid UTF-8 in "+url+": ", e.getMessage());
			listener.onLoadError(603, url);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log("error", "com.jallador.m2active.SceneLoader", 223, "IOException while loading url: ", url);
			Logger.log("error", "com.jallador.m2active.SceneLoader", 224, "IOException: ", e.getMessage());
			listener.onLoadError(601, url);
		} catch (Exception e) {
			// Fange Exceptions ab
			Logger.log("error", "com.jallador.m2active.SceneLoader", 233, "SL1 - Exception while loading ", url);
			Logger.log("error", "com.jallador.m2active.SceneLoader", 234, "Exception: " + e.getClass().getName()+"/", e.getMessage());
			Logger.log("error", "com.jallador.m2active.SceneLoader", 235, e);
			listener.onLoadError(603, url);
		} catch (Error e) {
			// Fange Errors ab
			Logger.log("error", "com.jallador.m2active.SceneLoader", 244, "Error while loading "+url+", "+e.getClass().getName()+" - ", e.getMessage());
			listener.onLoadError(602, url);
		} catch (Throwable e) {
			// Fange Errors ab
			Logger.log("error", "com.jallador.m2active.SceneLoader", 253, "Throwable while loading "+url+", "+e.getClass().getName()+" - ", e.getMessage());
			listener.onLoadError(602, url);
		}
		return null;
	}
	
	/**
	 * Reads the resource byte by byte while bytes are reported available. Returns null when no
	 * such resource exists or the load is cancelled, and loadScene then falls back to the network.
	 */
	protected String readResource(String url) throws IOException {
		String sceneText = null;
		InputStream is = this.getClass().getResourceAsStream(url);
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		while(is != null && is.available() > 0) {
			os.write(is.read());
		}
		if (!cancelled && null!=is) {
			sceneText = readSceneText(new ByteArrayInputStream(os.toByteArray()));
	    }
		return sceneText;		
	}
	
	/**
	 * The status from the network layer is passed on as the error code unless the load was
	 * cancelled.
	 */
	public void onError(int status) {
		if (!cancelled) listener.onLoadError(status, url);
	}

	public void onData(byte buffer[]) {
		
	}
	
	/**
	 * Called when a request completes. It decodes the body, records the debug timings, parses the
	 * scene, and on success caches it and reports it.
	 */
	public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
		String sceneText = null;
		try {
			// Content type wird ignoriert
			sceneText = readSceneText(new ByteArrayInputStream(response.body));
			if (sceneText==null) {
				Logger.log("error", "com.jallador.m2active.SceneLoader", 313, "No scenedata: ", url);
				listener.onLoadError(603, url);
				return;
			} else {
				if (response.headers!=null) {
					String _totalTime = (String) response.headers.get("x-m2active-debug-totaltime");
					String _serverTime = (String) response.headers.get("x-m2active-debug-servertime"); 
					String _externalTime = (String) response.headers.get("x-m2active-debug-externaltime");
					// The host name is overwritten on every response that has headers, and becomes
					// null when that header is absent. Each timing value keeps its previous figure
					// when its own header is missing.
					hostName = (String) response.headers.get("x-m2active-debug-hostname");
					if (_totalTime != null)
						totalTime = Integer.parseInt(_totalTime);
					if (_serverTime != null)
						serverTime = Integer.parseInt(_serverTime);
					if (_externalTime != null)
						externalTime = Integer.parseInt(_externalTime);
					loadedAt = System.currentTimeMillis();
				}
				if (!cancelled) {
					Scene newscene = parseScene(sceneText);
					if (null != newscene) {
						// Only responses that parse into a scene and answer no form data are
						// cached, keyed by the url in use after any nocache: prefix was removed.
						if (!posted) CacheManager.getInstance().put(url, response, response.body.length, cacheControl);
						listener.onSceneReady(newscene, url);						
					} else {
						Logger.log("error", "com.jallador.m2active.SceneLoader", 339, "Failed to create scene from: ", null);
						listener.onLoadError(603, url);
					}
				}
			}
		} catch (ParseException pe) {
			if (pe.getMessage().startsWith("unsupported scenetype:"))
				listener.onLoadError(604, url);
			else
				listener.onLoadError(603, url);
		} catch (UTFDataFormatException e) {
			Logger.log("error", "com.jallador.m2active.SceneLoader", 375, "Invalid UTF-8 in "+url+": ", e.getMessage());
			listener.onLoadError(603, url);
		} catch (IOException e) {
			Logger.log("error", "com.jallador.m2active.SceneLoader", 383, "IOException2 while loading ", url);
			Logger.log("error", "com.jallador.m2active.SceneLoader", 384, "IOException2: ", e.getMessage());
			listener.onLoadError(601, url);
		} catch (Exception e) {
			// Fange Exceptions ab
			Logger.log("error", "com.jallador.m2active.SceneLoader", 393, "SL2 - Exception while loading ", url);
			Logger.log("error", "com.jallador.m2active.SceneLoader", 394, "Exception: " + e.getClass().getName()+"/", e.getMessage());
			Logger.log("error", "com.jallador.m2active.SceneLoader", 395, e);
			listener.onLoadError(603, url);
		} catch (Error e) {
			// Fange Errors ab
			Logger.log("error", "com.jallador.m2active.SceneLoader", 404, "Error while loading ", url);
			Logger.log("error", "com.jallador.m2active.SceneLoader", 405, e);
			listener.onLoadError(602, url);
		}		
	}

	/**
	 * Detects the format from the first five characters. Exactly <?xml means plain text; anything
	 * else is inflated first, and if inflating throws an IOException the bytes are reread as plain
	 * text. reset() rewinds to where the ByteArrayInputStream was created, because no mark is set
	 * here, so the caller must pass a stream at its start. Characters are decoded with the
	 * platform default encoding.
	 */
	protected static String readSceneText(ByteArrayInputStream uncertainStream) throws IOException {
		StringBuffer sceneText = null;
		InputStreamReader isr = null;
		char[] buff = new char[256];
		int len;
		boolean isUncompressed = false;
		
		isr = new InputStreamReader(uncertainStream);
		StringBuffer sbtest = new StringBuffer();
		int red = 0;
		// Repeats the read until five characters are collected, because a reader may return fewer
		// than requested in one call.
		while ((red += (len = isr.read(buff, red, 5 - red))) < 5)
			{ }
		if (red == 5) {
			sbtest.append(buff, 0, 5);
			isUncompressed = sbtest.toString().equals("<?xml");
		}
		
		uncertainStream.reset();
		if (!isUncompressed) {
			try {
				DeflateStream ds = new DeflateStream(uncertainStream);
				isr = new InputStreamReader(ds);
				sceneText = new StringBuffer();
				while ((len = isr.read(buff, 0, buff.length)) > -1) {
					// Read chars into a StringBuffer
					sceneText.append(buff, 0, len);
				}
			} catch (IOException ex) {
				// Decompression error - try uncompressed
				sceneText = null;
			}
			isr = null;
		}
		if (sceneText==null || isUncompressed) {
			uncertainStream.reset();
			isr = new InputStreamReader(uncertainStream);
			sceneText = new StringBuffer();
			while ((len = isr.read(buff, 0, buff.length)) > -1) {
				// Read chars into a StringBuffer
				sceneText.append(buff, 0, len);
			}
		}
		return sceneText.toString();
	}
	
	/**
	 * The first start tag picks the scene class, and every later start tag, at any depth, is
	 * handed to that scene's parseTag. Returns null when cancelled or when the text has no start
	 * tag.
	 */
	public Scene parseScene(String sceneText) throws UnsupportedEncodingException, ParseException {
		if (!cancelled) {
			XmlParser xpp = new XmlParser();
			
			// We provide the charset here, not within the XML declaration
			ByteArrayInputStream is = new ByteArrayInputStream(sceneText.getBytes());
			xpp.setInput(new InputStreamReader(is, "UTF-8"));
			int eventType = xpp.getEventType();
			
			while (!cancelled && XmlParser.END_DOCUMENT != eventType) {
				if(XmlParser.START_TAG == eventType) {
					String scenename = xpp.getName();
					Scene newscene;
	
					if (scenename.equals("photoscene"))
					  newscene = new PhotoScene(listener, url, m2active);
					  else if (scenename.equals("implicitlistscene"))
					    newscene = new ImplicitListScene(listener, url, m2active);
					  else if (scenename.equals("mixscene"))
					    newscene = new MixScene(listener, url, m2active);
					  else if (scenename.equals("listscene"))
					    newscene = new ListScene(listener, url, m2active);
					  else if (scenename.equals("mapscene"))
					    newscene = new MapHandler(listener, url, m2active);
					  else if (scenename.equals("filescene"))
					    newscene = new FileBrowserScene(listener, url, m2active);
					  else if (scenename.equals("projectscene"))
					    newscene = new ProjectScene(listener, url, m2active);
					  else {
					    throw new ParseException("unsupported scenetype:" + scenename);					    
					  }			
	
					eventType = xpp.next();
					// This loop runs to the end of the document without checking the cancelled
					// flag, so once the root is recognised the whole document is parsed.
					while (XmlParser.END_DOCUMENT != eventType) {
					    if(XmlParser.START_TAG == eventType){
						newscene.parseTag(xpp);
					    }
					    eventType = xpp.next();
					}
					
					return newscene;
				}
				eventType = xpp.next();
			}
		}
		return null;
	}
}
