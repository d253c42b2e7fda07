package app.browser;

import app.input.KeyPress;
import ui.widget.Panel;

import app.mapview.Markup;
import app.mapview.Browser;
import app.mapview.WidgetUtils;

import document.EmbeddedItem;
import ui.LabelField;
import ui.TextBox;
import ui.WrappedText;
import html.TextUtil;

/** It's purpose is to hold the state of loading of a single item */
public class Loader {

	/** The handle of the resource */
	private final ResourceHandle handle;
	/** The queue of the widgets created for the item */
	private ItemBuffer queue;
	
	/**
	 * Constructor of an item loader. It constructs an appropriate handle,
	 * and initializes the things between.
	 * @param  item    the item to be loaded
	 * @param  widget  the parent of the field that is identified by the
	 *                 item to be loaded
	 * @param  je      the owner of this loader
	 **/
	public Loader(EmbeddedItem item, Panel widget,
			Browser je) {
		// The handle stays null when the item is shown only as text, and handleKey checks for
		// that.
		this.handle = createHandle(item, widget, je);
	}

	/**
	 * Creates the resource handler, that is in charge of the loading. 
	 * @param   item    the item to be loaded
	 * @param   widget  the parent of the field that is identified by the
	 *                  item to be loaded
	 * @param   je      the owner of this loader
	 * @return  the handle of the loading, or null if the item is only
	 *          shown as text
	 **/
	private ResourceHandle createHandle(EmbeddedItem item, Panel widget,
			Browser je)  {
		String src = Markup.toText(item.resource.source.lines);	
		/* if the item should not be loaded */
		if (!item.resource.loadable) {
			/* search for a fallback text to be displayed */
			if (item.resource.fallback != null) {
				String text = Markup.toText(item.resource.fallback.lines);
				if (!TextUtil.isEmpty(text)) {
					PageView.addTextItem(text, widget, item.resource.fallback);
					// Non-empty fallback text wins over the source text. Returning here leaves
					// queue null, so cancel() does nothing.
					return null;
				}
			}
			/* insert the source text */
			PageView.addTextItem(src, widget, item.resource.source);
			return null;
		}
		// The queue exists only for loadable items. It holds the label box, the handle's view and,
		// when present, the wrapped text.
		this.queue = new ItemBuffer(je, 408);
		String label = Markup.toText(item.resource.label.lines);
		TextBox edit = new TextBox(4, 0,
				WidgetUtils.getWidth(widget), LabelField.truncate(PageView.textFont), 0,
				PageView.textFont, label, false, 0, 0, null, null, item.resource.label);
		queue.addItem(edit);
		/* load the item */
		ResourceHandle handle = new ResourceHandle(widget, item.resource.source,
				item.resource.fallback, 1);
		// The listener passes the loaded text to the owner and makes the label box editable only
		// when that text is non-empty.
		handle.setListener(new LoadListener(this, handle, je, edit));
		queue.addItem(handle.getView());
		if (item.resource.mode != 1) {
			WrappedText wt = new WrappedText(4, 0,
					WidgetUtils.getWidth(widget), PageView.textFont, item.resource.text, true);
			widget.add(wt);
			queue.addItem(wt);
		}
		// The label box is added last, after the handle's view (added in createView) and the
		// wrapped text.
		widget.add(edit);
		return handle;
	}
	
	/**
	 * Notifies the owner with the queued command code, unless one of
	 * the queued widgets is still topmost.
	 **/
	public void cancel() {
		// The owner is notified only when none of the buffered widgets is topmost. A PendingView
		// counts as topmost while its handle is cancelled.
		if ((queue != null) && !queue.hasPending()) {
			Browser owner = queue.getOwner();
			owner.handleCommand(queue.getFlags(), -1, null);
		}
	}
	
	/**
	 * Handles the key that has been typed to the screen that contains
	 * the loadable element.
	 * @return true if the key has been handled, false otherwise
	 **/
	public boolean handleKey(KeyPress evt, int key) {
		/* if the load can be canceled */
		if ((this.handle != null)
			&& this.handle.isBusy() && (key == -3)) {
			// This marks the handle cancelled before stopping the request.
			this.handle.cancel();
			return true;
		}
		return false;
	}

}
