/*
 * Layers help screen: it preselects item 1 and fills the inherited help panel from eight
 * string-table texts.
 */
package app.ui3;

import app.dialog.DialogModel;
import callbacks.MapCallbacks;
import app.model.StringTable;

public class LayersScreen extends AbstractHelpScreen {
	public LayersScreen(MainController b) {
		super(b);
	}

	public LayersScreen(MainController b, MapCallbacks navigator) {
		super(b, navigator);
	}

	@Override
	protected int getSelectedItem() {
		return 1;
	}

	@Override
	protected DialogModel buildModel() {
		// The order of the eight texts follows buildPanel's parameters.
		return buildPanel(
				StringTable.getString(325),
				StringTable.getString(322),
				StringTable.getString(321),
				StringTable.getString(257),
				StringTable.getString(324),
				StringTable.getString(323),
				StringTable.getString(247),
				StringTable.getString(259));
	}
}
