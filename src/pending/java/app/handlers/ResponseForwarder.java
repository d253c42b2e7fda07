/*
 * Sends an empty request message. On status 0 it posts a DeliverRunnable through the session, so
 * the listener receives the full response when that task runs; other statuses pass the nested
 * error code to StateManager. listener is package-visible because DeliverRunnable reads it when it
 * runs.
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
import app.ui.PacketHandler;

public class ResponseForwarder extends BaseRequest {
    private final MapCallbacks session;
    PacketHandler listener;

    public ResponseForwarder(MapCallbacks session, PacketHandler listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public int getMessageType() {
        return 70;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        new ProtoMessage(MessageTypes.RESPONSE_FORWARDER).writeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(MessageTypes.RESPONSE_FORWARDER_READ, input);
        // A missing status reads as -1 and takes the error branch.
        int status = TagIo.getIntOr(response, 1, -1);
        int errorCode = TagIo.getIntOr(response.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                this.session.post(new DeliverRunnable(this, response));
                break;
            default:
                StateManager.getInstance().dispatchAction(errorCode, this.session);
                break;
        }
        return true;
    }
}
