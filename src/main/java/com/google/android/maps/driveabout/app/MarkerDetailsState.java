/*
 * A network request of message type 37 that asks for a marker's details, using the activity's
 * layer id and server id. write sends the serialized request with a length prefix. read parses the
 * response and posts either a marker handler or an error notice to the activity's UI thread.
 */
package com.google.android.maps.driveabout.app;

import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.net.BaseRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

class MarkerDetailsState extends BaseRequest {

    final MarkerDetailsActivity activity;

    MarkerDetailsState(MarkerDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getMessageType() {
        return 37;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        ProtoMessage request = new ProtoMessage(DescriptorRegistry.tileQueryDescriptor);
        request.setString(1, activity.layerId);
        request.setString(2, activity.serverId);
        request.setMessage(3, new ProtoMessage(DescriptorRegistry.coordinateDescriptor));

        // The size is written as an int before the message bytes so the receiver can tell where
        // the message ends.
        out.writeInt(request.getSerializedSize());
        // This cast requires the DataOutput to also be an OutputStream; any other DataOutput
        // throws ClassCastException.
        request.writeTo((OutputStream) out);
    }

    @Override
    public boolean read(DataInput in) {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.layerEntryHolderDescriptor, in);
        ProtoMessage result = response.getMessage(1);
        // A missing result and a missing field 3 are both reported as errors; read returns true in
        // every case.
        if (result == null) {
            notifyError();
        } else {
            ProtoMessage marker = result.getMessage(3);
            if (marker == null) {
                notifyError();
            } else {
                handleMarker(marker);
            }
        }
        return true;
    }

    private void handleMarker(ProtoMessage marker) {
        activity.runOnUiThread(new MarkerRunnable(this, marker));
    }

    private void notifyError() {
        activity.runOnUiThread(new OwnerRunnable(this));
    }
}
