/*
 * An in-place recursive quicksort of a Vector of Orderable elements between inclusive indexes, in
 * ascending or descending order by compareWith.
 */
package unnamed;

import java.util.Vector;

class QuickSort
{
   static void quickSort(Vector list, int first, int last, boolean ascending)
   {
      if (first >= last) 
{
         return;
      }
      // The middle element is moved to first and used as the pivot: first 0 and last 4 pick index
      // 2.
      swap(list, first, (first + last) / 2);
      int pos = first;
      for (int i = first + 1; i <= last; i++) 
{
         Orderable current = (Orderable) list.elementAt(i);
         Orderable pivot = (Orderable) list.elementAt(first);
         if (ascending && current.compareWith(pivot) < 0) 
{
            swap(list, ++pos, i);
         }
         else if (!ascending && current.compareWith(pivot) > 0) 
{
            swap(list, ++pos, i);
         }
      }
      // pos is the last index holding an element ordered before the pivot, so this swap puts the
      // pivot between the two halves.
      swap(list, first, pos);
      quickSort(list, first, pos - 1, ascending);
      quickSort(list, pos + 1, last, ascending);
   }
   private static void swap(Vector items, int leftIndex, int rightIndex)
   {
      Object tmp = items.elementAt(leftIndex);
      items.setElementAt(items.elementAt(rightIndex), leftIndex);
      items.setElementAt(tmp, rightIndex);
   }
}
