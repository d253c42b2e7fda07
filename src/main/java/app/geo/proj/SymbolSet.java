/*
 * Builds an immutable symbol description from a ProtoMessage. It holds a key string, tags
 * flattened into key/value pairs, bitmaps decoded with BitmapFactory, a priority, a zoom range and
 * an optional source id.
 */
package app.geo.proj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.tags.TagIo;
import app.tags.ProtoMessage;

public class SymbolSet {
  private final String key;
  private final String[] tags;
  private final int priority;
  private final float minZoom, maxZoom;
  private final long sourceId;
  private final Bitmap[] bitmaps;
  private static final String[] NO_STRINGS = new String[0];

  public SymbolSet(ProtoMessage msg) {
    this.key = msg.getString(1);
    this.tags = readTags(msg);
    this.bitmaps = readBitmaps(msg);
    this.priority = TagIo.getInt(msg, 21);
    // With field 6 present, zoom limits come from its sub-fields 61 and 62, each -1 when missing;
    // without field 6 the range is 0 to 30.
    if (msg.has(6)) {
      ProtoMessage sub = msg.getMessage(6);
      this.minZoom = TagIo.getIntOr(sub, 61, -1);
      this.maxZoom = TagIo.getIntOr(sub, 62, -1);
    } else {
      this.minZoom = 0;
      this.maxZoom = 30;
    }
    // A missing field 8 leaves -1, which hasSourceId reports as absent.
    this.sourceId = TagIo.getIntOr(msg, 8, -1);
  }

  // Tags are stored as flat key/value pairs.
  private static String[] readTags(ProtoMessage msg) {
    int tagCount = msg.getCount(18);
    if (tagCount == 0) {
      return NO_STRINGS;
    }
    // Entry i fills slots 2i and 2i+1, so two tags give [k0, v0, k1, v1].
    final String[] result = new String[tagCount * 2];
    for (int i = 0; i < tagCount; i++) {
      ProtoMessage sub = msg.getMessageAt(18, i);
      result[i * 2] = sub.getString(1);
      result[i * 2 + 1] = sub.getString(2);
    }
    return result;
  }

  private static Bitmap[] readBitmaps(ProtoMessage msg) {
    int bitmapCount = msg.getCount(17);
    // No bitmaps yields null rather than an empty array, so getBitmaps callers must check for
    // null. A failed decode leaves a null slot.
    if (bitmapCount > 0) {
      final Bitmap[] result = new Bitmap[bitmapCount];
      for (int i = 0; i < bitmapCount; i++) {
        byte[] buffer = msg.getRepeatedBytes(17, i);
        result[i] = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
      }
      return result;
    } else return null;
  }

  public int getPriority() {
    return priority;
  }

  public boolean inZoomRange(float zoom) {
    // Both limits are inclusive.
    return zoom >= minZoom && zoom <= maxZoom;
  }

  public Bitmap[] getBitmaps() {
    return bitmaps;
  }

  public String getKey() {
    return key;
  }

  public String[] getTags() {
    return tags;
  }

  public boolean hasSourceId() {
    return sourceId >= 0;
  }

  public long getSourceId() {
    return sourceId;
  }
}
