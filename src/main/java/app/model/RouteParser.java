package app.model;

import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.ImageRequest;
import java.util.Vector;

/**
 * Turns the thread records of a reply into model objects, and those into the photo and picture
 * requests that load them. The replies leave these records untyped, so the field numbers below
 * are the layout:
 * <ul>
 * <li>thread (MediaItem): 1 label, 2 name, 3 path id, 4 detail, 5 size, 6 extra time, 7 child
 * entries (repeated), 8 first index, 9 time, 10 creator id, 11 picture url, 12 map feature,
 * 13 flag;</li>
 * <li>child entry (ResourceEntry): 1 name, 2 offset, 3 length, 4 time, 5 enabled;</li>
 * <li>writer (TimedEntry): 1 user id, 2 name;</li>
 * <li>map feature: 1 point (1 latitude, 2 longitude, in ten-millionths of a degree), 2 name,
 * 3 action, 4 title, 5 visible, 6 snippet.</li>
 * </ul>
 */
public class RouteParser {
  private RouteParser() {
  }

  /** A thread record; absent fields read as empty or zero. */
  public static MediaItem parseRecord(ProtoMessage msg) {
    int n = msg.getCount(7);
    Vector children = new Vector(n);
    for (int i = 0; i < n; i++) {
      children.addElement(parseItem(msg.getMessageAt(7, i)));
    }
    String picture = TagIo.getStringOrNull(msg, 11);
    return new MediaItem(TagIo.getString(msg, 1), TagIo.getString(msg, 2),
        TagIo.getStringOrNull(msg, 3), TagIo.getString(msg, 4), TagIo.getLong(msg, 5),
        TagIo.getLong(msg, 6), children, TagIo.getInt(msg, 8), TagIo.getLong(msg, 9),
        TagIo.getLong(msg, 10), picture != null ? new BoundsBox(picture) : null,
        msg.has(12) ? parseFeature(msg.getMessage(12)) : null, TagIo.getBoolean(msg, 13));
  }

  /** A child entry of a thread. */
  public static ResourceEntry parseItem(ProtoMessage msg) {
    return new ResourceEntry(TagIo.getString(msg, 1), TagIo.getString(msg, 2),
        TagIo.getLong(msg, 3), TagIo.getLong(msg, 4), TagIo.getBoolean(msg, 5));
  }

  /** A writer: the user id, boxed, with the name. */
  public static TimedEntry parseEntry(ProtoMessage msg) {
    return new TimedEntry(new Long(msg.getLong(1)), msg.getString(2));
  }

  private static MapFeature parseFeature(ProtoMessage msg) {
    ProtoMessage point = msg.getMessage(1);
    RawPoint raw = point != null ? new RawPoint(point.getInt(1), point.getInt(2))
        : new RawPoint(0, 0);
    return new MapFeature(raw, TagIo.getStringOrNull(msg, 2), TagIo.getStringOrNull(msg, 3),
        TagIo.getStringOrNull(msg, 4), TagIo.getBoolean(msg, 5), TagIo.getStringOrNull(msg, 6));
  }

  /** The photo keys of the writers (TimedEntries), for PhotoManager.loadAll. */
  public static Vector extractIds(Vector entries) {
    Vector keys = new Vector(entries.size());
    for (int i = 0; i < entries.size(); i++) {
      keys.addElement(((TimedEntry) entries.elementAt(i)).getHolder());
    }
    return keys;
  }

  /**
   * The picture requests of the threads (MediaItems) that have a picture, at the given size, for
   * ImageLoader.loadAll.
   */
  public static Vector toRouteEntries(Vector items, int size) {
    Vector requests = new Vector(items.size());
    for (int i = 0; i < items.size(); i++) {
      MediaItem item = (MediaItem) items.elementAt(i);
      if (item.hasOwner()) {
        requests.addElement(new ImageRequest(item.getOwner().getName(), size));
      }
    }
    return requests;
  }
}
