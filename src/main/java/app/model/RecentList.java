/*
 * Persists a bounded, ordered list of waypoints, newest at the end, on top of PersistentList's
 * storage and caching. open returns the cached instance for an id when there is one, otherwise a
 * new list with the given capacity. add and remove load the list before changing it and persist
 * after a change. load and save convert the items to and from one size-prefixed ProtoMessage whose
 * repeated field 1 holds entries with fields 2 and 3.
 */
package app.model;

import Strings.PersistentList;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.ui4.LabelText;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Keeps track of recently-used waypoints.  The most recently used
 * waypoint appears at the bottom of the list.
 */
public class RecentList extends PersistentList {

  private RecentList(String id, int capacity) {
    super(id, capacity);
  }

  public static RecentList open(String id) {
    return open(id, 20);
  }

  /**
   * On a cache hit the capacity argument is not applied; the existing list keeps its own.
   */
  public static RecentList open(String id, int capacity) {
    RecentList shared = (RecentList) findCached(id);
    if (shared == null) {
      return new RecentList(id, capacity);
    } else {
      return shared;
    }
  }

  @Override
  public String labelAt(int i) {
    Waypoint waypoint = (Waypoint) items.elementAt(i);
    return LabelText.formatLabel(waypoint);
  }

  /**
   * Removes old unless it equals fresh, then adds fresh only when it is generic, so a non-generic
   * replacement leaves old removed and nothing added.
   */
  public void replace(Waypoint old, Waypoint fresh) {
    if (old != null && !old.equals(fresh)) {
      remove(old);
    }
    if (fresh != null && fresh.isGeneric()) {
      add(fresh);
    }
  }

  @Override
  protected void load(DataInputStream in) throws IOException {
    // The leading int is the byte count handed to readFrom.
    int bytes = in.readInt();
    ProtoMessage any = new ProtoMessage(DescriptorRegistry.waypointListDescriptor);
    any.readFrom(in, bytes);
    int n = any.getCount(1);
    // Items are cleared only after the message has been read, so a read failure leaves the current
    // list unchanged.
    items.removeAllElements();
    for (int i = 0; i < n; ++i) {
      ProtoMessage message = any.getMessageAt(1, i);
      // save stores encode(waypoint) in field 2 and toMessage() in field 3; here field 3 goes
      // first and field 2 second.
      Waypoint waypoint = Waypoint.fromProtoWithType(
          message.getMessage(3),
          message.getMessage(2));
      items.addElement(waypoint);
    }
  }

  @Override
  protected void save(DataOutputStream out) throws IOException {
    ProtoMessage message = new ProtoMessage(DescriptorRegistry.waypointListDescriptor);
    for (int i = 0; i < count(); i++) {
      ProtoMessage entry = message.createMessage(1);
      Waypoint waypoint = (Waypoint) items.elementAt(i);
      entry.setMessage(2, Waypoint.encode(waypoint));
      entry.setMessage(3, waypoint.toMessage());
      message.addMessage(1, entry);
    }
    message.writeWithSizeTo(out);
  }

  public boolean add(Waypoint item) {
    if (item == null) {
      return false;
    }
    ensureLoaded();
    // Adding the item that is already last returns true without persisting.
    if (items.size() > 0) {
      Waypoint last = (Waypoint) items.lastElement();
      if (last.equals(item)) {
        return true;
      }
    }
    // Any earlier copy is removed first, so the item moves to the end instead of appearing twice.
    // The oldest entry is then dropped if the list is still full: with maxSize 20 and 20 other
    // items, index 0 goes, and the count stays 20.
    items.removeElement(item);
    if (items.size() >= maxSize) {
      items.removeElementAt(0);
    }
    items.addElement(item);
    persist();
    return true;
  }

  public Waypoint get(int i) {
    // Out-of-range indexes give null rather than throwing.
    if (i < 0 || i >= items.size()) {
      return null;
    } else {
      return (Waypoint) items.elementAt(i);
    }
  }

  public void remove(Waypoint item) {
    if (item != null) {
      ensureLoaded();
      // Persists only when an element was actually removed.
      if (items.removeElement(item)) {
        persist();
      }
    }
  }

}
