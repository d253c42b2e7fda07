package app.browser;

import app.input.ItemListener;
import app.input.MenuItem2;
import app.mapview.Browser;

import ui.TextBox;
import html.TextUtil;

/** The part of the loader that issues the callback */
final class LoadListener implements ItemListener {

	/** The parent loader */
	final Loader outer;
	/** The handle of the loaded item */
	final ResourceHandle handle;
	/** The received browser */
	final Browser browser;
	/** The field view */
	final TextBox view;

	/**
	 * Initialization of the inner listener
	 * @param outer  the parent loader
	 * @param handle the received listening element
	 * @param be     the browser view
	 * @param edit   the text box of the button
	 **/
	LoadListener(Loader outer, ResourceHandle handle,
			Browser be, TextBox edit) {
		this.outer = outer;
		this.handle = handle;
		this.browser = be;
		this.view = edit;
	}

	/**
	 * ResourceHandle calls this only for the confirming entry, after it has updated its view's
	 * text.
	 */
	@Override
	public void onItemChanged(MenuItem2 dummy, Object caller) {
		// getUrl returns the request's current text, not the source URL, so it is empty when
		// nothing was loaded.
		String s = handle.getUrl();
		/* pass the loaded text to the browser */
		browser.handleCommand(409, -1, s);
		/* the text box is editable only if some text has been loaded */
		view.setEditable(!TextUtil.isEmpty(s));
	}

}
