/*
 * Request of type 83 that sends an enabled flag and an int value and reads back a status and an
 * error code. On completion it either reloads through the ModeCallback or has StateManager act on
 * the error code.
 */
package app.locationhistory;

import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class PrivacyUpdateMessage extends BaseRequest {
    private final boolean enabled;
    private final int value;
    private final MapCallbacks store;
    private final ModeCallback callback;
    private int state;
    private int errorCode;

    public PrivacyUpdateMessage(boolean enabled, int value,
                                MapCallbacks store, ModeCallback callback) {
        this.enabled = enabled;
        this.value = value;
        this.store = store;
        this.callback = callback;
    }

    @Override
    public int getMessageType() {
        return 83;
    }

    @Override
    public void write(DataOutput o) throws IOException {
        // The flag and value sit in fields 1 and 2 of an inner message, which is carried as field
        // 1 of the holder.
        ProtoMessage wrapper = new ProtoMessage(DescriptorRegistry.flagCountDescriptor);
        wrapper.setBool(1, this.enabled);
        wrapper.setInt(2, this.value);
        ProtoMessage envelope = new ProtoMessage(DescriptorRegistry.flagCountHolderDescriptor);
        envelope.setMessage(1, wrapper);
        envelope.writeTo((OutputStream) o);
    }

    @Override
    public boolean read(DataInput in) {
        ProtoMessage response = TagIo.readTag(
                DescriptorRegistry.idProbeDescriptor, in);
        // Both the status and the nested error code default to -1 when their fields are absent.
        this.state = TagIo.getIntOr(response, 1, -1);
        ProtoMessage error = response.getMessage(2);
        this.errorCode = TagIo.getIntOr(error, 1, -1);
        return true;
    }

    @Override
    public void onComplete() {
        // Status 0 reloads in mode 0. Status 1 reloads in mode 1 and then also runs the default
        // branch. Any other status, including -1, only dispatches the error code. A null callback
        // skips the reload but not the dispatch.
        switch (state) {
            case 0:
                if (callback != null) {
                    callback.onReload(0);
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onReload(1);
                }
            default:
                StateManager.getInstance().dispatchAction(errorCode, store);
                break;
        }

    }
}
