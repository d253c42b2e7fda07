package app.locationhistory;

import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Registers the device's push token with the server, so that the server can ask this device for
 * its location. The reply's status (0 on success, -1 when missing) goes to the callback.
 */
public class RegisterRequest extends BaseRequest {
    private final String token;
    private final ModeCallback callback;
    private int status = -1;

    public RegisterRequest(String token, ModeCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    @Override
    public int getMessageType() {
        return 82;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.tokenDescriptor);
        request.setString(1, token == null ? "" : token);
        request.writeTo((OutputStream) out);
    }

    @Override
    public boolean read(DataInput in) {
        ProtoMessage reply = TagIo.readTag(DescriptorRegistry.countDescriptor, in);
        status = TagIo.getIntOr(reply, 1, -1);
        return true;
    }

    @Override
    public void onComplete() {
        if (callback != null) {
            callback.onReload(status);
        }
    }
}
