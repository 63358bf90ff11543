package unnamed;

class TileRequest
{
   public TileRequest(MapView view, int type, int ox, int oy)
   {
      owner = view;
      primary = type;
      secondary = ox;
      tertiary = oy;
   }
   /**
    * Equality compares the three int fields only and ignores owner.
    */
   public boolean equals(Object value)
   {
      if (value instanceof TileRequest) 
{
         TileRequest other = (TileRequest) value;
         return other.secondary == secondary && other.tertiary == tertiary
               && other.primary == primary;
      }
      return false;
   }
   public String toString()
   {
      // Format is primary-secondary-tertiary, e.g. "3-10-20".
      return  new StringBuffer().append("").append(primary).append("-")
            .append(secondary).append("-").append(tertiary).toString();
   }
   /**
    * Orders requests by distance: 0 when this one is nearer, 2 when farther, 1 when equal.
    */
   public byte compareWith(TileRequest requestA)
   {
      // Both distances use this request's owner, not requestA's. primary is ignored, so
      // equal-distance requests of different types return 1.
      int distanceCompareSelf = MapView.distanceFromCenter(
            owner, secondary, tertiary);
      int distanceCompareOther = MapView.distanceFromCenter(
            owner, requestA.secondary, requestA.tertiary);
      if (distanceCompareSelf < distanceCompareOther) 
{
         return 0;
      }
      if (distanceCompareSelf > distanceCompareOther) 
{
         return 2;
      }
      return 1;
   }
   public int primary;
   public int secondary;
   public int tertiary;
   private final MapView owner;
}
