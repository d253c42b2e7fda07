/*
 * A persistent request of message type 80 that sends one name and passes the parsed answer to its
 * owner. write encodes the name as string field 1 of a key-descriptor message. read takes child 1
 * of the result holder and keeps its message field 8 only when its int field 1 is 0, treating a
 * missing field as 1. onComplete then hands that value, possibly null, to the ResponseHandler.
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

public class NameRecord extends BaseRequest {
    private final ResponseHandler owner;
    private ProtoMessage value;
    private final String name;

    public NameRecord(ResponseHandler owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public int getMessageType() {
        return 80;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.keyDescriptor);
        request.setString(1, name);
        request.writeTo((OutputStream) out);
    }

    @Override
    public boolean read(DataInput in) {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.resultHolderDescriptor, in);
        response = TagIo.getChild(response, 1);
        if (response == null) {
            value = null;
        } else {
            switch (TagIo.getIntOr(response, 1, 1)) {
                case 0:
                    value = response.getMessage(8);
                    break;
                default:
                    value = null;
            }
        }
        // Returns true even when no value was found; that case reaches the owner as a null value
        // in onComplete.
        return true;
    }

    @Override
    public void onComplete() {
        owner.handle(value);
    }

}
