/*
 * Request posted by ParameterManager. write sends a config list holding one entry with field 1 set
 * to 1 and, when known, the cached id. read accepts a reply with exactly one entry that has field
 * 1 equal to 1 and both fields 2 and 3. It saves that entry to the cache file and replaces
 * ParameterManager.instance.
 */
package app.dataservice;

import android.content.Context;

import app.descriptors.DescriptorRegistry;
import app.maps.util.MapsUtils;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

import app.net.BaseRequest;

class ParameterRequest extends BaseRequest {
  private final Context context;

  private final Long clientId;

  private final String cacheFileName;

  ParameterRequest(Context context, Long clientId, String cache) {
    this.context = context;
    this.clientId = clientId;
    this.cacheFileName = cache;
  }

  @Override
  public int getMessageType() {
    return 75;
  }

  @Override
  public boolean isImmediate() {
    return false;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    ProtoMessage languageSpecifier =
        new ProtoMessage(DescriptorRegistry.configDescriptor);
    languageSpecifier.setInt(1, 1);
    if (clientId != null) {
      languageSpecifier.setLong(2, clientId.longValue());
    }

    ProtoMessage dms = new ProtoMessage(DescriptorRegistry.configListDescriptor);
    dms.addMessage(1, languageSpecifier);
    // The serialized size is written as an int before the message bytes. The cast requires out to
    // also be an OutputStream, such as a DataOutputStream, or it throws ClassCastException.
    out.writeInt(dms.getSerializedSize());
    dms.writeTo((OutputStream) out);
  }

  @Override
  public boolean read(DataInput input) {
    ProtoMessage options =
        TagIo.readTag(DescriptorRegistry.configGroupDescriptor,
            input);
    // Replies with zero entries or more than one entry change nothing, yet read still returns
    // true.
    if (options.getCount(1) == 1) {
      ProtoMessage option = options.getMessageAt(1, 0);
      // Only accept version 1 with a hash and parameters.
      if (option.getInt(1) == 1 && option.has(2)
          && option.has(3)) {
        // The entry is saved before the instance is swapped, so the next startup loads the same
        // parameters even if the process ends right after.
        ParameterManager.saveCachedParameters(context, option, cacheFileName);
        ProtoMessage navTag = option.getMessage(3);
        MapsUtils.logMessage("ParameterManager",
            "Updating parameters. Hash: " + option.getLong(2));
        ParameterManager.instance = new TimingConfig(navTag);
      }
    }
    return true;
  }
}
