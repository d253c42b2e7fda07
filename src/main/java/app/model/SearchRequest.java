/*
 * Builds one of two searches: by name query, sent as message type 81, or by the rectangle between
 * two points, sent as type 82, each asking for at most maxItems results. write wraps the chosen
 * query in a carrier message. read parses the reply into a vector of parsed records, a vector of
 * timed entries and a success flag, and onComplete passes all three to the listener.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/*
 * Search either by a name query or by the rectangle between two points.
 */
public class SearchRequest extends BaseRequest {

  private static final int MODE_NAME  = 1;
  private static final int MODE_RECT = 2;

  /**
   * Fixed by the constructor used; it picks both the message type and the query that write builds.
   */
  private final int           mode;
  private final VectorListener listener;
  private String              query; // name query, mode 1
  private GeoPoint            start;   // mode 2 corners
  private GeoPoint            end;
  private boolean             ok;
  private Vector              names;
  private Vector              items;
  private int                 maxItems;

  public SearchRequest(String query, VectorListener listener) {
    this.maxItems = 20;
    this.query  = query;
    this.listener = listener;
    this.mode   = MODE_NAME;
  }

  public SearchRequest(GeoPoint start, GeoPoint end, VectorListener listener) {
    this.maxItems = 20;
    this.start    = start;
    this.end      = end;
    this.listener = listener;
    this.mode     = MODE_RECT;
  }

  private void writeLimit(ProtoMessage holder, int tag) {
    ProtoMessage limit = new ProtoMessage(DescriptorRegistry.markerDescriptor);
    // The limit travels as tag 2 of its own message, nested under tag 2 for name queries and tag 3
    // for rectangle queries.
    limit.setInt(2, maxItems);
    holder.setMessage(tag, limit);
  }

  private ProtoMessage buildNameQuery() {
    ProtoMessage msg = new ProtoMessage(DescriptorRegistry.namedMarkerDescriptor);
    msg.setString(1, query);
    writeLimit(msg, 2);
    return msg;
  }

  private ProtoMessage buildRangeQuery() {
    ProtoMessage msg = new ProtoMessage(DescriptorRegistry.spanMarkerDescriptor);
    ProtoMessage startPoint = new ProtoMessage(DescriptorRegistry.positionDescriptor);
    // Each corner is sent as integer latitude in tag 1 and longitude in tag 2; the start corner
    // sits in tag 2 of the query and the end corner in tag 1.
    startPoint.setInt(1, start.getLatitude());
    startPoint.setInt(2, start.getLongitude());
    msg.setMessage(2, startPoint);
    ProtoMessage endPoint = new ProtoMessage(DescriptorRegistry.positionDescriptor);
    endPoint.setInt(1, end.getLatitude());
    endPoint.setInt(2, end.getLongitude());
    msg.setMessage(1, endPoint);
    writeLimit(msg, 3);
    return msg;
  }

  @Override
  public int getMessageType() {
    switch (mode) {
      case MODE_NAME:  return 81;
      case MODE_RECT: return 82;
    }
    return 0;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage outer = new ProtoMessage(DescriptorRegistry.carrierDescriptor);
    ProtoMessage inner;
    switch (mode) {
      case MODE_NAME:
        inner = buildNameQuery();
        break;
      case MODE_RECT:
        inner = buildRangeQuery();
        break;
      default:
        return;
    }
    outer.setMessage(1, inner);
    outer.writeTo((OutputStream) out);
  }

  @Override
  public boolean read(DataInput in) {
    ProtoMessage outer = TagIo.readTag(DescriptorRegistry.containerRequestDescriptor, in);
    // A nonzero status in tag 1 marks failure: ok is cleared and names and items keep their
    // earlier values, null on a first read, yet read still returns true.
    if (outer.getInt(1) != 0) { ok = false; return true; }
    ok = true;
    ProtoMessage results = outer.getMessage(2);
    ProtoMessage nums  = results.getMessage(1);
    // Records come from the repeated tag 1 inside tag 1 of the results message, and timed entries
    // from its repeated tag 3. A reply with 2 records and 3 entries yields vectors of size 2 and
    // 3.
    int n = nums.getCount(1);
    names = new Vector(n);
    for (int i = 0; i < n; i++) {
      ProtoMessage msg = nums.getMessageAt(1, i);
      names.addElement(RouteParser.parseRecord(msg));
    }
    int m = results.getCount(3);
    items = new Vector(m);
    for (int i = 0; i < m; i++) {
      ProtoMessage entry = results.getMessageAt(3, i);
      items.addElement(new TimedEntry(new Long(entry.getLong(1)), entry.getString(2)));
    }
    return true;
  }

  @Override
  public void onComplete() {
    if (listener != null) listener.onVectors(names, items, ok);
  }
}
