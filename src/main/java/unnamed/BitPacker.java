package unnamed;

public final class BitPacker
{
   private BitPacker() {}

   /**
    * Bitpack field number and field type ID.
    */
   public static int makeTag(int fieldNumber, int wireType)
   {
      // wireType must fit in 0..7 or it overwrites field bits; e.g. makeTag(2, 1) = 17.
      return (fieldNumber << 3) | wireType;
   }
}
