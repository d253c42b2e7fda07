/*
 * Sends an enable flag and a sequence number wrapped in an envelope message. It then maps the
 * response state to a listener notification and a StateManager dispatch. read only records state
 * and targetId and onComplete acts on them, so onComplete must run after read.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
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

public class ReportRequest extends BaseRequest {
    private final boolean enabled;
    private final int sequence;
    private final MapCallbacks callback;
    private final ModeCallback listener;
    private int state;
    private int targetId;

    public ReportRequest(boolean enabled, int sequence, MapCallbacks callback, ModeCallback listener) {
        this.enabled = enabled;
        this.sequence = sequence;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public int getMessageType() {
        return 83;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        // The request is nested as field 1 of the envelope, and only the envelope is written to
        // the stream.
        ProtoMessage request = new ProtoMessage(MessageTypes.REPORT_REQUEST);
        request.setBool(1, this.enabled);
        request.setInt(2, this.sequence);
        ProtoMessage envelope = new ProtoMessage(MessageTypes.REPORT_ENVELOPE);
        envelope.setMessage(1, request);
        envelope.writeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(MessageTypes.REPORT_RESPONSE, input);
        // Missing fields default to -1, which falls into the default branch of onComplete.
        this.state = TagIo.getIntOr(response, 1, -1);
        this.targetId = TagIo.getIntOr(response.getMessage(2), 1, -1);
        return true;
    }

    @Override
    public void onComplete() {
        // State 0 gives onReload(0), 1 gives onReload(1) and 2 gives onReload(3). State 0 is the
        // only case that skips dispatchAction, and the default case dispatches without notifying.
        // A null listener is skipped, but the dispatch still happens.
        switch (this.state) {
            case 0:
                if (this.listener != null) {
                    this.listener.onReload(0);
                }
                return;
            case 1:
                if (this.listener != null) {
                    this.listener.onReload(1);
                }
                StateManager.getInstance().dispatchAction(this.targetId, this.callback);
                return;
            case 2:
                if (this.listener != null) {
                    this.listener.onReload(3);
                }
                StateManager.getInstance().dispatchAction(this.targetId, this.callback);
                return;
            default:
                StateManager.getInstance().dispatchAction(this.targetId, this.callback);
                return;
        }
    }
}
