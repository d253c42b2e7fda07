package app.browser;

import app.core.AppContext;
import app.input.ItemListener;
import app.input.MenuItem2;
import ui.widget.Panel;

import app.mapview.SuggestMovementMethod;
import app.mapview.Markup;
import app.mapview.WidgetUtils;
import app.mapview.MenuItems;

import event.TextRequest;
import ui.LabelField;
import ui.TextBox;
import html.TextUtil;

/**
 * Handle of the loaded resource. It takes care of the asynchronous receipt
 * of the resource data.
 **/
public class ResourceHandle implements ItemListener {

	/** The operation that allows to access the loaded data */
	private TextRequest loader;
	/** The URL of the loaded item */
	private String url;
	/** The referenced view */
	private TextBox view;
	/** The callback listener */
	private ItemListener listener;
	/** Marks that the load has been canceled */
	boolean cancelled;
	
	/**
	 * Constructor of a resource handle that will receive the data
	 * @param  widget     the parent of the item
	 * @param  info       the loaded item
	 * @param  dflt       the textual view of the item, that can be loaded
	 *                    instead of the original one
	 * @param  style      the style for the operation of the loading
	 **/
	public ResourceHandle(Panel widget, SuggestMovementMethod info,
		SuggestMovementMethod dflt, int style) {
		String sh = Markup.toText(info.lines);
		// dflt may be null. dh is then null, and the source is used for display.
		String dh = (dflt == null
					? null
					: Markup.toText(dflt.lines));
		this.url = sh;
		// This handle listens to the request. onEvent treats only menuEntry09 as confirmation.
		this.loader = AppContext.getInstance().getItemFactory()
				.createItem(this, url, MenuItems.menuEntry09,
				MenuItems.menuEntry01);
		/* if the default text is specified */
		if (!TextUtil.isEmpty(dh)) {
			loader.setDefaultText(dh);
		}
		loader.setMode(style);
		// The view shows the default text when it is non-empty, otherwise the source URL.
		if (!TextUtil.isEmpty(dh))
			this.view = createView(dh, widget, dflt);
		else
			this.view = createView(url, widget, info);
	}

	/**
	 * Creates the text view of this handle and adds it to the parent.
	 * @param   text       the displayed text
	 * @param   widget     the parent of the item
	 * @param   di         the specification of the displayed item
	 * @return  the text view of this handle
	 **/
	protected TextBox createView(String text, Panel widget,
		SuggestMovementMethod di) {
		int prop = 0;
		// A PendingView reports topmost while this handle is cancelled.
		TextBox view =
			new PendingView(this, 4, prop, WidgetUtils.getWidth(widget),
					LabelField.truncate(BrowserScreen.textFont), 0,
					BrowserScreen.textFont, text, false, 0, 0,
						null, null, di);
		view.setEditable(di.isEditable());
		widget.add(view);
		return view;
	}
	
	@Override
	public void onItemChanged(MenuItem2 item, Object source) {
		/* if the event is the confirming command */
		if (item.equals(MenuItems.menuEntry09)) {
			// Empty loaded text puts the original URL back into the view.
			String loadedText = loader.getText();
			/* if no text has been loaded */
			if (TextUtil.isEmpty(loadedText))
				/* display the original URI */
				this.view.setText(url);
			else
				/* set the loaded text to the field */
				this.view.setText(loadedText);
			// The listener runs only on confirmation, after the view text is set.
			if (this.listener != null)
				this.listener.onItemChanged(item, source);
		}
		// The flag is cleared on every event, confirming or not. The view then stops counting as
		// topmost through the cancel flag.
		this.cancelled = false;
	}
	
	/**
	 * @param    l  the listener
	 **/
	public void setListener(ItemListener l) {
		this.listener = l;
	}
	
	/** Tells whether the view is topmost */
	public boolean isBusy() {
		// This is true also while the handle is cancelled, because the view is a PendingView.
		return view.hasFocus();
	}
	
	/** Retrieves the view of the item */
	public TextBox getView() {
		return view;
	}

	/**
	 * Retrieves the loaded URL.
	 * @return the loaded URL
	 **/
	public String getUrl() {
		// This is the request's text, not the stored source URL.
		return this.loader.getText();
	}
	
	/** Cancels the pending request */
	public void cancel() {
		/* mark that the load has been canceled */
		this.cancelled = true;
		// The flag is set first and stays set until the next onEvent clears it.
		this.loader.cancel();
	}
	
}
