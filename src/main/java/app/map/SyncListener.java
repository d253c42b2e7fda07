/*
 * Callback that refreshes, supplies layer details and receives matched messages by id.
 */
package app.map;

import app.tags.ProtoMessage;

public interface SyncListener {

	void refresh();
	app.layers.LayerModel getDetails();
	void onResult(String id, ProtoMessage[] matches);

}
