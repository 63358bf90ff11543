/*
 * Callbacks for when a scene is ready or when loading fails.
 */
package unnamed;

public abstract interface AppContext
{
  public abstract void onSceneReady(Scene scene, String value);

  public abstract void sceneReady(Scene scene, String value);

  public abstract void onLoadError(int code, String value);
}
