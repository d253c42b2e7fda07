/*
 * A request of message type 77 that writes the outgoing block and reads the reply as a labeled
 * layer group list. On completion it passes that reply to the saver. It is marked immediate and
 * not foreground.
 */
package store;

import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class SyncPayload extends BaseRequest
{

    private SyncSaver saver;
    private ProtoMessage received;
    private ProtoMessage outgoing;

    public SyncPayload(ProtoMessage outgoing)
    {
        this.outgoing = outgoing;
    }

    // BaseRequest
    @Override
    public boolean isImmediate()
    {
        return true;
    }

    // BaseRequest
    @Override
    public int getMessageType()
    {
        return 77;
    }

    // BaseRequest
    @Override
    public void write(DataOutput dos) throws IOException
    {
        // The DataOutput passed in must also be an OutputStream, because the block is written
        // through this cast.
        outgoing.writeTo((OutputStream) dos);
    }

    public void setSaver(SyncSaver saver)
    {
        this.saver = saver;
    }

    // BaseRequest
    @Override
    public boolean read(DataInput dis) throws IOException
    {
        received = TagIo.readTag(DescriptorRegistry.labeledLayerGroupListDescriptor, dis);
        return true;
    }

    // BaseRequest
    @Override
    public void onComplete()
    {
        // If nothing was read, or no saver was set through setSaver, completion does nothing.
        if (received != null && saver != null) {
            saver.save(received);
        }
    }

    // BaseRequest
    @Override
    public boolean isForeground()
    {
        return false;
    }
}
