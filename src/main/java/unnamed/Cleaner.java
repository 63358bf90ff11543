/*
 * Keeps a reference-counted image cache keyed by string and animates its sprites. loadImage adds a
 * reference and, on the first one, loads the image: media: and smile: keys go to the media
 * manager, and other keys load at once through an ImageLoader that is kept for cancelling.
 * releaseImage drops a reference and, at zero, removes the image, its count and its loader. The
 * static block registers the instance as an overlay whose isVisible advances sprite frames and
 * notifies ChatFlow listeners after changes.
 */
package unnamed;

import com.jallador.m2active.M2Active;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Reference-counted image cache that also advances the frames of cached sprites.
 */
public class Cleaner implements Overlay {
  private static Object lock = new Object();          // synchronisation object

  private static Hashtable images = new Hashtable();        // hash table containing the images

  private static Hashtable refCounts = new Hashtable();        // hash table containing reference counter for images

  private static Hashtable loaders = new Hashtable();

  private static ImageCacheListener cacheListener = new ImageCacheListener();

  private static Vector listeners = new Vector();

  private static volatile boolean running = true;

  /**
   * Created in the static block, which runs before any loadImage call.
   */
  private static volatile FlowImageLoader mediaManager;

  private static volatile boolean initialized = false;

  private static TaskQueue scheduler = new TaskQueue(M2Active.getInstance(),2);

  /**
   * Raised by countSprite, lowered when releaseImage removes a Sprite, and read by isVisible.
   */
  private static int spriteCount = 0;

  /**
   * Set when the cache gains an image or a refresh is requested; isVisible clears it after
   * notifying.
   */
  private static boolean dirty = false;

  /**
   * Static initialisers run in text order, so this exists before the static block below adds it as
   * an overlay.
   */
  private static Cleaner instance = new Cleaner();

  /**
   * A media: key can still give null after loadImage, because loadImage only submits it.
   */
  public static Object getImage(String key) {
    if (key == null) {
      return null;
    }

    return images.get(key);
  }

  public static void loadImage(String key) {
    Thread.yield();

    synchronized (Cleaner.lock) {
      int refcount = 0;

      Object count = Cleaner.refCounts.get(key);

      if (count != null) {
        refcount = ((Integer) count).intValue();
      } else {
        // not in cache yet
        if (key.startsWith("media:") || key.startsWith("smile:")) {
          // media: and smile: keys are handed to the media manager
          Cleaner.mediaManager.submit(key);
        } else {
          try {
            ImageLoader imageLoader = new ImageLoader();
            Image img = imageLoader.loadImage(key, Cleaner.cacheListener);

            if (img != null) {
              Cleaner.loaders.put(key, imageLoader);
              Cleaner.images.put(key, img);

              Cleaner.markDirty();
            }
          } catch (IOException ex) {
          } catch (AppException ex) {
          }
        }
      }

      // The count rises even when loading failed, so a later loadImage for the same key sees a
      // count and does not load again. Example: two loads give 2, and after two releases the entry
      // is gone.
      refcount++;

      Cleaner.refCounts.put(key, new Integer(refcount));
    }
  }

  public static void releaseImage(String key) {
    synchronized (Cleaner.lock) {
      // A key with no count starts at 1, so releasing it reaches 0 and runs a removal that finds
      // nothing.
      int refcount = 1;
      Object count = Cleaner.refCounts.get(key);

      if (count != null) {
        refcount = ((Integer) count).intValue();
      }

      refcount--;

      if (refcount == 0) {
        Cleaner.refCounts.remove(key);

        Object img = Cleaner.images.remove(key);

        if (img instanceof Sprite) {
          spriteCount--;
        }

        // The loader kept with the image is cancelled when the last reference goes.
        if (Cleaner.loaders.get(key) != null) {
          ((ImageLoader) Cleaner.loaders.get(key)).cancel();
          Cleaner.loaders.remove(key);
        }
      } else {
        Cleaner.refCounts.put(key, new Integer(refcount));
      }
    }
  }

  private static void markDirty() {
    dirty = true;
  }

  static {
    synchronized (Cleaner.class) {
      if (initialized == false) {
        Overlays.getInstance().add(instance);
        mediaManager = new FlowImageLoader();
        initialized = true;
      }
    }
  }

  public static void addListener(ChatFlow lbl) {
    synchronized (Cleaner.listeners) {
      Cleaner.listeners.addElement(lbl);
    }
  }

  public static void removeListener(ChatFlow lbl) {
    synchronized (Cleaner.listeners) {
      Cleaner.listeners.removeElement(lbl);
    }
  }

  public static void shutdown() {
    Overlays.getInstance().remove(instance);
    // With running false, isVisible stops advancing frames and notifying listeners.
    Cleaner.running = false;
    Cleaner.scheduler.stop();
  }

  private static boolean paused = false;

  public static void pause() {
    Cleaner.paused = true;
  }

  public static void resume() {
    Cleaner.paused = false;
  }

  public boolean isVisible() {
    // Holding lock while walking images keeps loadImage and releaseImage from changing the map
    // mid-walk.
    if (Cleaner.running && !Cleaner.paused) {
      synchronized (Cleaner.lock) {
        Enumeration en = Cleaner.images.elements();

        while (en.hasMoreElements()) {
          Object obj = en.nextElement();

          if (obj instanceof Sprite) {
            Sprite sprite = (Sprite) obj;
            sprite.nextFrame();
          }
        }
      }

      // Several changes between calls produce a single notification.
      if (Cleaner.dirty) {
        Cleaner.dirty = false;

        synchronized (Cleaner.listeners) {
          Enumeration en = Cleaner.listeners.elements();

          while (en.hasMoreElements()) {
            ((ChatFlow) en.nextElement()).notifyListeners();
          }
        }
      }
    }

    // True only while not paused and at least one sprite is counted.
    return !Cleaner.paused && (Cleaner.spriteCount > 0);
  }

  public void paint(Graphics g) {
  }

  public boolean keyPressed(Canvas c, int key) {
    return false;
  }

  public boolean keyRepeated(Canvas c, int key) {
    return false;
  }

  public boolean keyReleased(Canvas c, int key) {
    return false;
  }

  public void setSize(int width, int height) {
  }

  /**
   * loadImage and releaseImage change the cache maps only while holding this lock.
   */
  static Object getLock() {
    return lock;
  }

  /**
   * Returns the old count and then raises it; for example, 0 is returned and the count becomes 1.
   */
  static int countSprite() {
    return spriteCount++;
  }

  static Hashtable getImages() {
    return images;
  }

  static void requestRefresh() {
    markDirty();
  }

  static Hashtable getLoaders() {
    return loaders;
  }

  static Hashtable getRefCounts() {
    return refCounts;
  }

  static TaskQueue getScheduler() {
    return scheduler;
  }

  static ImageCacheListener getCacheListener() {
    return cacheListener;
  }
}
