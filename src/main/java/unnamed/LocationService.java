/*
 * Lazily fetches and caches the LocationTracker instance as the shared LocationSource, under the
 * class lock.
 */
package unnamed;

public class LocationService
{
   public static synchronized LocationSource getInstance()
   {
      if (instance == null) 
{
         instance = LocationTracker.getInstance();
      }
      return instance;
   }
   private static LocationSource instance;
}
