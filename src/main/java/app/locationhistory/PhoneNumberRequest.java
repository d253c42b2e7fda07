package app.locationhistory;

import callbacks.MapCallbacks;
import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Phone verification request. Null fields are left out of the message, and only the fields that
 * are set are encoded.
 */
public class PhoneNumberRequest extends BaseRequest {
    final String phoneName;
    final Long timestamp;
    final String phoneNumber;
    final byte[] payload;
    private final MapCallbacks listener;
    private boolean sendFlag;
    final ResponseListener owner;

    public PhoneNumberRequest(String phoneName, Long timestamp, String phoneNumber, byte[] payload, MapCallbacks listener, ResponseListener owner) {
        this.phoneName = phoneName;
        this.timestamp = timestamp;
        this.phoneNumber = phoneNumber;
        this.payload = payload;
        this.listener = listener;
        this.owner = owner;
    }

    @Override
    public int getMessageType() {
        return 38;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.phoneNumberDescriptor);
        if (this.phoneName != null) {
            message.setString(2, this.phoneName);
        }
        // The payload is nested as a sub-message only when it has at least one byte. Null and
        // empty payloads are both skipped.
        if (!(this.payload == null || this.payload.length <= 0)) {
            ProtoMessage fingerprint = new ProtoMessage(DescriptorRegistry.chunkDescriptor);
            fingerprint.setBytes(1, this.payload);
            message.setMessage(4, fingerprint);
        }
        if (this.timestamp != null) {
            message.setLong(3, this.timestamp.longValue());
        }
        if (this.phoneNumber != null) {
            message.setString(5, this.phoneNumber);
        }
        // Field 6 is written only when true. False is never encoded.
        if (this.sendFlag) {
            message.setBool(6, true);
        }
        // The size prefix is written by hand before the raw message
        output.writeInt(message.getSerializedSize());
        // The output must also be an OutputStream. The size goes first as four big-endian bytes,
        // followed by the message bytes.
        message.writeTo((OutputStream) output);
    }

    /**
     * -1 is the fallback for a missing status or error code. Status 0 posts the success task only
     * if there is a listener. Any other status posts ErrorTask only when the nested code is 0 and
     * there is a listener, and always dispatches the code. Both paths report the reply as consumed.
     */
    @Override
    public boolean read(DataInput input) {
        ProtoMessage message = TagIo.readTag(DescriptorRegistry.capsuleRequestDescriptor, input);
        int status = TagIo.getIntOr(message, 1, -1);
        int errorCode = TagIo.getIntOr(message.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                if (this.listener != null) {
                    this.listener.post(new DispatchResultTask(this));
                }
                return true;
            default:
                if (errorCode == 0 && this.listener != null) {
                    this.listener.post(new ErrorTask(this, status));
                }
                StateManager.getInstance().dispatchAction(errorCode, this.listener);
                return true;
        }
    }
}
