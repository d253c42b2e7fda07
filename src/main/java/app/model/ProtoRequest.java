/*
 * A network request of message type 43. It writes an empty message built from parcelDescriptor and
 * reads a reply with settingListDescriptor. On completion it passes the reply to the
 * DirectionsOptions callback's applyOptions with false, and it is not retried.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import app.net.BaseRequest;

public class ProtoRequest extends BaseRequest {

  final DirectionsOptions callback;
  private ProtoMessage payload = null;
  
  public ProtoRequest(DirectionsOptions p) {
    callback = p;
  }
  
  @Override
  public int getMessageType() {
    return 43;
  }

  @Override
  public void write(DataOutput writer) throws IOException {
    new ProtoMessage(DescriptorRegistry.parcelDescriptor).writeTo((OutputStream) writer);
  }

  @Override
  public boolean read(DataInput reader) {
    // If read is never called, payload stays null and onComplete passes null.
    payload = TagIo.readTag(DescriptorRegistry.settingListDescriptor, reader);
    return true;
  }

  @Override
  public void onComplete() {
    callback.applyOptions(payload, false);
  }
  
  @Override
  public boolean isRetryable() {
    return false;
  }
}
