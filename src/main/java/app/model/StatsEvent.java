/*
 * Request reporting a key and integer id once per pair, posted on the EventBus and serialized as
 * message type 69. register records seen pairs in a static table, so repeats are neither recreated
 * nor posted.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.net.BaseRequest;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.ui4.TimeFormat;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public class StatsEvent extends BaseRequest {
	private static final Hashtable registry = new Hashtable();
	private static boolean warned;
	private final String key;
	private final int kind;
	private final long createdAt;
	
	private StatsEvent(String k, int id) {
		key = k;
		kind = id;
		createdAt = System.currentTimeMillis();
	}
	
	private static ProtoMessage buildStats(long now) {
		ProtoMessage pstr = new ProtoMessage(DescriptorRegistry.pairDescriptor);
		// Offset divided by 60000 goes in field 2 and time in whole seconds in field 1, e.g.
		// 12,345 ms becomes 12.
		pstr.setInt(2, TimeFormat.getTimeZoneOffset() / 60000);
		pstr.setLong(1, now / 1000);
		return pstr;
	}

	/**
	 * Returns true only for a new pair; the pair is recorded even when warned suppresses posting.
	 */
	public static boolean register(String k, int id) {
		String newKey = keyOf(k, id);
		boolean isEmpty = registry.containsKey(newKey);
		if (!isEmpty) {
			StatsEvent event = new StatsEvent(k, id);
			if (!warned) {
				EventBus.getInstance().post(event);
			}
			registry.put(newKey, newKey);
			return true;
		}
		return false;
	}

	/**
	 * E.g. key "open" with id 3 becomes "open_3".
	 */
	private static String keyOf(String key, int id) {
		return key + "_" + id;
	}

	@Override
	public int getMessageType() {
		return 69;
	}

	@Override
	public void write(DataOutput outs) throws IOException {
		ProtoMessage wrap = new ProtoMessage(DescriptorRegistry.pairWrapperDescriptor);
		wrap.setInt(2, kind);
		wrap.setString(1, key);
		// The stats use the time of writing, not createdAt.
		wrap.setMessage(3, buildStats(System.currentTimeMillis()));
		TagIo.writeTag(outs, wrap);
	}

	@Override
	public boolean read(DataInput inps) {
		// The response tag is read and discarded; reading always reports success.
		TagIo.readTag(DescriptorRegistry.casingRequestDescriptor, inps);
		return true;
	}

	public boolean isSingleton() {
		return false;

	}

	public boolean isLimited() {
		return false;
	}
}
