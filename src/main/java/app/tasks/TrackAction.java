/*
 * Sends a track action to the server and routes the reply. write encodes the code, optional label,
 * visibility, source waypoint, and position with tile and zoom. read extracts a kind and a level.
 * onComplete notifies the ActionHandler and, for most kinds, dispatches the level through
 * StateManager with the MapCallbacks.
 */
package app.tasks;

import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.map.LocationCodec;
import callbacks.MapCallbacks;
import app.model.StateManager;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class TrackAction extends app.net.BaseRequest {
	
	/*
	 * a place to forward results to.
	 */
	private ActionHandler handler;

	/*
	 * Arguments we forward to the server.
	 */
	private final int tileX, tileY, zoom;
	private final String label;
	private final int code;
	private final GeoPoint position;
	private final GeoPoint source;
	private boolean visible;
	private MapCallbacks callback;

	/*
	 * Response.
	 */
	private int kind;
	private int level;

	public TrackAction(int code, String label, GeoPoint source, boolean visible, GeoPoint location,
			int tileX, int tileY, int zoom, MapCallbacks callback, ActionHandler handler) {
		
		this.position = location;
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoom = zoom;
		this.code = code;
		this.label = label;
		this.source = source;
		this.visible = visible;
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public int getMessageType() {
		return 79;
	}

	@Override
	public void write(DataOutput output) throws IOException {
		ProtoMessage m = new ProtoMessage(DescriptorRegistry.shapeEntryDescriptor);
		m.setInt(1, code);
		// The label field is omitted when null, while the other four fields are written every
		// time.
		if (label != null) {
			m.setString(2, label);
		}
		m.setBool(3, visible);
		
		m.setMessage(4, LocationCodec.encodeWaypoint(source));
		m.setMessage(5, LocationCodec.encodeLocated(position, tileX, tileY,
						zoom));
		m.writeTo((OutputStream) output);
	}

	@Override
	public boolean read(DataInput input) {
		ProtoMessage m = TagIo.readTag(DescriptorRegistry.versionedIdDescriptor, input);
		// A missing kind reads as -1, which onComplete treats like any unknown kind.
		this.kind = TagIo.getIntOr(m, 1, -1);
		
		this.level = -1;
		// level stays -1 unless the nested message in field 2 is present.
		if (m.has(2)) {
			this.level = TagIo.getIntOr(m.getMessage(2), 1, -1);
		}
		
		return true;
	}

	@Override
	public void onComplete() {
		// Kind 0 only notifies the handler; kind 1 notifies it and falls into the default, so kind
		// 1 with level 3 gives onAction(1) and then dispatchAction(3, callback).
		switch (kind) {
		case 0:
			if (handler != null) {
				handler.onAction(0);
			}
			break;
		case 1:
			if (handler != null) {
				handler.onAction(1);
			}
			// fall through
		default:
			// Any kind other than 0, including -1, reaches this dispatch when a callback was
			// supplied.
			if (callback != null) {
				StateManager.getInstance().dispatchAction(level, callback);
			}
		}
	}
	
}
