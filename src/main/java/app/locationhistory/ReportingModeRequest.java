package app.locationhistory;

import app.descriptors.DescriptorRegistry;
import app.model.StateManager;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import callbacks.MapCallbacks;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asks the server for the location reporting mode of the account and tells the listener which it
 * is. The friend services extend it to note when they last asked.
 */
public class ReportingModeRequest extends BaseRequest {
    /** Reporting modes as the server keeps them, and as LocationPrivacySettings stores them. */
    static final int MODE_AUTOMATIC = 0;
    static final int MODE_MANUAL = 1;
    static final int MODE_DISABLED = 2;

    private final SyncListener listener;
    private final MapCallbacks executor;
    private final boolean background;

    public ReportingModeRequest(SyncListener listener, MapCallbacks executor, boolean background) {
        this.listener = listener;
        this.executor = executor;
        this.background = background;
    }

    /** The account state query, as ActionPacket and the location settings send it. */
    public int getMessageType() {
        return 71;
    }

    /** The query carries no fields. */
    public void write(DataOutput output) throws IOException {
        new ProtoMessage(DescriptorRegistry.emptyDescriptor).writeTo((OutputStream) output);
    }

    /**
     * Status 0 hands the mode in field 3 to the listener; any other status dispatches the error
     * code of field 2.
     */
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(DescriptorRegistry.subjectUpdateDescriptor, input);
        int status = TagIo.getIntOr(response, 1, -1);
        if (status == 0) {
            applyState(response, listener);
        } else {
            StateManager.getInstance().dispatchAction(
                    TagIo.getIntOr(response.getMessage(2), 1, -1), executor);
        }
        return true;
    }

    /** Sent while the user waits, unless a background service asks. */
    public boolean isForeground() {
        return !background;
    }

    /**
     * Tells the listener the reporting mode of a reply's state (field 3, its subject's field 1);
     * a reply without a state tells nothing.
     */
    static void applyState(ProtoMessage response, SyncListener listener) {
        if (listener == null || !response.has(3)) {
            return;
        }
        ProtoMessage subject = response.getMessage(3).getMessage(1);
        switch (TagIo.getIntOr(subject, 1, -1)) {
            case MODE_AUTOMATIC:
                listener.onReportingAutomatic(false, null);
                break;
            case MODE_MANUAL:
                listener.onReportingManual(null, null, null, false, null);
                break;
            case MODE_DISABLED:
                listener.onReportingOff(false, null);
                break;
            default:
                break;
        }
    }
}
