/*
 * Keeps favorites in a HotkeyStore built from the UI's search cards and exposes them as a
 * ListSelection with a current index and priority byte. Adding a favorite shows a pending message
 * in the pop-up given to setPopup and schedules a one-second TimeoutTask, whose onTimeout swaps in
 * an online or offline message. Lookups go through findFavorite, which chooses exact or positional
 * access on the store.
 */
package app.model;

import logging.Logger;
import app.core.AppContext;
import app.core.TimeoutListener;
import app.core.TimeoutTask;
import app.favorites.EntryList;
import app.favorites.HotkeyStore;
import app.ui4.UiHelper;

public class FavoritesManager implements TimeoutListener, ListSelection {
	private static FavoritesManager instance;
	private TimeoutTask dialog;
	private boolean showing;
	private int index;
	private MainController popup;
	private byte state;

	private EntryList store;

	private FavoritesManager() {
		showing = false;
		popup = null;
		store = new HotkeyStore(UiHelper.getInstance().getSearchCards());
	}

	/**
	 * Creates the single instance lazily on first call.
	 */
	public static FavoritesManager getInstance() {
		if (instance == null) {
			instance = new FavoritesManager();
		}
		return instance;
	}

	private void showMessage(int message) {
		// Without a pop-up the message is only logged, so setPopup must come first.
		if (popup == null) {
			Logger.log("Favorites", new IllegalStateException("pop-up not displayed."));
		} else {
			popup.openKey(StringTable.getString(message));
		}
	}

	private void showPending() {
		showMessage(208);
		showing = true;
		dialog = new TimeoutTask(this);
		dialog.schedule(1000);
	}

	public RouteElement findFavorite(int i, boolean exact) {
		// Stores other than HotkeyStore use getEntry whatever exact says.
		if (!(store instanceof HotkeyStore)) return store.getEntry(i);
		return exact ? store.getEntry(i) : store.entryAt(i);
	}

	@Override
	public void setPriority(byte o) {
		state = o;
	}

	@Override
	public void onTimeout(TimeoutTask oldTask) {
		if (AppContext.getInstance().isOnline()) {
			showMessage(194);
		} else {
			showMessage(193);
		}
		showing = false;
		oldTask.cancel();
	}

	public void setPopup(MainController pop) {
		popup = pop;
	}

	public boolean addFavorite(RouteElement o) {
		showPending();
		if (o instanceof Route) {
			// A Route gets its kind copied into its flags and travel mode 6 before storing.
			o.setFlags(((Route) o).getKind());
			((Route) o).setTravelMode((byte) 6);
		}
		// Appends at the end; on success the new last position becomes the current index.
		boolean result = store.insertEntry(o, store.count());
		if (result) index = store.count() - 1;
		return result;
	}

	/** Removes the favorite whose element id, its position in the store, is given. */
	public boolean remove(int id) {
		return store.removeAt(id);
	}

	@Override
	public void setIndex(int i) {
		// A negative index drops priority to 0; a valid one raises 0 to 1 and keeps any higher
		// value.
		index = i;
		if (i < 0) state = 0;
		else if (state == 0) state = 1;
	}

	@Override
	public LocationInfo getItem(int index) {
		// Negative indexes and non-Route elements yield null.
		RouteElement item = index < 0 ? null : findFavorite(index, false);
		return !(item instanceof Route) ? null : (Route) item;
	}

	public EntryList getStore() {
		return store;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int resolveIndex(int index) {
		return index;
	}

	@Override
	public LocationInfo getCurrentItem() {
		return getItem(getIndex());
	}

	public RouteElement getCurrent() {
		return findFavorite(getIndex(), false);
	}

	/**
	 * A RouteDirections entry is rewound to its first item and becomes the selection itself; other
	 * entries leave this list selected.
	 */
	public ListSelection getSelectable() {
		if (index == -1) return null;
		RouteElement re = findFavorite(index, true);
		if (re instanceof RouteDirections) {
			RouteDirections route = (RouteDirections) re;
			route.setIndex(0);
			return route;
		}
		return this;
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public int getCount() {
		return store.count();
	}

	@Override
	public byte getPriority() {
		return state;
	}

}
