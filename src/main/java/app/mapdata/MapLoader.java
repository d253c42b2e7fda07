/*
 * Requests the list of map layers from the server and reports it to a ResultListener. write sends
 * a message with field 1 set to 0. read parses the reply and, when its status field is 0, sorts
 * the repeated layer entries into base and overlay arrays. onComplete then hands both arrays to
 * the listener, or calls onFailure when the reply left them unset.
 */
package app.mapdata;

import app.net.BaseRequest;
import app.descriptors.DescriptorRegistry;
import app.tags.ProtoMessage;
import app.tags.TagIo;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Loads map data (the list of available layers) from the server.
 */
public class MapLoader extends BaseRequest implements app.service.Cancelable {

	/*
	 * layers
	 */
	private MapLayer[] baseLayers;

	private MapLayer[] overlayLayers;

	// status code of the response
	private int state = 0;

	/**
	 * Optional; with no listener, onComplete does nothing.
	 */
	private ResultListener listener = null;

	public MapLoader() {
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void write(DataOutput dataOutput) throws IOException {
		ProtoMessage msg = new ProtoMessage(DescriptorRegistry.counterDescriptor);
		msg.setInt(1, 0);
		msg.writeTo((OutputStream) dataOutput);
	}

	@Override
	public boolean read(DataInput dataInput) {
		ProtoMessage msg = TagIo.readTag(DescriptorRegistry.itemHistoryDescriptor, dataInput);

		// Cleared first so a non-zero status leaves both arrays null and onComplete reports
		// failure.
		baseLayers = null;
		overlayLayers = null;

		state = msg.getInt(1);
		if (state == 0) {
			// set up the layers
			Vector baseLayerList = new Vector();
			Vector overlayLayerList = new Vector();
			int layerCount = msg.getCount(4);
			for (int i = 0; i < layerCount; i++) {
				MapLayer layer = new MapLayer(msg.getMessageAt(4, i));
				// Layers whose type is neither 0 nor 1 are dropped.
				if (layer.isBase()) {
					baseLayerList.addElement(layer);
				} else if (layer.isOverlay()) {
					overlayLayerList.addElement(layer);
				}
			}
			// A zero status with no layer entries still gives two empty arrays, which count as a
			// result, not a failure.
			baseLayers = new MapLayer[baseLayerList.size()];
			baseLayerList.copyInto(baseLayers);
			overlayLayers = new MapLayer[overlayLayerList.size()];
			overlayLayerList.copyInto(overlayLayers);
		}
		return true;
	}

	@Override
	public void onComplete() {
		if (listener != null) {
			if (baseLayers != null && overlayLayers != null) {
				listener.onResult(baseLayers, overlayLayers);
			} else {
				listener.onFailure();
			}
		}
	}

	@Override
	public int getMessageType() {
		return 60;
	}

	@Override
	public boolean isImmediate() {
		return true;
	}

	public boolean isFinished() {
		// True only when the latest read returned status 3.
		return (state == 3);
	}

	/** Called off from the progress message: the bus drops the request. */
	public void cancel() {
		// Marks the request cancelled; no listener callback is made here.
		setCancelled();
	}
}
