/*
 * Requests one page of location history as message type 63 and reports the reply to a
 * SettingsCallback. write encodes the interval bounds scaled by ten, the page size and the page
 * index. read parses the status and entries into fields. onComplete then passes either the parsed
 * items or, after an error, only the request id. read must run before onComplete, because
 * onComplete depends on hasResult and the fields that read fills.
 */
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
import java.util.Vector;

public class HistoryPageRequest extends BaseRequest {
    private Vector entries;
    private final SettingsCallback callback;
    private final int pageStart;
    private final int pageEnd;
    private final MapCallbacks connection;
    private ProtoMessage resultData;
    /**
     * Set by read; decides which callback method onComplete calls.
     */
    private boolean hasResult;
    private final int pageSize;
    private final int pageIndex;
    /**
     * Given back unchanged to both callback methods; -1 from the short constructor.
     */
    private final long requestId;

    public HistoryPageRequest(MapCallbacks connection, int pageStart, int pageEnd, int pageSize, int pageIndex, SettingsCallback callback, long requestId) {
        this.connection = connection;
        this.pageStart = pageStart;
        this.pageEnd = pageEnd;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.callback = callback;
        this.requestId = requestId;
    }

    /**
     * Short form: page size 1, page index 1 and request id -1.
     */
    public HistoryPageRequest(MapCallbacks connection, int pageStart, int pageEnd, SettingsCallback callback) {
        this(connection, pageStart, pageEnd, 1, 1, callback, -1L);
    }

    public boolean expectsReply() {
        return false;
    }

    @Override
    public int getMessageType() {
        return 63;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage message = new ProtoMessage(DescriptorRegistry.pagedRequestDescriptor);
        ProtoMessage interval = new ProtoMessage(DescriptorRegistry.numberPairDescriptor);
        // Both bounds are sent times ten, e.g. 3 and 7 become 30 and 70; values above
        // Integer.MAX_VALUE / 10 wrap around.
        interval.setInt(1, this.pageStart * 10);
        interval.setInt(2, this.pageEnd * 10);
        message.setMessage(1, interval);
        message.setInt(2, this.pageSize);
        message.setInt(3, this.pageIndex);
        message.setInt(5, 10);
        message.writeWithSizeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) {
        ProtoMessage message = TagIo.readTag(DescriptorRegistry.idBatchDescriptor, input);
        // -1 replaces a missing status or nested code.
        int status = TagIo.getIntOr(message, 1, -1);
        int errorCode = TagIo.getIntOr(message.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                this.resultData = message.getMessage(3);
                this.entries = new Vector();
                // Every field-4 entry is copied in order; zero entries still count as a result,
                // with an empty vector.
                int count = message.getCount(4);
                for (int i = 0; i < count; i++) {
                    this.entries.addElement(message.getMessageAt(4, i));
                }
                this.hasResult = true;
                break;
            default:
                // A non-zero status sends the nested code to StateManager and leaves resultData
                // and entries unset; read still returns true.
                StateManager.getInstance().dispatchAction(errorCode, this.connection);
                this.hasResult = false;
                break;
        }
        return true;
    }

    @Override
    public void onComplete() {
        if (this.hasResult) {
            this.callback.onResponseItems(this.resultData, this.entries, this.requestId);
        } else {
            this.callback.onSettingChanged(this.requestId);
        }
    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    public boolean cancelable() {
        return true;
    }
}
