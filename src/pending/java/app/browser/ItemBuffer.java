package app.browser;

import java.util.Vector;

import app.mapview.Browser;

import ui.widget.Widget;

/** The buffer of widgets created for a loaded item */
public class ItemBuffer {

	/** The owner of the buffer */
	private final Browser owner;
	/** The buffer of items */
	private final Vector items;
	/** The command code passed to the owner */
	private final int flags;

	/**
	 * Initializes the buffer with the given owner.
	 * @param owner the owner of the buffer
	 * @param flags the command code passed to the owner
	 **/
	public ItemBuffer(Browser owner, int flags) {
		this.owner = owner;
		// The code is passed unchanged to owner.handleCommand by Loader.cancel.
		this.flags = flags;
		// Widgets are kept in insertion order, and duplicates are kept.
		this.items = new Vector();
	}
	
	/**
	 * Adds an item to the buffer.
	 * @param item the item to be added
	 **/
	public void addItem(Widget item) {
		this.items.addElement(item);
	}
	
	/**
	 * Tests if any of the buffered widgets is topmost.
	 **/
	public boolean hasPending() {
		int h = this.items.size();
		// The search stops at the first topmost widget. An empty buffer yields false.
		for (int i = 0; i < h; i++) {
			Widget w = (Widget) this.items.elementAt(i);
			if (w.hasFocus())
				return true;
		}
		return false;
	}
	
	/** Retrieves the owning component */
	public Browser getOwner() {
		return owner;
	}
	
	/** Retrieves the command code */
	public int getFlags() {
		return this.flags;
	}
	
}
