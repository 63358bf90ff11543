package unnamed;

/**
 * Thread updating/animating the style element of a screen
 *
 */
public class AnimationScheduler
  extends Thread {
  /**
   * Left set after a screen change until a tick with no current screen clears the style caches.
   */
  protected static boolean screenChanged;

  private static ItemList animatedItems;

  public AnimationScheduler() {
    super("AnimationThread");
  }

  public void run() {
    // 100 ms between ticks while a screen exists, 300 ms when there is none.
    long sleepTime = 100;

    while (true) {
      try {
        Thread.sleep(sleepTime);

        // Read once, so this tick works on one screen even if currentScreen changes meanwhile.
        final BaseScreen screen = StyleRegistry.currentScreen;

        if (screen != null) {
          // animate the screen:
          boolean screenRepaintRequested = screen.update();

          if (screenRepaintRequested) {
            SceneCanvas canvas;

            canvas = SceneCanvas.instance;

            if (canvas != null) {
              SceneCanvas.refresh(canvas);
            }

            sleepTime = 100;            // sleep less time, when there is much action on the screen
          }

          // animate items?:
          if (animatedItems != null) {
            // Iterates a snapshot, so register/unregister during the loop does not disturb it. A
            // null entry ends the pass.
            Object[] objects = animatedItems.toArray();

            for (int i = 0; i < objects.length; i++) {
              FormItem item = (FormItem) objects[i];

              if (item == null) {
                break;
              } else {
                if (item.tick()) {
                  item.repaint();
                }
              }
            }
          }

          if (screenChanged) {
            if (StyleRegistry.currentScreen == screen && SceneCanvas.getCurrentDisplayable(StyleRegistry.display) != screen) {
              // clear the current screen either because the user has left it or
              // because the screen has requested this (not a screen shown since this tick began):
              StyleRegistry.currentScreen = null;
            }
          }
        } else {
          // Caches are cleared once per screen change, then the flag is reset.
          if (screenChanged) {
            StyleRegistry.clearCaches();
            screenChanged = false;
          }

          // there is no current screen
          sleepTime = 300;
        }
      } catch (InterruptedException ex1) {
      } catch (Throwable t) {
        Logger.log("error", "de.enough.polish.ui.AnimationThread", 139, "unable" + " to animate screen", t);
        t.printStackTrace();
      }
    }
  }

  /**
   * Registers an item for animation updates.
   *
   * @param item the item that should be animated
   */
  public static void register(FormItem item) {
    if (animatedItems == null) {
      animatedItems = new ItemList();
    }

    // An item is registered at most once.
    if (!animatedItems.contains(item)) {
      animatedItems.add(item);
    }
  }

  /**
   * Unregisters an item from the animation updates.
   *
   * @param item the item that should not be animated anymore
   */
  public static void unregister(FormItem item) {
    if (animatedItems != null) {
      animatedItems.remove(item);
    }
  }
}
