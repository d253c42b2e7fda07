/*
 * Base class for items listed in an EntryList: it keeps a label, a flags byte and, after bind, an
 * id and the list. notifyListener forwards to that list only for drawable elements, and reset
 * unbinds. getTypeCode picks a short code from the runtime class.
 */
package app.model;

import app.favorites.EntryList;

public abstract class RouteElement
{
  public static int NO_ID = -1;
  protected int elementId = NO_ID;
  protected byte flags = 0;
  protected String label = "";
  protected EntryList listener;
  
  public String getLabel()
  {
    // A label set to null reads back as the empty string.
    if (label == null) {
      return "";
    }
    return label;
  }
  
  public String getTitle()
  {
    if (isDrawable()) {
      return StringTable.getString(171);
    }
    return StringTable.getString(668);
  }
  
  public abstract boolean isDrawable();
  
  public void bind(int id, EntryList entryList)
  {
    elementId = id;
    listener = entryList;
  }
  
  public void notifyListener(RouteElement element)
  {
    // A drawable element must be bound first, since after reset the listener is null.
    if (isDrawable()) {
      listener.insertEntry(element, elementId);
    }
  }
  
  public void reset()
  {
    elementId = NO_ID;
    listener = null;
  }
  
  public String getTypeCode()
  {
    // Tested in order and the first match wins; any other class gets "".
    if ((this instanceof Route)) {
      return "p";
    }
    if ((this instanceof DirectionsRoute)) {
      return "dd";
    }
    if ((this instanceof FileEntry)) {
      return "dt";
    }
    if ((this instanceof DriveSegment)) {
      return "dw";
    }
    if ((this instanceof WalkSegment)) {
      return "db";
    }
    return "";
  }
  
  public byte getFlags()
  {
    return flags;
  }
  
  public int getElementId()
  {
    return elementId;
  }
  
  public EntryList getListener()
  {
    return listener;
  }
  
  public void setFlags(byte value)
  {
    flags = value;
  }
  
  public void setLabel(String text)
  {
    label = text;
  }
}
