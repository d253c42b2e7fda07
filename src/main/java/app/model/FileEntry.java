package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.ui4.GlyphCache;
import app.ui4.TimeFormat;
import app.ui4.UiHelper;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Route directions of kind 3 that render glyph symbols for their items and
 * serialize their time settings.
 */
public class FileEntry extends RouteDirections {

  /**
   * getKind() returns this value, -1 until setCachedIndex() is called.
   */
  private int cachedIndex = -1;

  public FileEntry(RouteStore store, GlyphCache cache) {
    super(store, cache);
    status = 1;
  }

  public FileEntry(GlyphCache cache) {
    super(cache);
    status = 1;
  }

  @Override
  public String getSymbol(int position, GlyphCache cache) {
    return describeChild(position, cache, true);
  }

  // symbol for a child item; alternate and secondary items depend on lane
  public String describeChild(int index, GlyphCache cache, boolean lane) {
    // getItem() must return a RouteItem here or the cast throws.
    RouteItem item = (RouteItem)getItem(index);
    // Alternate: empty in a lane, else glyph 'e'. Secondary: time glyph only in a lane. Others:
    // always the time glyph.
    return item.isAlternate() ? (lane ? "" : UiHelper.glyphToString('e')) :
      (item.isSecondary() ? (lane ? UiHelper.glyphToString(cache.charForKey(getTimeAt(index))) :
        "") : UiHelper.glyphToString(cache.charForKey(getTimeAt(index))));
  }

  // alert glyph followed by the notice text, or null when there is none
  public String describeNode(RouteItem node) {
    String zone = null;
    // Only primary nodes whose owner message has field 17 get a notice; its field 1 text is
    // preferred over field 2.
    if (node.isPrimary() && node.getOwner().getMessage().has(17)) {
      ProtoMessage notice = getRecord(node.getOwner().getMessage().getIntAt(17, 0));
      zone = UiHelper.glyphToString(UiHelper.alertGlyph) + " " + (notice.has(1) ? notice.getString(1) : notice.getString(2));
    }
    return zone;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage frame = buildLegRecord(1);
    // An explicit timestamp tag wins; otherwise a time is written only when the time info is not
    // current.
    if (timestampTag != null) {
      frame.setMessage(3, timestampTag);
      frame.setInt(4, timeout);
    } else if (!getQuality().isCurrent()) {
      ProtoMessage now = new ProtoMessage(DescriptorRegistry.pairDescriptor);
      // Milliseconds become minutes and seconds: an offset of 3,600,000 ms is sent as 60.
      now.setInt(2, TimeFormat.getTimeZoneOffset() / (60 * 1000));
      now.setLong(1, getQuality().getDate().getTime() / 1000);
      frame.setMessage(3, now);
      frame.setInt(4, getQuality().getType());
    }
    frame.setMessage(6, buildStorage());

    // Field 8 is left out when the offset is zero.
    if (getOffset() != 0) frame.setInt(8, getOffset());

    frame.writeTo((OutputStream) out);
  }

  @Override
  public int getMaxLegs() {
    return 3;
  }

  @Override
  int getKind() { return cachedIndex; }

  @Override
  public RouteDirections copy() {
    // The copy gets a snapshot of the store but shares the same glyph cache.
    return new FileEntry(createSnapshot(), getCache());
  }

  @Override
  public boolean isSavable() {
    return true;
  }

  public void setCachedIndex(int id) {
    cachedIndex = id;
  }

  /** Shows the next of the alternative routes; on the last one nothing changes. */
  public void nextVariant() {
    if (getActiveIndex() < getLegCount() - 1) {
      setActiveIndex(getActiveIndex() + 1);
    }
  }

  /** Shows the previous of the alternative routes; on the first one nothing changes. */
  public void previousVariant() {
    if (getActiveIndex() > 0) {
      setActiveIndex(getActiveIndex() - 1);
    }
  }

}
