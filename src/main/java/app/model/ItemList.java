/*
 * Builds the displayed list of route legs from the loaded cache pages covering the map view, and
 * keeps a selection across rebuilds. Each refresh first gives flushPending the chance to fire a
 * one-shot listener, but only once the view captured at construction still holds and its required
 * tiles are loaded. It then walks the loaded pages at the provider's depth, reusing any leg
 * already stored in itemsByKey, and gives each distinct key a position in indexByKey. add and
 * replace write into itemsByKey and the items vector directly. entriesFor caches the page for one
 * point, so repeated lookups in the same tile reuse it.
 */
package app.model;

import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.map.MapView;
import app.map.RouteCache;
import app.map.MapSource;
import app.map.Tile;
import app.provider.DataProvider;
import app.ui4.UiHelper;
import geometry.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Item list built from the loaded pages of a {@link MapSource} for the current view.
public class ItemList implements ListSelection {
    // Key of this provider's entries in each cache page
    private String keyName;
    /**
     * Provider flags written onto each leg when refresh gives it a list position.
     */
    private byte defaultFlags;

    // Managed cache parents, backing the items
    private MapSource source;

    // Current view state
    private Tile lastQuery;
    /**
     * Page found for lastQuery by entriesFor; reset to null whenever the tile for the requested
     * point changes, and fetched again while it is not loaded.
     */
    private RouteCache cachedResult;

    // Displayed items
    private Vector items;
    /**
     * Legs registered by add or replace, keyed by leg key; refresh puts these objects into the
     * list instead of the page copies, and getCurrentItem prefers them.
     */
    private final Hashtable itemsByKey;
    /**
     * Number of list positions: set to the new vector size by refresh, set to 0 by clear or when
     * the provider is unavailable, and incremented by add.
     */
    private int count;

    // Auxiliary indexes for items
    private final Hashtable indexByKey;

    // Current selection
    private int selected;
    /**
     * Selected leg, kept only when the item at the selected index is a collapsed route; refresh
     * and reselectGroup may change its group.
     */
    private RouteLeg selectedItem;
    private byte sortOrder;

    /** Reference for computing zoom and box view extends*/
    private final MapView settings;
    /**
     * Supplies the key name, the default flags, whether it is enabled and whether it is available
     * at a zoom level.
     */
    private final DataProvider provider;
    /** filter to detect if a view changed (camera update) */
    private CameraUpdate filter;
    /** The tiles to match */
    private Tile[] queries;
    /** Callback to notify once the pages of the current view are loaded */
    private Callback listener;

    /**
     * Captures the view state and tile array as the pending filter, so a listener set later fires
     * only once the view still matches that captured state and its tiles are loaded.
     */
    public ItemList(DataProvider provider,
                    MapSource cache, MapView settings) {
        indexByKey = new Hashtable();
        count = 0;
        this.source = cache;
        this.settings = settings;
        this.provider = provider;
        keyName = provider.getKeyName();
        defaultFlags = provider.getDefaultFlags();
        items = new Vector();
        count = 0;
        itemsByKey = new Hashtable();
        filter = settings.getViewState();
        queries = settings.getTileArray();
    }

    /**
     * True when the candidate has the selected leg's key but its group sits at a different point;
     * selectedItem must not be null, which both callers check first.
     */
    private boolean isSameNameOtherGroup(RouteLeg candidate) {
        return selectedItem.getKey().equals(candidate.getKey())
                && !selectedItem.getGroup().getPoint().equals(
                        candidate.getGroup().getPoint());
    }

    /** Depth of the tile pages this view reads; 8 when the provider is disabled. */
    private byte currentDepth() {
        return provider.isEnabled() ? settings.getTileType() : (byte) 8;
    }

    /**
     * Looks up the page for each view tile at the current depth, walking the tile array from its
     * end and keeping only pages that exist and are loaded. The result is in reverse tile order,
     * and callers walk it backward, so they visit pages in tile-array order.
     */
    private Vector collectPages() {
        Tile[] tiles = settings.getTileArray();
        byte depth = currentDepth();
        Vector pages = new Vector();
        for (int i = tiles.length - 1; i >= 0; i--) {
            RouteCache parent = source.get(
                    Tile.withDepth(depth, tiles[i]));
            if (parent != null && parent.isLoaded()) {
                pages.addElement(parent);
            }
        }
        return pages;
    }

    /**
     * Acts only when a listener, filter and queries are all set, the view center and zoom equal
     * the captured ones, and every required tile is loaded.
     */
    private void flushPending() {
        if (listener != null && filter != null && queries != null
                        && filter.getCenter() .equals(settings.getCenter())
                        && filter.getZoom() .equals(settings.getZoom())
                        && allQueriesCovered()) {
            // It really does match now!

            // Notify the listener only when nothing is visible on screen
            if (!hasVisibleMatch()) {
                listener.onComplete();
            }
            // Cleared even when the listener was not called, so a match with items on screen uses
            // up the pending listener without notifying it.
            listener = null;
            filter = null;
            queries = null;
        }
    }

    /**
     * Checks only tiles that are not optional and lie in the current view; any such tile whose
     * page at the current depth is missing or not loaded gives false, and with no such tiles the
     * result is true.
     */
    private boolean allQueriesCovered() {
        if (queries == null) {
            return false;
        }
        byte depth = currentDepth();
        for (int i = queries.length - 1; i >= 0; i--) {
            Tile tile = queries[i];
            if (!tile.isOptional()
                    && settings.isTileInView(tile)) {
                RouteCache parent = source.get(
                        Tile.withDepth(depth, tile));
                if (parent == null
                        || !parent.isLoaded()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans every route on the loaded pages and stops at the first whose centered screen point
     * lies in 0..width and 0..height inclusive; on a 240 by 320 screen, (240, 0) counts as visible
     * while (241, 0) does not.
     */
    private boolean hasVisibleMatch() {
        int width = UiHelper.getInstance() .getWidth();
        int height = UiHelper.getInstance().getHeight();

        Vector pages = collectPages();
        for (int i = pages.size() - 1; i >= 0; i--) {
            RouteCache page = (RouteCache) pages.elementAt(i);
            Hashtable items = page.getRoutes(keyName);
            if (items != null) {
                Enumeration elem = items.elements();
                while (elem.hasMoreElements()) {
                    RouteLeg item = (RouteLeg) elem.nextElement();
                    Point p = settings.toCenteredScreenPoint(item
                            .getPosition());
                    if (p.x <= width && p.x >= 0 && p.y <= height
                                    && p.y >= 0) {
                        // Yes, found a visible match.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Position set by the last refresh or by add, or -1 for an unknown key; selectByKey passes
     * that -1 to setIndex, which then stores it and clears the selected leg.
     */
    public int indexOf(String item) {
        return indexByKey.containsKey(item)
                ? ((Integer) indexByKey.get(item)).intValue()
                : -1;
    }

    /**
     * Returns the routes of the page whose tile at the current depth and zoom contains pos, or
     * null when the source has no such page or the page has no routes for this key.
     */
    public Enumeration entriesFor(app.geo.GeoPoint pos) {
        Tile currentQuery = Tile.forPoint(currentDepth(), pos,
                        settings.getZoom());
        if (!currentQuery.equals(lastQuery)) {
            lastQuery = currentQuery;
            cachedResult = null;
        }
        if (cachedResult == null || !cachedResult.isLoaded()) {
            cachedResult = source.get(lastQuery);
            // No page yet; cachedResult stays null, so the next call queries the source again.
            if (cachedResult == null) {
                return null;
            }
        }
        Hashtable items = cachedResult.getRoutes(keyName);
        return items == null ? null : items.elements();
    }

    public void refresh() {
        flushPending();

        // When the provider offers nothing at this zoom level, only the list and count are
        // emptied; itemsByKey and indexByKey keep their entries.
        if (!provider.isAvailable(settings.getZoom().getLevel())) {
            items.removeAllElements();
            count = 0;
            return;
        }

        Vector pages = collectPages();
        // Positions are reassigned from zero on each rebuild, and a key found on several pages
        // keeps the position of its first occurrence.
        indexByKey.clear();
        Vector operativeSurvivors = new Vector();
        for (int i = pages.size() - 1; i >= 0; i--) {
            RouteCache page = (RouteCache) pages.elementAt(i);
            Hashtable items = page.getRoutes(keyName);
            if (items == null)
                continue;
            Enumeration elem = items.elements();
            while (elem.hasMoreElements()) {
                RouteLeg item = ((RouteLeg) elem.nextElement());
                // A leg already registered by add or replace takes the page leg's values for these
                // fields and its group, and the stored object then stands in the list in place of
                // the page copy.
                RouteLeg existing = (RouteLeg) itemsByKey.get(item.getKey());
                if (existing != null) {
                    existing.setStartLat(item.getExtraInfo());
                    existing.setStartLon(item.getOrCreateInfo());
                    existing.setEndLat(item.getOrCreateExtra());
                    existing.setGroup(item.getGroup());
                    item = existing;
                }
                if (!indexByKey.containsKey(item.getKey())) {
                    item.setFlags(defaultFlags);
                    // Pages yielding keys A, B, A give A index 0 and B index 1; the second A gets
                    // no new position and its flags are not reset again.
                    int index = operativeSurvivors.size();
                    indexByKey.put(item.getKey(), new Integer(index));
                    operativeSurvivors.addElement(item);
                }

                // Update the selectedItem with a possibly different group
                if (selectedItem != null && isSameNameOtherGroup(item)) {
                    selectedItem.setGroup(item.getGroup());
                }

            }
        }
        // The new vector replaces the old one, so legs on no loaded page drop out of the list.
        items = operativeSurvivors;
        count = operativeSurvivors.size();
    }

    @Override
    public void setPriority(byte priority) {
        this.sortOrder = priority;
    }

    /**
     * The listener fires only through refresh, and only while the filter and queries captured at
     * construction are still set.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Appends at position count and records that position for the key; a key that is already
     * present gets a second list entry, and indexByKey then points to the new one.
     */
    public void add(RouteLeg route) {
        itemsByKey.put(route.getKey(), route);
        items.addElement(route);
        indexByKey.put(route.getKey(), new Integer(count));
        count++;
    }

    /**
     * Finds the old leg by key, first as the selected leg and otherwise by scanning the list. Its
     * runtime values are carried onto newRoute, which then takes the old leg's place in
     * itemsByKey, in the selection and at its list position.
     */
    public void replace(String oldKey, RouteLeg newRoute) {
        RouteLeg oldRoute = null;
        // Find the old entry, preferring the selected item
        if (selectedItem != null && selectedItem.getKey().equals(oldKey)) {
            oldRoute = selectedItem;
        } else {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                oldRoute = ((RouteLeg) items.elementAt(i));
                if (oldKey.equals(oldRoute.getKey())) {
                    break;
                }
                // Reset on each pass, so oldRoute ends up null when no key matches.
                oldRoute = null;
            }
        }
        if (oldRoute != null) {
            // Do a shallow copy of runtime updatable values
            newRoute.setStartLat(oldRoute.getExtraInfo());
            newRoute.setStartLon(oldRoute.getOrCreateInfo());
            newRoute.setEndLat(oldRoute.getOrCreateExtra());
            newRoute.setEndLon(oldRoute.getEndLon());
            newRoute.setWalkDistance(oldRoute.getWalkDistance());
            newRoute.setLabel(oldRoute.getLabel());
            newRoute.nullToEmpty(oldRoute.loadStops());
            // newRoute's own group is applied first, and only then is its group field replaced by
            // the old leg's group.
            newRoute.applyGroup(newRoute.getGroup());
            newRoute.setGroup(oldRoute.getGroup());
            newRoute.setDetourDistance(oldRoute.getDetourDistance());
            newRoute.setDetourText(oldRoute.getDetourText());
            newRoute.setEta(oldRoute.getEta());
            newRoute.setTravelTime(oldRoute.getTravelTime());
            newRoute.setNote(oldRoute.getNote());
            newRoute.setAlertText(oldRoute.getAlertText());
            newRoute.setMessage(oldRoute.getMessage());
            newRoute.setSegments(oldRoute.getSegments());
        }
        if (selectedItem != null && selectedItem.getKey().equals(oldKey)) {
            selectedItem = newRoute;
        }

        // Stored under oldKey, whatever newRoute's own key is.
        itemsByKey.put(oldKey, newRoute);

        try {
            Integer index = ((Integer) indexByKey.get(oldKey));
            // With no position recorded for oldKey the list is left unchanged, and a position past
            // the list end is ignored through the caught exception.
            if (index != null) {
                // update at current model index
                items.setElementAt(newRoute, index.intValue());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    @Override
    public void setIndex(int newIndex) {
        // Indexes at or above count are ignored; a negative index is stored, getItem returns null
        // for it, and the selected leg is cleared.
        if (newIndex < getCount()) {
            selected = newIndex;
            Route item = (Route) getItem(selected);
            // Only a collapsed route is remembered as the selected leg; any other item clears it.
            if (item != null && item.isCollapsed()) {
                selectedItem = (RouteLeg) item;
            } else {
                selectedItem = null;
            }
        }
    }

    @Override
    public LocationInfo getItem(int index) {
        LocationInfo route = null;
        try {
            // Any index out of range, negative ones included, gives null instead of throwing.
            route = (LocationInfo) items.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return route;
    }

    /**
     * Reads the page containing the selected leg's group point and moves the selection to the
     * group of the first route with the same key at another point; nothing changes when that page
     * is unavailable.
     */
    public void reselectGroup() {
        if (selectedItem != null) {
            Enumeration items = entriesFor(selectedItem.getGroup().getPoint());
            if (items != null) {
                while (items.hasMoreElements()) {
                    RouteLeg item = (RouteLeg) items.nextElement();
                    if (isSameNameOtherGroup(item)) {
                        selectedItem.setGroup(item.getGroup());
                        break;
                    }
                }
            }
        }
    }

    public void selectByKey(String key) {
        setIndex(indexOf(key));
    }

    @Override
    public int getIndex() {
        return selected;
    }

    @Override
    public int resolveIndex(int index) {
        return index;
    }

    @Override
    public LocationInfo getCurrentItem() {
        if (selectedItem == null) {
            return null;
        }

        // Prefer the stored copy of the selected item
        RouteLeg oldItem = (RouteLeg) itemsByKey.get(selectedItem.getKey());
        // The leg stored under the selected key is returned when there is one; otherwise the
        // selected leg itself is returned.
        return oldItem == null ? selectedItem : oldItem;
    }

    /**
     * Empties the stored legs and the list; indexByKey and the selection stay as they are until
     * the next refresh or setIndex.
     */
    public void clear() {
        itemsByKey.clear();
        items.removeAllElements();
        count = 0;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public byte getPriority() {
        return sortOrder;
    }

}
