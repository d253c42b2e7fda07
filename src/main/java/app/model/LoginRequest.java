/*
 * Builds a type 65 request that carries a user id and a token in one wrapper message, parses the
 * reply, and hands the outcome and token to the listener on completion. The request reports itself
 * as not persistent.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Sends a user id and token; on success the response carries a resource
 * entry that is handed to the listener.
 */
public class LoginRequest extends BaseRequest {

  private final String         userId;
  private final String         token;
  private       ResultListener listener;
  private       boolean        isOwned;
  private       ResourceEntry      value;

  public LoginRequest(String userId, String token, ResultListener listener) {
    this.userId  = userId;
    this.token = token;
    this.listener  = listener;
  }

  @Override
  public boolean isPersistent() {
    return false;
  }

  @Override
  public int getMessageType() {
    return 65;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage frame = new ProtoMessage(DescriptorRegistry.wrapperDescriptor);
    ProtoMessage targetAccess = new ProtoMessage(DescriptorRegistry.textPairDescriptor);
    // The token goes in tag 1 and the user id in tag 2 of the inner pair.
    targetAccess.setString(2, userId);
    targetAccess.setString(1, token);
    frame.setMessage(1, targetAccess);
    frame.writeTo((OutputStream) out);
  }

  @Override
  public boolean read(DataInput in) {
    ProtoMessage frame = TagIo.readTag(DescriptorRegistry.wrapperRequestDescriptor, in);
    // A status of 0 in tag 1 means success, and only then is the resource parsed from tag 1 inside
    // tag 3. Otherwise value keeps its earlier content, which is null on a first read.
    isOwned = frame.getInt(1) == 0;
    if (isOwned) value = RouteParser.parseItem(frame.getMessage(3).getMessage(1));
    return true;
  }

  @Override
  public void onComplete() {
    if (listener != null) listener.onResult(isOwned, value, token);
  }
}
