/*
 * Sends a batch of location messages with their timestamps as message type 59. write pairs each
 * location with the timestamp at the same index. read posts a DeliverRunnable holding this request
 * and the reply onto the connection for status 0, and otherwise passes the nested error code to
 * StateManager.
 */
package app.locationhistory;

import callbacks.MapCallbacks;
import app.common.LongList;
import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui3.PageView;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class LocationsRequest extends BaseRequest {
    private final MapCallbacks connection;
    PageView callback;
    private Vector locations;
    private LongList timestamps;

    public LocationsRequest(MapCallbacks connection, PageView callback, Vector locations, LongList timestamps) {
        this.connection = connection;
        this.callback = callback;
        this.locations = locations;
        this.timestamps = timestamps;
    }

    @Override
    public int getMessageType() {
        return 59;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.groupDefinitionDescriptor);
        // timestamps needs at least as many entries as locations has; each pair is written into
        // the field-1 child from getOrCreateChild, with the location in field 2 and the timestamp
        // in field 3.
        for (int i = 0; i < this.locations.size(); i++) {
            ProtoMessage location = (ProtoMessage) this.locations.elementAt(i);
            long timestamp = this.timestamps.get(i);
            ProtoMessage entry = TagIo.getOrCreateChild(message, 1);
            entry.setMessage(2, location);
            // The cast to int keeps only the low 32 bits of the timestamp.
            entry.setInt(3, (int) timestamp);
        }
        message.writeWithSizeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) {
        ProtoMessage message = TagIo.readTag(DescriptorRegistry.idLookupDescriptor, input);
        int status = TagIo.getIntOr(message, 1, -1);
        int errorCode = TagIo.getIntOr(message.getMessage(2), 1, -1);
        // A missing status reads as -1 and takes the error path; both paths return true, so the
        // reply counts as consumed.
        switch (status) {
            case 0:
                this.connection.post(new DeliverRunnable(this, message));
                return true;
            default:
                StateManager.getInstance().dispatchAction(errorCode, this.connection);
                return true;
        }
    }
}
