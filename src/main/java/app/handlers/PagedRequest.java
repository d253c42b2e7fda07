/*
 * Builds a paged request message, parses the paged response and passes the result to a
 * ResultCallback. write encodes the item bounds and paging values. read stores the status-0
 * payload (a session message plus a list of repeated entries) or dispatches the error code.
 * onComplete then picks the callback method from what read recorded, so it relies on read having
 * run first.
 */
package app.handlers;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import callbacks.MapCallbacks;
import app.net.BaseRequest;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.protocol.MessageTypes;
import app.model.StateManager;

public class PagedRequest extends BaseRequest {
    private final MapCallbacks api;
    private final ResultCallback callback;
    private final long timestamp;
    private final int maxItems;
    private final int minItems;
    private final int pageSize;
    private final int pageCount;
    private ProtoMessage pages;
    private boolean hasPages;
    private Vector pageList;

    public PagedRequest(MapCallbacks api, int maxItems, int minItems, int pageSize, int pageCount, ResultCallback callback, long timestamp) {
        this.api = api;
        this.maxItems = maxItems;
        this.minItems = minItems;
        this.pageSize = pageSize;
        this.pageCount = pageCount;
        this.callback = callback;
        this.timestamp = timestamp;
    }

    /**
     * Uses one page, a page size of one and timestamp -1; the timestamp is passed unchanged to the
     * callback.
     */
    public PagedRequest(MapCallbacks api, int maxItems, int minItems, ResultCallback callback) {
        this(api, maxItems, minItems, 1, 1, callback, -1);
    }

    @Override
    public int getMessageType() {
        return 63;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        ProtoMessage request = new ProtoMessage(MessageTypes.PAGED_REQUEST);
        ProtoMessage pageSpec = new ProtoMessage(MessageTypes.PAGE_SPEC);
        // Both item bounds are sent multiplied by ten; for example, maxItems 5 and minItems 2 go
        // out as 50 and 20.
        pageSpec.setInt(1, this.maxItems * 10);
        pageSpec.setInt(2, this.minItems * 10);
        request.setMessage(1, pageSpec);
        request.setInt(2, this.pageSize);
        request.setInt(3, this.pageCount);
        // Field 5 is always sent as the constant 10.
        request.setInt(5, 10);
        request.writeTo((OutputStream) output);
    }

    @Override
    public boolean read(DataInput input) throws IOException {
        ProtoMessage response = TagIo.readTag(MessageTypes.PAGED_RESPONSE, input);
        int status = TagIo.getIntOr(response, 1, -1);
        // errorCode is taken from field 1 of nested message 2, defaults to -1, and is only used on
        // the non-zero status path.
        int errorCode = TagIo.getIntOr(response.getMessage(2), 1, -1);
        switch (status) {
            case 0:
                this.pages = response.getMessage(3);
                this.pageList = new Vector();
                // Every repeated field-4 entry is copied into pageList in order. With a count of
                // zero the list is empty, but hasPages is still set to true.
                int folderCount = response.getCount(4);
                for (int i = 0; i < folderCount; i++) {
                    this.pageList.addElement(response.getMessageAt(4, i));
                }
                this.hasPages = true;
                break;
            default:
                // Any status other than 0 routes the error code to StateManager and leaves
                // hasPages false; this includes a missing status, which reads as -1.
                StateManager.getInstance().dispatchAction(errorCode, this.api);
                this.hasPages = false;
                break;
        }
        // Returns true on both branches, including the error branch.
        return true;
    }

    @Override
    public void onComplete() {
        // onResultWithItems is chosen only after a status-0 read; otherwise the callback receives
        // just the timestamp.
        if (this.hasPages) {
            this.callback.onResultWithItems(this.pages, this.pageList, this.timestamp);
        } else {
            this.callback.onResult(this.timestamp);
        }
    }
}
