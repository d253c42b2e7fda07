/*
 * Sends an acknowledgement request that carries a name, the app version and the clock's current
 * time, wrapped in an envelope message. read stores the error code and the result id from the
 * reply. onComplete uses those stored values: it hands the result id to StateManager and, when a
 * callback was given, reports 0 for error code 0 and 1 for anything else.
 */
package app.handlers;

import app.locationhistory.ModeCallback;
import app.core.AppContext;
import app.core.Clock;
import app.res.AndroidContext;
import app.protocol.MessageTypes;
import app.net.BaseRequest;
import app.model.StateManager;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class AckPacket extends BaseRequest {
	private final String name;

	private int errorCode;

	private int resultId;

	private final ModeCallback callback;

	public AckPacket(String name, ModeCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		Clock session = AppContext.getInstance().getClock();
		ProtoMessage msg = new ProtoMessage(MessageTypes.ACK_REQUEST);
		msg.setString(1, name);
		msg.setString(2, AppContext.getInstance().getVersion());
		msg.setLong(3, session.now());
		ProtoMessage wrapper = new ProtoMessage(MessageTypes.ACK_ENVELOPE);
		wrapper.setMessage(1, msg);
		// The request goes out nested as field 1 of the envelope, not on its own.
		wrapper.writeTo((OutputStream) output);
	}

	@Override
	public boolean read(DataInput input) throws IOException {
		ProtoMessage response = TagIo.readTag(MessageTypes.ACK_RESPONSE, input);
		// -1 is the fallback for a missing code, and like any nonzero code it makes onComplete
		// report status 1.
		errorCode = TagIo.getIntOr(response, 1, -1);
		int tag = TagIo.getIntOr(response.getMessage(2), 1, -1);
		resultId = tag;
		return true;
	}

	@Override
	public void onComplete() {
		StateManager.getInstance().dispatchAction(resultId, null);
		if (callback != null) {
			int status = errorCode == 0 ? 0 : 1;
			callback.onReload(status);
		}
	}

	@Override
	public int getMessageType() {
		return 234;
	}

	@Override
	public boolean isRetryable() {
		return false;
	}
};
