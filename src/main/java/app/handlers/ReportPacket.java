/*
 * Sends a report request wrapped in an envelope message. It always holds an int value, and adds a
 * boolean and a second int when built with the five-argument constructor. read stores the result
 * code and the item id taken from nested field 2. onComplete then acts on that code.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import callbacks.MapCallbacks;
import app.protocol.MessageTypes;
import app.net.BaseRequest;
import app.model.StateManager;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class ReportPacket extends BaseRequest {

	/**
	 * Fixed by which constructor was used; write includes fields 2 and 3 only when this is true.
	 */
	private final boolean hasExtra;

	private boolean flag;

	private int extra;

	private int value;

	private final MapCallbacks listener;

	private ModeCallback callback;

	private int resultCode;

	private int itemId;

	public ReportPacket(int value, MapCallbacks listener, ModeCallback callback) {
		this.value = value;
		this.listener = listener;
		this.callback = callback;
		hasExtra = false;
	}

	public ReportPacket(boolean flag, int extra, int value, MapCallbacks listener,
			ModeCallback callback) {
		this.flag = flag;
		this.extra = extra;
		this.value = value;
		this.listener = listener;
		this.callback = callback;
		hasExtra = true;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		ProtoMessage request = new ProtoMessage(MessageTypes.REPORT_REQUEST);
		request.setInt(1, value);
		if (hasExtra) {
			request.setBool(2, flag);
			request.setInt(3, extra);
		}

		ProtoMessage wrapper = new ProtoMessage(MessageTypes.REPORT_ENVELOPE);
		wrapper.setMessage(1, request);
		wrapper.writeTo((OutputStream) output);
	}

	@Override
	public boolean read(DataInput input) throws IOException {
		ProtoMessage response = TagIo.readTag(MessageTypes.REPORT_RESPONSE, input);
		resultCode = TagIo.getIntOr(response, 1, -1);
		int tag = TagIo.getIntOr(response.getMessage(2), 1, -1);
		itemId = tag;
		return true;
	}

	@Override
	public void onComplete() {
		// Code 0 only notifies the callback with 0. Code 1 notifies with 1 and then falls through,
		// so it also dispatches the item id. Any other code, -1 included, only dispatches.
		switch (resultCode) {
		case 0:
			if (callback != null) {
				callback.onReload(0);
			}
			break;
		case 1:
			if (callback != null) {
				callback.onReload(1);
			}
			// falls through
		default:
			StateManager.getInstance().dispatchAction(itemId, listener);
			break;
		}
	}

	@Override
	public int getMessageType() {
		return 51;
	}

	@Override
	public boolean isRetryable() {
		return false;
	}
};
