package app.model;

import app.tags.TagIo;
import html.TextUtil;
import java.io.IOException;
import java.util.Vector;
import store.StarListener;
import store.StarRecord;
import store.StarredItem;
import store.StarringService;

/**
 * A selectable list of the starred routes held by the starring service.
 */
public class StarredListSelection implements ListSelection, StarListener {

  private final Vector           items;   // cached Route items
  private final StarringService store;   // store backing this list

  private int                    selectedIndex; // last value passed to setIndex
  // selection state values
  static final byte SELECTED  = 1;
  static final byte NO_SELECTION     = 0;

  private byte                   state;   // SELECTED / NO_SELECTION
  private Route                  selected;  // route for the current selection
  private boolean                dirty;   // store has changed since last refresh

  public StarredListSelection(StarringService store) {
    this.items = new Vector();
    this.dirty = true;
    this.store   = store;
    refreshIfDirty();
    // Registered after the first load; close() must be called to unregister.
    store.getItems().addListener(this);
  }

  // Builds a Route from the starred item alone.
  private Route createItem(StarredItem item) {
    Route entry = new Route(Route.geometryFromProto(item.getExtras()), item.getTitle());
    entry.setLabel2(item.getUrl());
    entry.setTravelMode((byte) 6);
    return entry;
  }

  // Returns the full Route record when the store has it, or a lightweight
  // fallback otherwise so the list still shows something useful.
  private Route loadItem(StarredItem item) {
    StarRecord rec = store.getItems().getRecord(item.getUrl());
    if (rec != null) {
      try {
        Route path = Route.fromProto(TagIo.copyTag(rec.getExtras().getMessage(1)));
        path.setLabel2(rec.getName());
        path.setTravelMode((byte)6);
        if (item.getExtras() != null) path.setGeometryOverride(Route.geometryFromProto(item.getExtras()));
        path.setLabel(item.getTitle());
        return path;
      } catch (IOException e) { }
    }
    return createItem(item);
  }

  private void loadAll() {
    Vector all = store.getItems().listItems();
    for (int i = 0; i < all.size(); i++) {
      StarredItem si = (StarredItem) all.elementAt(i);
      // Only starred entries are listed, and as lightweight routes; the full record is loaded only
      // for the selection.
      if (si.isStarred()) items.addElement(createItem(si));
    }
  }

  private Route findEntry(String key) {
    StarredItem item = store.getItems().getItem(key);
    return item != null ? loadItem(item) : null;
  }

  private int findIndex(String key) {
    // A null or empty key never matches.
    if (TextUtil.isEmpty(key)) return -1;
    for (int i = 0; i < items.size(); i++) {
      // Matches on getLabel3(); the first match wins.
      if (((Route) items.elementAt(i)).getLabel3().equals(key)) return i;
    }
    return -1;
  }

  private void refreshIfDirty() {
    if (dirty) {
      // The list is rebuilt before the selection is re-resolved, so updateState() sees the new
      // contents.
      items.removeAllElements();
      loadAll();
      dirty = false;
      updateState();
    }
  }

  // Re-resolves the current selection against the refreshed list; resets
  // the selection when it has disappeared.
  private void updateState() {
    if (state == NO_SELECTION || selected == null) return;
    String id = selected.getLabel3();
    int idx = findIndex(id);
    if (idx >= 0 && idx < items.size()) {
      // Clearing forces setIndex to reload the full record even though the key is unchanged.
      selected = null;
      setIndex(idx);
    } else if (store.getItems().getItem(id) != null) {
      // The entry still exists but is no longer listed: -2 keeps the current route while
      // getItem(-2) yields null.
      setIndex(-2);
    } else {
      setIndex(-1);
    }
  }

  public void close() {
    store.getItems().removeListener(this);
  }

  @Override
  public void setPriority(byte prio) {
    // Sets the state directly, without changing the selected route.
    state = prio;
  }

  @Override
  public void setIndex(int nextIndex) {
    selectedIndex = nextIndex;
    // Only the state is cleared; the old route stays but getCurrentItem() hides it.
    if (nextIndex == -1) {
      state = NO_SELECTION;
      return;
    }
    Route nextEntry = (Route) getItem(nextIndex);
    // The full record is reloaded only when the key differs, avoiding a re-parse for the same
    // route.
    if (nextEntry != null && (selected == null || !selected.getLabel3().equals(nextEntry.getLabel3()))) {
      selected = findEntry(nextEntry.getLabel3());
    }
    // Only promotes to SELECTED; a failed lookup leaves the state as it was.
    if (state == NO_SELECTION && selected != null) state = SELECTED;
  }

  @Override
  public void onStarChanged(String key) { dirty = true; }

  public int indexOf(String key) {
    refreshIfDirty();
    return findIndex(key);
  }

  @Override
  public LocationInfo getItem(int index) {
    // Out-of-range indexes, including -1 and -2, give null.
    if (index < 0 || index >= items.size()) return null;
    return (Route) items.elementAt(index);
  }

  @Override
  public int getIndex() {
    refreshIfDirty();
    return selectedIndex;
  }

  // index mapping is 1:1 for this list.
  @Override
  public int resolveIndex(int position) {
    return position;
  }

  @Override
  public LocationInfo getCurrentItem() {
    refreshIfDirty();
    return state == NO_SELECTION ? null : selected;
  }

  @Override
  public int getCount() {
    refreshIfDirty();
    return items.size();
  }

  @Override
  public byte getPriority() { return state; }

}
