/*
 * Sends an empty action request and reads a response whose field 1 chooses the path. Status 0
 * passes the nested result to a ResponseListener, either directly or through the dispatcher. Any
 * other status, including the -1 fallback, hands the id from field 2 to StateManager along with
 * the dispatcher. The nested result's own field 1 decides which listener method fires: 0 calls
 * onResult, 1 calls onMessage and 2 calls onError, while other values call none.
 */
package app.handlers;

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

public class ActionPacket extends BaseRequest {
	private final MapCallbacks handler;

	private final ResponseListener listener;

	private final boolean sendOk;

	public ActionPacket(ResponseListener listener, MapCallbacks dispatcher,
			boolean flag) {
		this.listener = listener;
		this.handler = dispatcher;
		this.sendOk = flag;
	}

	/**
	 * The result sits in field 1 of the message in field 3. With a dispatcher it is handled
	 * through a posted ActionResultTask; without one it is handled right away on the calling
	 * thread.
	 */
	public static void dispatch(ProtoMessage response, MapCallbacks dispatcher,
			ResponseListener listener) {
		ProtoMessage inner = response.getMessage(3).getMessage(1);
		if (dispatcher != null) {
			dispatcher.post(new ActionResultTask(listener, inner));
		} else {
			dispatchResult(listener, inner);
		}
	}

	static void dispatchResult(ResponseListener listener, ProtoMessage response) {
		int result = TagIo.getIntOr(response, 1, -1);
		switch (result) {
		case 0:
			// All three calls pass only false and null, so the listener learns nothing from the
			// message beyond which case fired.
			listener.onResult(false, null);
			break;
		case 1:
			listener.onMessage(null, null, null, false, null);
			break;
		case 2:
			listener.onError(false, null);
			break;
		}
	}

	@Override
	public void write(DataOutput output) throws IOException {
		// The request has no fields, so only its type is written.
		ProtoMessage request = new ProtoMessage(MessageTypes.ACTION_REQUEST);
		request.writeTo((OutputStream) output);
	}

	@Override
	public boolean read(DataInput input) throws IOException {
		ProtoMessage response = TagIo.readTag(MessageTypes.ACTION_RESPONSE, input);
		int tag = TagIo.getIntOr(response, 1, -1);
		// The id is read in every case, even though the status 0 path does not use it.
		int listenerId = TagIo.getIntOr(response.getMessage(2), 1, -1);
		switch (tag) {
		case 0:
			dispatch(response, handler, listener);
			break;
		default:
			StateManager.getInstance().dispatchAction(listenerId, handler);
		}
		return true;
	}

	@Override
	public boolean isImmediate() {
		return sendOk;
	}

	@Override
	public int getMessageType() {
		return 71;
	}

	@Override
	public boolean isRetryable() {
		return false;
	}
};
