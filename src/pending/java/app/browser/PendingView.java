package app.browser;

import ui.widget.Formatter;

import app.mapview.SuggestMovementMethod;

import app.text.Font;

import ui.TextBox;

/** Text box that reports itself as topmost while its handle is being cancelled */
final class PendingView extends TextBox {

	/** The owner of the instance */
	final ResourceHandle owner;

	/**
	 * Constructor of the pending text box
	 **/
	PendingView(ResourceHandle owner, int prop, int alignment,
			int width, int linesUp, int initWidth,
			Font font, String text, boolean dummy,
			int side, int pre, Font[] fonts, Formatter conv,
			SuggestMovementMethod limit) {
		super(prop, alignment, width, linesUp, initWidth,
				font, text, dummy, side, pre,
				fonts, conv, limit);
		this.owner = owner;
	}

	@Override
	public boolean hasFocus() {
		// While the owning handle is cancelled, this box counts as topmost. That keeps
		// ItemBuffer.hasPending true, so Loader.cancel does not notify the owner.
		if (owner.cancelled)
			return true;
		return super.hasFocus();
	}

}
