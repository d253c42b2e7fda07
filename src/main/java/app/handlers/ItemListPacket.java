/*
 * Writes two optional lists of long values as repeated fields 1 and 2 of an item list request, and
 * skips any list that is null. It then reads a status from the response. Statuses 0 and 1 go to
 * setEnabled. Any other status, including the -1 fallback, passes the id in field 2 to
 * StateManager with the listener.
 */
package app.handlers;

import app.common.LongList;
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

public class ItemListPacket extends BaseRequest {
	private final LongList first;
	private LongList second;
	private MapCallbacks listener;

	public ItemListPacket(LongList first, LongList second,
			MapCallbacks listener) {
		this.first = first;
		this.second = second;
		this.listener = listener;
	}

	@Override
	public void write(DataOutput output)
			throws IOException {
		ProtoMessage request = new ProtoMessage(MessageTypes.ITEM_LIST_REQUEST);

		if (first != null) {
			int count = first.size();
			for (int i = 0; i < count; ++i) {
				long value = first.get(i);
				// Each value is appended as its own repeated entry under field 1, in list order.
				request.addInt(1, value);
			}
		}

		if (second != null) {
			int count = second.size();
			for (int i = 0; i < count; ++i) {
				long value = second.get(i);
				request.addInt(2, value);
			}
		}

		request.writeTo((OutputStream) output);
	}

	public void setEnabled(boolean enabled) {
	}

	@Override
	public boolean read(DataInput input)
			throws IOException {
		ProtoMessage response = TagIo.readTag(MessageTypes.ITEM_LIST_RESPONSE, input);
		int tag = TagIo.getIntOr(response, 1, -1);
		int listenerId = TagIo.getIntOr(response.getMessage(2), 1, -1);
		switch (tag) {
		case 0:
			setEnabled(true);
			break;
		case 1:
			setEnabled(false);
			break;
		default:
			StateManager.getInstance().dispatchAction(listenerId, listener);
		}
		return true;
	}

	@Override
	public int getMessageType() {
		return 54;
	}
};
