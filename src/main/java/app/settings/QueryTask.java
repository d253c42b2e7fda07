/*
 * Builds a location or search query that carries the cell identity, access point, an optional
 * best-provider summary and the target point, and reads back only a platform key. The static start
 * methods do not build a QueryTask; they run a LocationUpdateTask, with kind 7 for a location
 * request and kind 2 for a search. write assembles nested messages under a reply envelope whose
 * field 1 is 1. read stores any returned key and always reports success.
 */
package app.settings;

import app.core.AppContext;
import app.descriptors.ReplySchema;
import app.location2.CellId;
import app.tags.ProtoMessage;
import app.wifi.AccessPoint;
import app.geo.GeoPoint;
import html.TextUtil;
import app.net.BaseRequest;
import protocol.RequestSchema;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QueryTask extends BaseRequest {
  private GeoPoint location;
  private int maxResults;
  private int kind;
  private CellId account;
  private AccessPoint credentials;
  private LocationManager2 pathInfo;
  private String query;
  private int subtype;
  private boolean cacheable;

  private long timestamp;

  QueryTask(GeoPoint location, int maxResults, int kind, CellId account, AccessPoint credentials, 
      LocationManager2 pathInfo, String query, int subtype, boolean cacheable) {
    this.location = location;
    this.maxResults = maxResults;
    this.kind = kind;
    this.account = account;
    this.credentials = credentials;
    this.pathInfo = pathInfo;
    this.query = query;
    this.subtype = subtype;
    this.cacheable = cacheable;
    // Captured at construction, so the timestamp sent by write is the creation time, not the send
    // time.
    timestamp = AppContext.getInstance().getClock().now();
  }

  private static void launchTask(int kind, LocationManager2 pathInfo, String query, int maxResults, 
      GeoPoint location, int subtype, boolean cacheable) {
    new LocationUpdateTask(pathInfo, location, maxResults, kind, query, subtype, cacheable).run();
  }

  public static void startLocationRequest(GeoPoint location, int subtype) {
    launchTask(7, null, null, 0, location, subtype, false);
  }

  public static void startSearchRequest(String query, int maxResults, GeoPoint location, 
      int subtype) {
    launchTask(2, null, query, maxResults, location, subtype, false);
  }

  @Override
  public int getMessageType() {
    return 41;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage replyMsg = new ProtoMessage(ReplySchema.stopReply);
    replyMsg.setInt(1, 1);
    ProtoMessage stopMsg = new ProtoMessage(RequestSchema.stopSchema);
    replyMsg.setMessage(2, stopMsg);
    ProtoMessage queryMsg = new ProtoMessage(RequestSchema.requestRealtime);
    String key = PlatformKeyStore.getPlatformKey();
    if (!TextUtil.isEmpty(key)) {
      queryMsg.setString(3, key);
    }
    // account and credentials must be non-null, and each is added only when isKnown or isValid
    // passes.
    if (account.isKnown()) {
      queryMsg.setMessage(6, account.toProto());
    }
    if (credentials.isValid()) {
      queryMsg.setMessage(7, credentials.toHeader());
    }
    stopMsg.setMessage(1, queryMsg);
    ProtoMessage scheduleMsg = new ProtoMessage(RequestSchema.requestFeed);
    scheduleMsg.setInt(3, kind);
    // Only kind 2 carries subtype and query text, and a null query is sent as an empty string.
    if (kind == 2) {
      scheduleMsg.setInt(4, subtype);
      scheduleMsg.setString(5, query != null ? query : "");
    }
    // Zero or negative maxResults leaves field 6 unset.
    if (maxResults > 0) {
      scheduleMsg.setInt(6, maxResults);
    }
    stopMsg.addMessage(2, scheduleMsg);
    ProtoMessage contextMsg = new ProtoMessage(RequestSchema.replyPlace);
    if (account.isKnown()) {
      contextMsg.setMessage(1, account.toProtoWithCell());
    }
    if (credentials.isValid()) {
      contextMsg.setMessage(2, credentials.toRequest());
    }
    ProtoMessage pathInfoMsg = new ProtoMessage(RequestSchema.requestHeader);
    if (pathInfo != null) {
      pathInfoMsg.setString(2, pathInfo.getBestProviderName());
      pathInfoMsg.setInt(3, pathInfo.getBestCost());
      pathInfoMsg.setLong(6, timestamp);
      pathInfoMsg.setInt(12, pathInfo.getBestSources());
      pathInfoMsg.setInt(13, pathInfo.getBestSatellites());
    }
    ProtoMessage pathMsg = new ProtoMessage(RequestSchema.scheduleSchema);
    // Coordinates are multiplied by 10 in int, so location must be non-null and each coordinate
    // within ±214,748,364 for the product to fit.
    pathMsg.setInt(1, location.getLatitude() * 10);
    pathMsg.setInt(2, location.getLongitude() * 10);
    pathInfoMsg.setMessage(1, pathMsg);
    // Field 8 is 1 exactly when pathInfo is null, which is also when fields 2, 3, 6, 12 and 13 are
    // absent.
    pathInfoMsg.setInt(8, pathInfo == null ? 1 : 0);
    contextMsg.setMessage(3, pathInfoMsg);
    stopMsg.addMessage(4, contextMsg);
    replyMsg.writeTo((OutputStream) out);
  }

  @Override
  public boolean read(DataInput in) throws IOException {
    ProtoMessage rootMsg = new ProtoMessage(ReplySchema.routeReply);
    int length = in.readInt();
    rootMsg.readFrom((InputStream) in, length);

    // Only status 0 with a field 2 holding field 3 has an effect, storing that platform key; other
    // replies are read and discarded.
    switch (rootMsg.getInt(1)) {
    case 0:
      if (rootMsg.has(2)) {
        ProtoMessage infoMsg = rootMsg.getMessage(2);
        if (infoMsg.has(3)) {
          PlatformKeyStore.setPlatformKey(infoMsg.getString(3));
        }
      }
    }

    return true;
  }

  @Override
  public boolean isCacheable() {
    return cacheable;
  }

  @Override
  public boolean isCompressed() {
    return false;
  }
}
