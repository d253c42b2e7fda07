/*
 * Request of message type 84 that writes an empty settings request and reads the response. read
 * sets flag from field 1, takes a timestamp from field 3 on success, reports field 2's status to
 * ErrorHandler, and passes a non-zero timestamp to the holder.
 */
package app.handlers;

import core.ErrorHandler;
import app.net.BaseRequest;
import app.protocol.MessageTypes;
import callbacks.MapCallbacks;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class SettingsPacket extends BaseRequest {
	private boolean flag;
	private long timestamp;
	private MapCallbacks api;
	private SettingsHolder holder;

	public SettingsPacket(MapCallbacks api,
			SettingsHolder holder) {
		this.api = api;
		this.holder = holder;
	}

	private void applyStatus(ProtoMessage container) {
		// A missing status defaults to -1 before it reaches ErrorHandler.
		int status = TagIo.getIntOr(container.getMessage(2), 1, -1);
		flag = container.getInt(1) == 0;

		ErrorHandler.getInstance().handleStatus(status, api);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		ProtoMessage out_req = new ProtoMessage(MessageTypes.SETTINGS_REQUEST);
		out_req.writeTo((OutputStream)out);
	}

	@Override
	public boolean read(DataInput in) throws IOException {
		ProtoMessage rsp = TagIo.readTag(MessageTypes.SETTINGS_RESPONSE, in);
		flag = rsp.getInt(1) == 0;

		if (flag) {
			// The timestamp sits in field 1 of the message nested in field 3, read only when field
			// 1 of the response is 0.
			ProtoMessage id = rsp.getMessage(3);
			timestamp = TagIo.getLong(id.getMessage(1), 1);
		}

		applyStatus(rsp);

		// Zero counts as no timestamp, so a failed response or a zero value leaves the holder
		// untouched.
		if (holder != null && timestamp != 0) {
			holder.update(timestamp);
		}
		return true;
	}

	public void cleanup() {
	}

	@Override
	public int getMessageType() {
		return 84;
	}

}
