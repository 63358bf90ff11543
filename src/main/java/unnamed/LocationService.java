package unnamed;

public class LocationService
{
   /**
    * Synchronized so concurrent first callers share one instance, cached once it is non-null.
    */
   public static synchronized MediaControl getInstance()
   {
      if (instance == null) 
{
         instance = LocationTracker.getInstance();
      }
      return instance;
   }
   private static MediaControl instance;
}
