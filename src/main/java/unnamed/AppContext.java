package unnamed;

/**
 * Receives scene events and numeric codes, each with a string value.
 */
public abstract interface AppContext
{
  public abstract void onFirst(Scene scene, String value);

  public abstract void onSecond(Scene scene, String value);

  public abstract void onCode(int code, String value);
}
