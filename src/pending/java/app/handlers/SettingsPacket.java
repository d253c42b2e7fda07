package app.handlers;

import core.ErrorHandler;
import protocol.Request;
import schema.MessageTypes;
import service.DownloadQueue;
import wire.Payload;
import wire.PayloadUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class SettingsPacket extends Request {
	private boolean flag;
	private long timestamp;
	private DownloadQueue api;
	private SettingsHolder holder;

	public SettingsPacket(DownloadQueue api,
			SettingsHolder holder) {
		this.api = api;
		this.holder = holder;
	}

	private void applyStatus(Payload container) {
		// Status comes from field 1 of sub-payload 2, with -1 when missing.
		int status = PayloadUtil.getInt(container.getPayload(2), 1, -1);
		flag = container.getInt(1) == 0;

		ErrorHandler.getInstance().handleStatus(status, api);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Payload out_req = new Payload(MessageTypes.SETTINGS_REQUEST);
		out_req.writeTo((OutputStream)out);
	}

	@Override
	public boolean read(DataInput in) throws IOException {
		Payload rsp = PayloadUtil.read(MessageTypes.SETTINGS_RESPONSE, in);
		flag = rsp.getInt(1) == 0;

		// The timestamp is read from field 3 only when field 1 is 0.
		if (flag) {
			Payload id = rsp.getPayload(3);
			timestamp = PayloadUtil.getLong(id.getPayload(1), 1);
		}

		applyStatus(rsp);

		// A timestamp of 0, whether never read or sent as 0, leaves the holder untouched.
		if (holder != null && timestamp != 0) {
			holder.update(timestamp);
		}
		// Returns true once parsed, whatever status the response carried.
		return true;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public int getType() {
		return 84;
	}

}
