/*
 * Value listener for a PageSaveScreen: it stores each new proto message on the screen and reloads
 * the view, ignoring the waypoint and the time, and reports itself not editable.
 */
package app.ui3;

import app.model.Waypoint;
import app.tags.ProtoMessage;

final class SelectionListener implements ValueListener {
	final PageSaveScreen screen;

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onValueChanged(final Waypoint location, final Long checkbox,
			final ProtoMessage message) {
		// note is saved before reloadView and put back afterwards, so the title survives whatever
		// the reload does to it.
		final String title = screen.note;
		screen.placeProto = message;
		screen.reloadView();
		screen.note = title;
	}

	SelectionListener(final PageSaveScreen panel) {
		screen = panel;
	}
}
