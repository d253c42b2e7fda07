/*
 * Sends one location lookup built from the first cell identity and the first access point, then
 * hands the parsed fix to a callback. write nests a query message (platform key, cell, access
 * point) and a context message inside a stop message, under a reply envelope whose field 1 is 0.
 * read parses the length-prefixed reply, stores any returned platform key through PlatformKeyStore
 * and fills the one-slot results array before calling the callback. register queues the task on
 * the EventBus.
 */
package app.settings;

import app.descriptors.ReplySchema;
import app.location2.CellId;
import app.tags.ProtoMessage;
import app.wifi.AccessPoint;
import html.TextUtil;
import app.net.BaseRequest;
import app.net.EventBus;
import protocol.RequestSchema;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BatchTask extends BaseRequest {
  private final CellId[] accounts;
  private final AccessPoint[] tags;
  private final ResultCallback callback;
  private final boolean cacheable;
  private final boolean compressed;

  private final LocationFix[] results;

  public BatchTask(CellId[] accounts, AccessPoint[] tags, boolean cacheable, boolean compressed,
      ResultCallback callback) {
    this.accounts = accounts;
    this.tags = tags;
    this.callback = callback;
    this.cacheable = cacheable;
    this.compressed = compressed;

    // Holds exactly one fix; read overwrites slot 0 on each reply, and the callback receives this
    // same array.
    results = new LocationFix[1];
  }

  private void notifyCallback() {
    if (callback != null) {
      callback.onResults(results);
    }
  }

  @Override
  public int getMessageType() {
    return 41;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage replyMsg = new ProtoMessage(ReplySchema.stopReply);
    replyMsg.setInt(1, 0);
    ProtoMessage stopMsg = new ProtoMessage(RequestSchema.stopSchema);
    replyMsg.setMessage(2, stopMsg);
    ProtoMessage contextMsg = new ProtoMessage(RequestSchema.replyPlace);
    stopMsg.addMessage(4, contextMsg);
    ProtoMessage queryMsg = new ProtoMessage(RequestSchema.requestRealtime);
    // Field 3 is set only when PlatformKeyStore holds a non-empty key, such as one stored by read.
    String key = PlatformKeyStore.getPlatformKey();
    if (!TextUtil.isEmpty(key)) {
      queryMsg.setString(3, key);
    }
    // Only element 0 of each array is used, so a non-null array needs at least one element, and
    // tags[0] must also pass isValid.
    if (accounts != null) {
      queryMsg.setMessage(6, accounts[0].toProto());
      contextMsg.setMessage(1, accounts[0].toProtoWithCell());
    }
    if (tags != null && tags[0].isValid()) {
      queryMsg.setMessage(7, tags[0].toHeader());
      contextMsg.setMessage(2, tags[0].toRequest());
    }
    stopMsg.setMessage(1, queryMsg);
    replyMsg.writeTo((OutputStream) out);
  }

  @Override
  public boolean read(DataInput in) throws IOException {
    ProtoMessage rootMsg = new ProtoMessage(ReplySchema.routeReply);
    int length = in.readInt();
    rootMsg.readFrom((InputStream) in, length);

    // Status 0 takes the first entry of field 2 as the fix, and any other status yields
    // LocationFix.invalid(); results[0] is replaced and the callback runs in both cases.
    switch (rootMsg.getInt(1)) {
    case 0:
      ProtoMessage infoMsg = rootMsg.getMessage(2);
      if (infoMsg.has(3)) {
        PlatformKeyStore.setPlatformKey(infoMsg.getString(3));
      }

      LocationFix fix = LocationFix.parse(infoMsg.getMessageAt(2, 0));
      results[0] = fix;
      break;
    default:
      results[0] = LocationFix.invalid();
    }

    notifyCallback();
    return true;
  }

  public void register() {
    EventBus.getInstance().post(this);
  }

  @Override
  public boolean isCacheable() {
    return cacheable;
  }

  @Override
  public boolean isCompressed() {
    return compressed;
  }
}
