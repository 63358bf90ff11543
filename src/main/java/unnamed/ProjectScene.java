/*
 * Scene whose static load only acts on "sendsms/" URLs, passing the number, message body and
 * success page to the app; register and unregister do nothing.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.util.Hashtable;

public class ProjectScene extends MixScene {

	public ProjectScene(AppContext context, String content, M2Active app) {
		super(context, content, app);
	}
	
	public static void register(M2Active app) {		
	}

	public static void unregister(M2Active app) {
	}
	
	/**
	 * "sendsms/12345|/done.xml" gives number "12345" and success page "/done.xml"; without '|' the
	 * page is "/smssent.xml". The body comes from "SMSsend-body" or else "body", so params must
	 * not be null here. Returns null for every URL.
	 */
	public static Scene load(String url, String referer, Hashtable params) {
		if (url.startsWith("sendsms/")) {
	        String successUrl = "/smssent.xml";
	        
	        if (url.indexOf('|') != -1) {
	        	successUrl = url.substring(url.indexOf('|') + 1);
	        	url = url.substring(0, url.indexOf('|'));
	        }
	        
	        String number = url.substring("sendsms/".length());
	        String body = (String)params.get("SMSsend-body");
	        if (body == null) body = (String)params.get("body");
	        
	        if (number != null && body != null)
	        	M2Active.getInstance().openSceneWithParams(number, body, successUrl, "/smserror.xml", 5000);
		}
		return null;
	}
}
