package unnamed;

class TileRequest
{
   public TileRequest(MapView view, int level, int tileX, int tileY)
   {
      owner = view;
      this.level = level;
      this.tileX = tileX;
      this.tileY = tileY;
   }
   /**
    * Equality compares the three int fields only and ignores owner.
    */
   public boolean equals(Object value)
   {
      if (value instanceof TileRequest) 
{
         TileRequest other = (TileRequest) value;
         return other.tileX == tileX && other.tileY == tileY
               && other.level == level;
      }
      return false;
   }
   public String toString()
   {
      // Format is level-tileX-tileY, e.g. "3-10-20".
      return  new StringBuffer().append("").append(level).append("-")
            .append(tileX).append("-").append(tileY).toString();
   }
   /**
    * Orders requests by distance: 0 when this one is nearer, 2 when farther, 1 when equal.
    */
   public byte compareTo(TileRequest other)
   {
      // Both distances use this request's owner, not other's. level is ignored, so
      // equal-distance requests of different types return 1.
      int distanceCompareSelf = MapView.distanceFromCenter(
            owner, tileX, tileY);
      int distanceCompareOther = MapView.distanceFromCenter(
            owner, other.tileX, other.tileY);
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
   public int level;
   public int tileX;
   public int tileY;
   private final MapView owner;
}
