/*
 * Hands a URL to the platform and closes the MIDlet when the request is accepted that way.
 * Otherwise it loads the fallback page inside the app, if one is given. Any exception or error is
 * logged with the URL and shown as an error alert that carries the fallback URL.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import javax.microedition.lcdui.AlertType;

public class UrlAction extends Task
{
	private String			url;
	private String			fallbackUrl;
	private boolean			inline;
	private final M2Active	midlet;


	public UrlAction(M2Active mi, String url, String fallbackUrl, boolean inline)
	{
		this.midlet = mi;
		this.url = url;
		this.fallbackUrl = fallbackUrl;
		this.inline = inline;
	}


	public void execute()
	{
		try
		{
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served. Setting inline forces the exit even when it returns false.
			if (midlet.platformRequest(url) || inline)
			{
				// the platform takes over, close the MIDlet
				midlet.notifyDestroyed();
			}
			else if (fallbackUrl != null)
			{
				// With no fallback URL and no exit needed, nothing further happens.
				midlet.loadPage(fallbackUrl);
			}
		}
		catch (Exception ex)
		{
			Logger.log("error",
					"com.jallador.m2active.M2Active", 1800,
						"ex: " + ex.getClass().getName() + " / " + ex.getMessage() + " / url:", this.url);
			midlet.showAlertWithUrl(AlertType.ERROR, "Deze content wordt niet ondersteund door jouw mobiel.", 10000,
					fallbackUrl);
		}
		catch (Error err)
		{
			Logger.log("error",
					"com.jallador.m2active.M2Active", 1804,
				"err: " + err.getClass().getName() + " / " + err.getMessage() + " / url:", this.url);
			midlet.showAlertWithUrl(AlertType.ERROR, "Deze content wordt niet ondersteund door jouw mobiel.", 10000,
					fallbackUrl);
		}
	}

}
