/*
 * Draws traffic data over map tiles and stacks row cells from registered RowSource listeners.
 * refreshTile records the tile's zoom, then builds a key for the tile from the parent tile's
 * TrafficData load time and tickCount. It redraws through the subclass's renderTile only when that
 * key differs from the one stored on the TileContext. refresh gathers the listeners' cells into
 * the shared PathLabelPlacer, and updateTick folds that panel's hash into tickCount, which changes
 * every tile's key at once. The TrafficService from setRouteListener must be set before activation
 * or any visibility check, because those paths call it directly.
 */
package app.ui4;

import java.util.Vector;

import app.core.AppContext;
import app.geo.ZoomLevel;
import app.map.MapView;
import app.map.TileCache;
import app.map.TileContext;
import app.map.Tile;
import app.map.TrafficData;
import app.map.TrafficService;
import app.text.Image;
import geometry.Point;

public abstract class BaseBehavior
        implements NavigationView2 {

    /**
     * Source of TrafficData, always looked up by a tile's parent; set only through
     * setRouteListener.
     */
    protected TrafficService owner;
    /**
     * Cells from all listeners, rebuilt by refresh; null when no listener supplied a non-null
     * cell.
     */
    protected PathLabelPlacer rows;
    /**
     * Changes only in updateTick, so call updateTick after refresh for tile keys to notice new
     * rows.
     */
    private int tickCount;
    /**
     * Set by setNightMode; while false no traffic data is fetched and each tile key reduces to
     * tickCount.
     */
    private boolean active;
    /**
     * RowSource listeners in registration order; a listener added twice contributes its cells
     * twice.
     */
    private final Vector listeners;
    private ZoomLevel zoom;
    protected final TileCache cache;

    public BaseBehavior() {
        this.active = false;
        this.listeners = new Vector();
        this.cache = new TileCache();
    }

    /**
     * Looks up the parent's entry without creating it. If the entry has segments, the load time is
     * cast to int (0 if the entry is empty) and the entry is stamped with the clock's current
     * time. Example: load time 3 and tickCount 5 give 3 * 29 + 5 = 92, while an inactive overlay
     * gives just 5.
     */
    private int computeState(TileContext ctx) {
        int state = 0;
        if (this.active) {
            Tile tile = ctx.getTile();
            boolean createIfMissing = false;
            TrafficData data = this.owner.getEntry(tile
                            .getParent(),
                    createIfMissing);
            if (data != null && data.hasSegments()) {
                state = data.isEmpty() ? 0 :
                        (int) data.getLoadedAt();
                data.setTimestamp(AppContext
                        .getInstance().getClock().now());
            }
        }

        // The state key mixes the entry's load time with the current tick count.
        return state * 29 + this.tickCount;
    }

    /**
     * Renders only into a tile with no stored state (0), and only if there is data or rows; data
     * without segments reaches renderTile as null. A null image still records the state, so the
     * tile is not rendered again until its key changes. A tile already holding a different nonzero
     * state is cleared and a redraw is requested instead.
     */
    private void applyState(TileContext ctx, TrafficData data, int state) {
        if ((data != null || this.rows != null) &&
                ctx.getState() == 0) {
            if (data != null && !data.hasSegments()) {
                data = null;
            }

            Image content = this
                    .renderTile(ctx, data);
            if (content == null) {
                ctx.setState(state);
            } else {
                boolean resize = true;
                ctx.setImage(content, state, resize);
            }
        } else if (ctx.getState() != 0 &&
                ctx.getState() != state) {
            ctx.clearImage();
            ctx.requestRedraw();
        }

    }

    /**
     * Fetches data only while active and for tile levels 9 to 20 inclusive, passing force on as
     * the create-if-missing flag. Returns true only when applyState ran, which needs readiness or
     * a pending context, an incomplete context and a changed key.
     */
    private boolean updateState(TileContext ctx, boolean force) {
        TrafficData data = null;
        Tile tile = ctx.getTile();
        if (this.active && tile.getLevel() >= 9
                && tile.getLevel() <= 20) {
            Tile parent = ctx.getTile().getParent();
            data = this.owner.getEntry(parent, force);
        }

        int state = this.computeState(ctx);
        boolean hasChanged = false;
        if (this.isReady() || ctx.isPending()) {
            if (!ctx.isComplete() && ctx.getState() != state) {
                this.applyState(ctx, data, state);
                hasChanged = true;
            }
        }

        return hasChanged;
    }


    /**
     * Draws one tile's overlay; data is null when there is none or it has no segments, and a null
     * result means nothing to show.
     */
    protected abstract Image renderTile(TileContext ctx,
                                        TrafficData data);

    @Override
    public void setRouteListener(TrafficService service) {
        this.owner = service;
    }

    @Override
    public void setOverlayListener(RowSource listener) {
        this.listeners.addElement(listener);
    }

    @Override
    public void setNightMode(boolean enabled) {
        this.active = enabled;
    }

    protected abstract boolean isReady();

    @Override
    public boolean refreshTile(TileContext ctx, boolean force) {
        // Zoom is captured before updateState so toPixels matches the tile being refreshed.
        this.zoom = ctx.getTile().getZoom();
        return this.updateState(ctx, force);
    }

    /** Metres to pixels at the zoom of the last refreshed tile; 0 before any tile. */
    @Override
    public int toPixels(int meters) {
        return this.zoom == null ? 0 : this.zoom.scaleFor(meters);
    }

    /** The overlay follows tiles, not the map's centre. */
    @Override
    public void onPointUpdated(Point point) {
    }

    /** Activation comes through setNightMode. */
    @Override
    public void onStateChanged(boolean enabled) {
    }

    /**
     * False with no tile array, and false as soon as any tile in view has no parent entry with
     * segments. With no tile in view the loop finds nothing and the result is true.
     */
    @Override
    public boolean isShowing(MapView view) {
        Tile[] tiles = view.getTileArray();
        if (tiles == null) {
            return false;
        } else {
            for (int i = 0; i < tiles.length; ++i) {
                Tile tile = tiles[i];
                if (view.isTileInView(tile)) {
                    TrafficData entry = this.owner.getEntry(tile.getParent(),
                            false);
                    if (entry == null || !entry.hasSegments()) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    @Override
    public void removeOverlayListener(RowSource listener) {
        this.listeners.removeElement(listener);
    }

    /**
     * True with no tile array. Otherwise every in-view tile's parent entry must exist and have
     * segments, and must be empty or still carry a load time of Long.MIN_VALUE; any entry with a
     * real load time gives false.
     */
    @Override
    public boolean isDraggable(MapView view) {
        Tile[] tiles = view.getTileArray();
        if (tiles == null) {
            return true;
        } else {
            for (int i = 0; i < tiles.length; ++i) {
                Tile tile = tiles[i];
                if (view.isTileInView(tile)) {
                    TrafficData entry = this.owner
                            .getEntry(tile.getParent(), false);
                    if (entry == null || !entry.hasSegments()
                            || !entry.isEmpty() && entry.getLoadedAt() != Long.MIN_VALUE) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void hide() {
        this.owner.stop();
    }

    @Override
    public PathLabelPlacer getPanel() {
        return this.rows;
    }

    /**
     * Works in two passes: each listener's cells are first copied without nulls and counted in j,
     * then concatenated in listener order. Example: listeners returning [a, null, b], null and [c]
     * give j = 3 and rows over [a, b, c].
     */
    @Override
    public void refresh() {
        LayoutSource[][] options = new LayoutSource[this.listeners.size()][];
        int totalSize = this.listeners.size();
        int j = 0;
        int index = 0;

        int pos;
        for (int qty = totalSize; index < qty; ++index) {
            RowSource provider = (RowSource) this.listeners
                    .elementAt(index);
            LayoutSource[] array = provider.getCells();
            if (array != null) {
                int cnt = array.length;

                int k;
                for (k = 0; k < array.length; ++k) {
                    if (array[k] == null) {
                        --cnt;
                    }
                }

                // Drop null cells before collecting them.
                LayoutSource[] cleaned = array;
                // Arrays without nulls are kept as the same instance rather than copied.
                if (array.length != cnt) {
                    cleaned = new LayoutSource[cnt];
                    k = 0;

                    for (pos = 0; k < array.length; ++k) {
                        if (array[k] != null) {
                            cleaned[pos] = array[k];
                            ++pos;
                        }
                    }
                }

                options[index] = cleaned;
                j += cleaned.length;
            }
        }

        if (j == 0) {
            this.rows = null;
        } else {
            LayoutSource[] all = new LayoutSource[j];
            totalSize = 0;

            for (j = 0; j < options.length; ++j) {
                if (options[j] != null) {
                    System.arraycopy(options[j], 0, all, totalSize,
                            options[j].length);
                    totalSize += options[j].length;
                }
            }

            this.rows = new PathLabelPlacer(all);
        }
    }

    /**
     * The rows' state hash feeds computeState, so a change in the rows changes every tile's key.
     */
    @Override
    public void updateTick() {
        this.tickCount = this.rows != null ?
                this.rows.stateHash() : 0;
    }

    @Override
    public void flush() {
        this.owner.releaseListener();
    }
}
