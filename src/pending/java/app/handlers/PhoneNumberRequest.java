/*
 * Sends a phone number with an optional timestamp, payload, country code and verified flag. It
 * then posts a success or error task to the session based on the response status. write emits only
 * the fields that are set, preceded by the message size. On failure, read forwards the target id
 * to StateManager.
 */
package app.handlers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

import callbacks.MapCallbacks;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.protocol.MessageTypes;
import app.model.StateManager;

public class PhoneNumberRequest extends BaseRequest {
    final String phoneNumber;
    final Long timestamp;
    final String countryCode;
    final byte[] payload;
    final PhoneCallback callback;
    private final MapCallbacks session;
    private boolean verified;

    public PhoneNumberRequest(String phoneNumber, Long timestamp, String countryCode, byte[] payload, MapCallbacks session, PhoneCallback callback) {
        this.phoneNumber = phoneNumber;
        this.timestamp = timestamp;
        this.countryCode = countryCode;
        this.payload = payload;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage request = new ProtoMessage(MessageTypes.PHONE_NUMBER_REQUEST);
        if (this.phoneNumber != null) {
            request.setString(2, this.phoneNumber);
        }
        // An empty payload array is left out, just like a null one.
        if (this.payload != null && this.payload.length > 0) {
            ProtoMessage payloadMsg = new ProtoMessage(MessageTypes.PHONE_NUMBER_PAYLOAD);
            payloadMsg.setBytes(1, this.payload);
            request.setMessage(4, payloadMsg);
        }
        if (this.timestamp != null) {
            request.setLong(3, this.timestamp.longValue());
        }
        if (this.countryCode != null) {
            request.setString(5, this.countryCode);
        }
        if (this.verified) {
            request.setBool(6, true);
        }
        // length-prefixed body
        output.writeInt(request.getSerializedSize());
        // For example, a 20-byte body goes out as the four-byte int 20 followed by those 20 bytes.
        request.writeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(MessageTypes.PHONE_NUMBER_RESPONSE, input);
        int status = TagIo.getIntOr(response, 1, -1);
        // targetId comes from field 1 of nested message 2 and defaults to -1 when that field is
        // missing.
        int targetId = TagIo.getIntOr(response.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                // On success without a session nothing is posted, and StateManager is not called.
                if (this.session != null) {
                    this.session.post(new PhoneSuccessTask(this));
                    break;
                }
                break;
            default:
                // The error task is posted only when targetId is 0 and there is a session.
                // handleError runs for every non-zero status.
                if (targetId == 0 && this.session != null) {
                    this.session.post(new PhoneErrorTask(this, status));
                }
                // The raw targetId is passed, including -1 when the nested message lacks it.
                StateManager.getInstance().dispatchAction(targetId, this.session);
                break;
        }
        return true;
    }

    @Override
    public int getMessageType() {
        return 38;
    }
}
