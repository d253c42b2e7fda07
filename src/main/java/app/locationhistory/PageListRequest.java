/*
 * Asks for the page list as message type 70 with an empty body. For status 0, read posts a
 * ResponseRunnable holding this request and the reply onto the connection; any other status passes
 * the nested error code to StateManager.
 */
package app.locationhistory;

import callbacks.MapCallbacks;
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

public class PageListRequest extends BaseRequest {
    private final MapCallbacks connection;
    PageView callback;

    public PageListRequest(MapCallbacks connection, PageView callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public int getMessageType() {
        return 70;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        new ProtoMessage(DescriptorRegistry.emptyDescriptor).writeWithSizeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) {
        ProtoMessage message = TagIo.readTag(DescriptorRegistry.idQueryDescriptor, input);
        // -1 replaces a missing status or code, and read returns true on every path.
        int status = TagIo.getIntOr(message, 1, -1);
        int errorCode = TagIo.getIntOr(message.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                this.connection.post(new ResponseRunnable(this, message));
                return true;
            default:
                StateManager.getInstance().dispatchAction(errorCode, this.connection);
                return true;
        }
    }
}
