/*
 * Presents two ListSelection objects as one list, the first's items before the second's: positions
 * below first.getCount() belong to the first part, and later ones to the second, shifted down by
 * that count. setIndex keeps the combined index here and pushes it into at most one part, setting
 * the other to -1; getCurrentItem relies on that to choose a part. Priority is stored here and
 * copied into both parts.
 */
package app.model;

public class ConcatenatedRoute
  implements ListSelection
{
  /**
   * Priority byte returned by getPriority, written only through setPriority.
   */
  private byte flags;
  private ListSelection first;
  /**
   * Combined index as last given to setIndex; it is not recomputed when the parts change.
   */
  private int index;
  private ListSelection second;
  
  public ConcatenatedRoute(ListSelection first, ListSelection second)
  {
    this.first = first;
    this.second = second;
  }
  
  public ListSelection getFirst()
  {
    return first;
  }
  
  public void setFirst(ListSelection selection)
  {
    first = selection;
  }
  
  public ListSelection getSecond()
  {
    return second;
  }
  
  @Override
  public LocationInfo getCurrentItem()
  {
    // A first part at -1 means setIndex put the selection in the second part, or in neither.
    if (first.getIndex() == -1) {
      return second.getCurrentItem();
    }
    return first.getCurrentItem();
  }
  
  @Override
  public int getIndex()
  {
    return index;
  }
  
  @Override
  public byte getPriority()
  {
    return flags;
  }
  
  @Override
  public void setPriority(byte priority)
  {
    flags = priority;
    first.setPriority(priority);
    second.setPriority(priority);
  }
  
  @Override
  public void setIndex(int newIndex)
  {
    index = newIndex;
    // Example with a first part of 3 items: newIndex 1 selects item 1 of the first part, 5 selects
    // item 2 of the second, and -4 clears both.
    if (newIndex < 0)
    {
      first.setIndex(-1);
      second.setIndex(-1);
    }
    else if (newIndex < first.getCount())
    {
      first.setIndex(newIndex);
      second.setIndex(-1);
    }
    else
    {
      first.setIndex(-1);
      second.setIndex(newIndex - first.getCount());
    }
    // A negative index drops priority to 0; a valid index lifts a zero priority to 1 but keeps any
    // nonzero one.
    if (newIndex < 0) {
      setPriority((byte)0);
    } else if (getPriority() == 0) {
      setPriority((byte)1);
    }
  }
  
  @Override
  public int resolveIndex(int position)
  {
    try
    {
      int i = first.getCount();
      int j = second.getCount();
      if (position < j) {
        return i + second.resolveIndex(position);
      }
      return first.resolveIndex(position - j);
    }
    catch (ArrayIndexOutOfBoundsException e) {}
    return -1;
  }
  
  @Override
  public LocationInfo getItem(int position)
  {
    LocationInfo item = null;
    try
    {
      // With a first part of 3 items, position 4 reads item 1 of the second part; an
      // ArrayIndexOutOfBoundsException from a part yields null.
      int i = first.getCount();
      if (position < i) {
        item = first.getItem(position);
      } else {
        item = second.getItem(position - i);
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {}
    return item;
  }
  
  @Override
  public int getCount()
  {
    return first.getCount() + second.getCount();
  }
}
