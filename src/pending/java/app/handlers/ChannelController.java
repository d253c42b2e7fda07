/*
 * Routes UI actions to dialogs, the data source and the event bus, and hands requests to a
 * PendingRequestSender so they are posted once a connection exists.
 */
package app.handlers;

import cell.CellTower;
import client.Notifier;
import app.model.StringTable;
import core.UserAction;
import app.geo.GeoPoint;
import page.DataSource;
import app.net.BaseRequest;
import app.net.EventBus;
import ui.DialogHost;
import app.mapview.GpsMarker;

public class ChannelController {
	private final DialogHost dialogs;
	private final DataSource view;
	private PendingRequestSender presenter;

	public ChannelController(DialogHost dialogs,
			Notifier notifier, DataSource view) {
		this.view = view;
		this.dialogs = dialogs;
		presenter = new PendingRequestSender(notifier);
	}

	public void reportMissingDetail() {
		StatsEvents.reportSecondary();
		GpsMarker marker = dialogs.getGpsMarker();
		// An active GPS marker ends the call silently; only an inactive one falls back to the cell
		// tower's fix.
		if (marker.isActive()) return;
		CellTower tower = marker.getCellTower();
		// A tower without a fix and a fix that is null both show the same message.
		if (!tower.hasFix()) {
			dialogs.showMessage(StringTable.getString(412));
			return;
		}
		GeoPoint loc = tower.getFix();
		if (loc == null) {
			dialogs.showMessage(StringTable.getString(412));
			return;
		}
		dialogs.showLocation(loc, (String[]) null);
	}

	public void showMessage(int view_ref, Object arg) {
		// -1 means there is no post index, so arg is opened as an id string instead.
		if (view_ref != -1) {
			view.open(view.getPost(view_ref).getId());
		} else {
			view.open((String) arg);
		}
	}

	public void handleEvent(UserAction e) {
		EventBus.getInstance().post(e);
	}

	public void sendCid(String cid,
			String label) {
		dialogs.openPage("cid:" + cid, 2, 2, "100", null, 0, label, true);
	}

	public void bindListener(BaseRequest packet) {
		// The sender keeps only the latest packet, replacing any that is still waiting.
		presenter.submit(packet);
	}
}
