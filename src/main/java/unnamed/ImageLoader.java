/*
 * Loads images for listeners, trying the shared cache first, then the application's bundled
 * resources, and otherwise the network through NetworkFacade with this loader as the callback.
 * loadImage records the URL and listener that onResponse and onError later use to report the
 * result. The cancelled flag suppresses those reports after a cancel. Responses with an animation
 * frame-count header are delivered as a Sprite to a SpriteListener, or cropped to their first
 * frame for other listeners.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageLoader extends BaseLoader
{
	private EventListener listener;
	private String imageUrl;
	private String urlPrefix;
	private String query;
	private boolean allowCache = true;

	/**
	 * Looks in the cache under the bare URL, then under urlPrefix plus the URL. A miss on an http
	 * URL, or a local resource that fails to load, starts a network request and returns null; the
	 * result then arrives later through onResponse.
	 */
	public Image loadImage(String imgUrl, EventListener listener) throws IOException, AppException {
		byte[] imageResponse = null;
		cancelled = false;
		this.listener = listener;
		this.imageUrl = imgUrl;
		String prefixedUrl = null;
		HttpResponse2 response = (HttpResponse2) CacheManager.getInstance().get(imgUrl);
		if (null == response && null != this.urlPrefix) {
			prefixedUrl = this.urlPrefix + imgUrl;
			response = (HttpResponse2) CacheManager.getInstance().get(prefixedUrl);
		}

		if (null != response) {
			imageResponse = response.body;
			// These headers are copied into the global AppConfig only when a response comes from
			// the cache; an absent header leaves the earlier AppConfig value untouched.
			String subPages = (String) response.headers.get("X-M2Active-SubPages");

			if (null != subPages) {
				AppConfig.getInstance().subPages = subPages;
			}

			String nextPage = (String) response.headers.get("X-M2Active-NextPage");

			if (null != nextPage) {
				AppConfig.getInstance().nextPage = nextPage;
			}

			String prevPage = (String) response.headers.get("X-M2Active-PrevPage");

			if (null != prevPage) {
				AppConfig.getInstance().prevPage = prevPage;
			}
		}

		Image img = null;
		if (null != imageResponse) {
			try {
				// A garbage collection is requested before decoding, because decoding allocates
				// the whole image at once.
				System.gc();
				img = Image.createImage(imageResponse, 0, imageResponse.length);

				if ((response.headers != null)
						&& response.headers
								.containsKey("x-m2active-animation-frames")) {

					int frameCount = 1;

					try {
						String responseFrameCount = 
						(String) response.headers.get("x-m2active-animation-frames");
						frameCount = Integer.parseInt(responseFrameCount);
					} catch (NumberFormatException e) {
					}

					// A count that fails to parse stays 1 and skips the sprite path; an
					// EventListener then gets the whole image. Example: height 300 with 3 frames
					// gives a 100-pixel sprite frame.
					if ((frameCount > 1)
							&& (listener instanceof SpriteListener)) {
						SpriteListener spriteListener = (SpriteListener) listener;
						int frameHeight = img.getHeight() / frameCount;
						spriteListener
								.spriteLoaded(new Sprite(img, img.getWidth(), frameHeight),
										imgUrl);
						return null;
					}

					if (listener instanceof EventListener) {
						// The first frame, with the image height divided by the count, is passed
						// to imageLoaded, and img itself is still returned below unless the load
						// was cancelled.
						this.listener.imageLoaded(Image.createImage(img, 0, 0,
								img.getWidth(), img.getHeight() / frameCount, 0),
								imgUrl);
					}
				}
			} catch (IllegalArgumentException e) {
				throw new AppException("illegalargumentexc");

			}

		} else {
			// A cache miss on an absolute http URL is fetched as given, without urlPrefix, query
			// or contentUrl.
			if (imgUrl.startsWith("http://")) {
				network = new NetworkFacade();
				network.getReload(imgUrl, 0, this, allowCache);
				return null;
			}

			try {
				img = Image.createImage(imgUrl);
			} catch (IOException e) {
				if (!this.cancelled)
				{
					network = new NetworkFacade();
					String requestUrl = null;
					if ( this.urlPrefix != null )
						requestUrl = this.urlPrefix + imgUrl;
					else
						requestUrl = imgUrl;
					
					// With urlPrefix "img/", imgUrl "a.png" and query "w=40", the request path
					// becomes "img/a.png?w=40"; a path that already holds "?" gets "&w=40"
					// instead.
					if (this.query != null) {
						if (requestUrl.indexOf("?") != -1) {
							requestUrl = requestUrl + "&" + this.query;
						} else {
							requestUrl = requestUrl + "?" + this.query;
						}
						
					}
					// When the content URL has a "?" after its first character, the built path is
					// URL-encoded before it is appended.
					if (AppConfig.getInstance().contentUrl.indexOf("?") > 0) 
					{
						requestUrl = UrlEncoder.encode( requestUrl );
					}
										
					network.getReload(AppConfig.getInstance().contentUrl + requestUrl, 0, this,
							allowCache);
					
				}
				// After a resource failure the image can only arrive through onResponse or
				// onError, so null is returned here even when no request was made.
				return null;
			} catch (IllegalArgumentException e) {
				throw new AppException("illegalargumentexc");
			}
		}

		if (!this.cancelled) {
			return img;
		}

		return null;
	}

	/**
	 * Decodes an image of size bytes from the stream, scaled down to maxWidth when it is wider.
	 * Unreadable or undecodable data throws ImageException.
	 */
	public Image load(InputStream in, int size, int maxWidth) throws ImageException {
		try {
			byte[] data = new byte[size];
			int read = 0;
			// Reading stops at end of stream, so a short stream decodes only the bytes actually
			// read. The image is scaled only when maxWidth is positive.
			while (read < size) {
				int n = in.read(data, read, size - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			Image img = Image.createImage(data, 0, read);
			if (img.getWidth() > maxWidth && maxWidth > 0) {
				img = M2Active.scaleImage(img, maxWidth);
			}
			return img;
		} catch (IOException e) {
			throw new ImageException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new ImageException(e.getMessage());
		}
	}

	public void onError(int status) {
		if (!this.cancelled) {
			this.listener.statusChanged(status, this.imageUrl);
		}
	}

	public void onData(byte[] chunk) {
	}

	public void onResponse(HttpResponse2 response, String contentType, String cacheControl) {
		// An empty body is ignored, and the listener gets no report.
		if (response.body.length == 0) {
			return;
		}
		try {
			System.gc();
			Image img = Image.createImage(response.body, 0,
					response.body.length);

			// The response is cached under the bare requested URL, which is the first key
			// loadImage looks up, even when the request used urlPrefix or contentUrl. It is cached
			// before the cancel check, so a cancelled load still fills the cache.
			CacheManager.getInstance().put(this.imageUrl, response, response.body.length,
					cacheControl);

			if (!this.cancelled) {
				if ((response.headers != null)
						&& (response.headers
								.containsKey("x-m2active-animation-frames"))) {
					if ((this.listener instanceof SpriteListener)) {
						SpriteListener spriteListener = (SpriteListener) this.listener;
						// Unlike in loadImage, a frame count that does not parse throws here, and
						// the catch below reports it as status 601.
						int frameCount = Integer
								.parseInt((String) response.headers
										.get("x-m2active-animation-frames"));
						int frameHeight = img.getHeight() / frameCount;
						spriteListener.spriteLoaded(new Sprite(img, img.getWidth(),
								frameHeight), this.imageUrl);
					} else if ((this.listener instanceof EventListener)) {
						int frameCount = Integer
								.parseInt((String) response.headers
										.get("x-m2active-animation-frames"));
						this.listener.imageLoaded(Image.createImage(img, 0, 0, img
								.getWidth(), img.getHeight() / frameCount, 0),
								this.imageUrl);
					}
				} else {
					this.listener.imageLoaded(img, this.imageUrl);
				}
			}
		} catch (Exception e) {
			// Any failure in decoding, caching or delivery is reported to the listener as status
			// 601 unless the load was cancelled.
			e.printStackTrace();
			if (!this.cancelled)
				this.listener.statusChanged(601, this.imageUrl);
		}
	}
}
