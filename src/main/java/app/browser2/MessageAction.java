package app.browser2;

import app.model.Callback;
import app.model.StringTable;
import html.TextUtil;

final class MessageAction implements Callback {
	/** The screen. */
	final LayerView screen;

	/**
	 * Instantiates a new message action.
	 * 
	 * @param editor
	 *            the screen
	 */
	MessageAction(final LayerView editor) {
		this.screen = editor;
	}

	@Override
	public void onComplete() {
		// Shows string 483 formatted with the screen's title.
		screen.host.showMessage(TextUtil.format(
				StringTable.getString(483),
				screen.getTitle()));
	}
}
