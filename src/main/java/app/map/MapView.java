package app.map;

import logging.Logger;
import app.core.AppContext;
import app.core.Clock;
import app.geo.CameraUpdate;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.input.CanvasHost;
import app.io.UrlCodec;
import app.text.Canvas2;
import app.text.Image;
import math.IntMath;
import geometry.Point;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A tiled map view.
 */
public class MapView {

	protected static int defaultMarginA = 38;
	protected static int defaultMarginB = 24;
	private long earliestLoadTime;
	private long lastFrameTime;
	private int centerPixelX, centerPixelY;
	private Tile topLeftTile, bottomRightTile;
	private Tile[] tiles;
	private TileDrawListener listener;
	private boolean loadStarted;
	private int height = 0;
	private int width = 0;
	private int halfDiagonal = 0;
	private int halfWidth = 0;
	private int halfHeight = 0;
	private int insetTop = 0;
	private int insetLeft = 0;
	private int halfInsetLeft = 0;
	private int halfInsetTop = 0;
	private int tilesAcross = 0;
	private int tilesDown = 0;
	private int insetTilesX = 0;
	private int insetTilesY = 0;
	private int loadedTileCount = 0;
	private final OverlayManager overlayManager = new OverlayManager();
	private CoordinateMapper coordinateMapper = null;
	private final TileImageStore tileStore;
	/** Layer sessions whose loaded placemark pages are drawn over the tiles. */
	private final Vector sessions = new Vector();
	private CameraUpdate viewState;
	private boolean paused;

	/**
	 * Returns the minimum number of tiles required to cover the given size of
	 * MapView.
	 *
	 * @param sizePixels dimension in pixels
	 * @return cell count
	 */
	public static int tilesForPixels(int sizePixels) {
		// One tile more than the 256-pixel tile count, because a view that does not start on a
		// tile boundary shows a partial tile at both edges.
		return IntMath.ceil(sizePixels, 256) + 1;
	}

	/**
	 * Creates a new MapView.
	 *
	 * @param memoryCacheBytes memory cache size
	 * @param fileCacheKB file cache size
	 * @param maxLoads maximum concurrent tile loads
	 * @param center initial center coordinate
	 * @param zoom initial zoom level
	 * @param maxRetries maximum tile load retry count
	 */
	public MapView(int memoryCacheBytes, int fileCacheKB, int maxLoads,
			GeoPoint center, ZoomLevel zoom, int maxRetries) {
		tileStore = new TileImageStore(memoryCacheBytes, fileCacheKB, maxLoads,
				maxRetries, "Tiles");
		// The placeholder state at zoom 3 must exist before loadViewState runs. setViewState reads
		// the current mode and flipped flag through getMaxZoomFor, and tileAt reads viewState.
		// tileStore must also be built first, since setViewState resets it.
		viewState = new CameraUpdate(center, ZoomLevel.of(3), 0);
		loadViewState(center, zoom);
		// Starts paused so that the first resumeUpdates call actually resumes the tile store.
		paused = true;
	}

	/**
	 * Returns the highest zoom level, starting from the maximum allowed one,
	 * at which the given span fits into the inset.
	 *
	 * @param widthMicrodeg latitudinal span
	 * @param heightMicrodeg longitudinal span
	 * @param cameraState the view state to evaluate
	 * @return the fitting zoom level
	 */
	private synchronized ZoomLevel findZoomFitting(int widthMicrodeg,
			int heightMicrodeg, CameraUpdate cameraState) {
		// Starts at the deepest zoom allowed at the state's center and steps out while the inset
		// is narrower in latitude or longitude than the requested span. At the lowest level, where
		// lower() returns null, that level is returned even if the span still does not fit.
		ZoomLevel candidate = ZoomLevel.of(getMaxZoomFor(cameraState.getCenter()));
		while (candidate.getPrevious() != null
				&& (measureTileSpan(cameraState.withZoom(candidate)) < widthMicrodeg
				|| measureRotation(cameraState.withZoom(candidate)) < heightMicrodeg)) {
			candidate = candidate.getPrevious();
		}
		return candidate;
	}

	/**
	 * Loads the saved view state, if any, or sets the view state to the
	 * specified coordinate and zoom level.
	 *
	 * @param coord initial center coordinate
	 * @param zoom initial zoom level
	 */
	private void loadViewState(GeoPoint coord, ZoomLevel zoom) {
		// Record layout, shared with saveViewState: unsigned short version, center point, int
		// zoom, unsigned byte flags. Only version 2 is read. Any other version falls back to the
		// given center and zoom and keeps the stored record.
		byte[] savedData = AppContext.getInstance().getStorage().read(
				"Map info");
		int mapZoom = 0;
		GeoPoint mapCoord = null;
		int flags = 0;
		boolean loaded = false;
		if (savedData != null) {
			try {
				DataInput reader = UrlCodec.asDataInput(savedData);
				int version = reader.readUnsignedShort();
				if (version == 2) {
					mapCoord = GeoPoint.read(reader);
					mapZoom = reader.readInt();
					flags = reader.readUnsignedByte();
					loaded = true;
				}
			} catch (IOException ex) {
				// A record that cannot be read is deleted so it is not read again on the next
				// start. The given center and zoom are used instead.
				Logger.log("MAP", ex);
				AppContext.getInstance().getStorage().delete(
						"Map info");
			}
		}
		int viewFlags = 0;
		if (loaded) {
			// Bit 1 wins over bit 2, matching saveViewState, which writes at most one of them.
			if ((flags & 1) != 0) {
				viewFlags = 1;
			} else if ((flags & 2) != 0) {
				viewFlags = 2;
			}
			// The saved zoom is capped at the regional level for the saved center (15 or 16).
			// setViewState then caps it again at the maximum zoom.
			setViewState(new CameraUpdate(mapCoord,
					ZoomLevel.of(Math.min(mapZoom,
					zoomForRegion(mapCoord))), viewFlags));
		} else {
			setViewState(new CameraUpdate(coord, zoom, 0));
		}
	}

	/**
	 * Tracks the earliest request time of tiles in state 1, in order to
	 * compute the entire time it takes a screen load to complete.
	 *
	 * @param tile the tile result
	 */
	private void trackEarliestLoad(StoredTile tile) {
		// Only state 1 tiles count. drawTiles resets earliestLoadTime to Long.MAX_VALUE each
		// frame, so it stays there when no such tile was drawn.
		if (tile.getState() == 1) {
			earliestLoadTime = Math.min(tile.getRequestTime(), earliestLoadTime);
		}
	}

	/**
	 * Updates the top-left and bottom-right tiles, reinitializing the tile
	 * array if necessary.
	 *
	 * @param shouldRelocateTiles indicates that surrounding tiles need to be
	 * relocated
	 * @param shouldUpdateBounds indicates that the projection bounds need to be
	 * updated
	 */
	private void refreshTiles(boolean shouldRelocateTiles, boolean shouldUpdateBounds) {
		Tile prevTopLeft = topLeftTile;
		Tile prevBottomRight = bottomRightTile;
		// topLeftTile is the origin of the full view grid. bottomRightTile is the origin of the
		// inset-sized grid, and isTileVisible and isColumnVisible use it as the first inset row
		// and column.
		topLeftTile = tileAt(tilesAcross, tilesDown);
		bottomRightTile = tileAt(insetTilesX, insetTilesY);
		// The grid is rebuilt only when forced or when its origin tile moved. A null previous tile
		// marks the first call, which always rebuilds and invalidates.
		if (shouldRelocateTiles || prevTopLeft == null
				|| !prevTopLeft.equals(topLeftTile)) {
			refreshTileGrid();
		}
		if (shouldUpdateBounds || prevBottomRight == null
				|| !prevBottomRight.equals(bottomRightTile)) {
			tileStore.invalidateBounds();
		}
	}

	/**
	 * @return true if the elapsed time exceeds 200ms
	 *
	 * @param startTime start timestamp in milliseconds
	 */
	private static boolean isStale(long startTime) {
		// True only when strictly more than 200 ms have passed.
		return AppContext.getInstance().getClock().now() - startTime
				> 200;
	}

	/**
	 * Draws or preloads an individual tile.
	 *
	 * @param tile the tile
	 * @param column the tile's column
	 * @param row the tile's row
	 * @param g Graphics object for drawing, or null for preloading
	 * @param startX the left offset
	 * @param startY the top offset
	 * @param runNetwork if true, the tile may be requested from the network
	 * @param skipCheck if true, draw the tile even if it is not ready
	 * @param tileDrawn if true, the tile is requested with higher priority
	 * and reported to the listener
	 * @param currentTimeMillis the current time in milliseconds
	 * @param loadIndex the load sequence number of this tile
	 * @return true if a tile was drawn
	 */
	private boolean drawTile(Tile tile, int column, int row, Canvas2 g,
			int startX, int startY, boolean runNetwork, boolean skipCheck,
			boolean tileDrawn, long currentTimeMillis, long loadIndex) {
		boolean drewTile = false;
		int tileLeft = startX + column * 256;
		int tileTop = startY + row * 256;
		// Blank tiles are filled white without touching the tile store, and they count as drawn
		// when a canvas is given.
		if (tile.isBlank()) {
			if (g != null) {
				g.setColor(0xffffff);
				g.setClip(tileLeft, tileTop, 256, 256);
				drewTile = true;
			}
		} else {
			// Squared distance from the view center to the tile center, passed to the store with
			// the request. Example: halfWidth 240 and tileLeft -16 put the tile center at 112,
			// giving an X offset of 128.
			int centerOffsetX = halfWidth - (tileLeft + 128);
			int centerOffsetY = halfHeight - (tileTop + 128);
			int distanceToCenterSq = centerOffsetX * centerOffsetX
					+ centerOffsetY * centerOffsetY;
			boolean inView = isTileInView(tile);
			// Tiles outside the inset are never fetched from the network.
			if (runNetwork && !inView) {
				runNetwork = false;
			}
			StoredTile tileResult = tileStore.request(tile, distanceToCenterSq,
					runNetwork, tileDrawn ? 2 : 1, loadIndex);
			if (inView && listener != null && tileDrawn) {
				listener.onTileRequested(tileResult, runNetwork);
			}
			if (g != null && (tileResult.isReady() || skipCheck)) {
				g.drawImage(tileResult.getImage(loadIndex), tileLeft, tileTop);
				tileResult.markDrawn(currentTimeMillis, lastFrameTime);
				// A tile drawn through skipCheck while in state 0 is painted but does not count as
				// drawn.
				if (tileResult.getState() > 0) {
					trackEarliestLoad(tileResult);
					logSlowLoad(tileResult);
					drewTile = true;
				}
			}
			// Decorations are requested even while preloading. They are drawn from the last
			// element to the first, so the first element ends up on top.
			Vector decorators = tileStore.getDecorations(tile, runNetwork);
			if (g != null) {
				for (int i = decorators.size() - 1; i >= 0; i--) {
					g.drawImage((Image) decorators.elementAt(i), tileLeft, tileTop);
				}
				drawSessionPages(g, tile, tileLeft, tileTop);
			}
		}
		return drewTile;
	}

	/**
	 * Draws or preloads the tiles comprising the map.
	 *
	 * @param g Graphics object for drawing, or null for preloading
	 * @param shouldCache if true, tiles may be requested from the network
	 * @param forceRender if true, draw tiles even if they are not ready
	 * @return true if drawing finished before becoming stale
	 */
	private boolean drawTiles(Canvas2 g, boolean shouldCache, boolean forceRender) {
		// Left edge of the top-left tile in view coordinates: the view center plus the tile's
		// offset from the map center pixel.
		int startX = halfWidth + topLeftTile.getPixelX()
				- viewState.getCenter().pixelX(viewState.getZoom());
		int startY = halfHeight + topLeftTile.getPixelY()
				- viewState.getCenter().pixelY(viewState.getZoom());
		// Shift by whole map widths until startX is zero or negative. The first column then starts
		// at or left of the view edge even when the top-left tile's pixel X lies across the
		// horizontal seam. Only X is wrapped, as in projectToViewport.
		while (startX > 0) {
			startX -= viewState.getZoom().getMapSize();
		}
		if (listener != null) {
			listener.onDrawStart();
		}
		tileStore.startFrame();
		int drawnCount = 0;
		Clock uptimeClock = AppContext.getInstance().getClock();
		long motion = uptimeClock.now();
		long drawTiming = uptimeClock.getSequence();
		// Only a real draw starts with high priority. Once 200 ms of the frame have passed, the
		// remaining tiles are requested at the lower priority and are not reported to the
		// listener. The flag never turns back on within a frame.
		boolean firstTileDrawn = g != null;
		Tile tile;
		earliestLoadTime = Long.MAX_VALUE;
		for (int i = 0; i < tilesAcross; i++) {
			for (int j = 0; j < tilesDown; j++) {
				// Column-major order, matching refreshTileGrid.
				tile = tiles[i * tilesDown + j];
				if (drawTile(tile, i, j, g, startX, startY, shouldCache,
						forceRender, firstTileDrawn, motion, drawTiming++)) {
					drawnCount++;
				}
				firstTileDrawn = firstTileDrawn && !isStale(motion);
			}
		}
		if (g != null) {
			updateLoadProgress(drawnCount);
		}
		if (shouldCache) {
			tileStore.startLoading(true);
		}
		tileStore.endFrame();
		if (listener != null) {
			listener.onDrawEnd();
		}
		StoredTile.onFrameDrawn();
		// Set after the loop so markDrawn receives the previous frame's start time.
		lastFrameTime = motion;
		// Staleness is measured across the whole frame, including the store and listener calls.
		return !isStale(motion);
	}

	/**
	 * Logs the load time of tracked tiles.
	 *
	 * @param tile tile
	 */
	private void logSlowLoad(StoredTile tile) {
		// Records the milliseconds from request to now for tracked tiles still in state 1.
		if (tile.isTracked() && tile.getState() == 1) {
			Logger.log((short) 22, "pc",
					"" + (AppContext.getInstance().getClock().now()
					- tile.getRequestTime()));
		}
	}

	/**
	 * Returns true if the given tile's row lies within the rows covered by the
	 * inset.
	 *
	 * @param tile the tile
	 * @return true or false
	 */
	private boolean isTileVisible(Tile tile) {
		// Rows are not wrapped. Visible rows run from the inset origin row up to, but not
		// including, that row plus insetTilesY. Blank tiles are never visible.
		return !tile.isBlank() && tile.getRow()
				>= bottomRightTile.getRow()
				&& tile.getRow() < bottomRightTile.getRow() + insetTilesY;
	}

	/**
	 * Returns true if the given tile's column lies within the columns covered
	 * by the inset.
	 *
	 * @param tile the tile
	 * @return true or false
	 */
	private boolean isColumnVisible(Tile tile) {
		boolean isInView = false;
		// Number of tile columns across the whole map at the tile's zoom. An inset at least that
		// wide shows every column.
		int edgeTiles = tile.getZoom().getMapSize() / 256;
		boolean hasSACM = insetTilesX >= edgeTiles;
		if (hasSACM) {
			isInView = true;
		} else {
			// the covered columns may wrap around the map's horizontal seam
			int rightHandEdgeTile = (bottomRightTile.getColumn() + insetTilesX - 1)
					% edgeTiles;
			if (bottomRightTile.getColumn() < rightHandEdgeTile) {
				isInView = tile.getColumn() >= bottomRightTile.getColumn()
						&& tile.getColumn() <= rightHandEdgeTile;
			} else {
				isInView = tile.getColumn() >= bottomRightTile.getColumn()
						|| tile.getColumn() <= rightHandEdgeTile;
			}
		}
		return isInView;
	}

	/**
	 * Logs load timing metrics based on the number of drawn tiles.
	 *
	 * @param drawnCount number of tiles drawn in this frame
	 */
	private void updateLoadProgress(int drawnCount) {
		// No state 1 tile was drawn this frame, so only the number of drawn tiles is remembered.
		if (earliestLoadTime == Long.MAX_VALUE) {
			loadedTileCount = drawnCount;
		} else {
			String measurementType;
			switch (getTileType()) {
				case 2:
					measurementType = "m";
					break;
				case 3:
					measurementType = "s";
					break;
				case 6:
					measurementType = "h";
					break;
				case 7:
					measurementType = "n";
					break;
				// Other tile types are not measured, and loadedTileCount is left unchanged for
				// them.
				default:
					return;
			}
			long tileLoadTime = AppContext.getInstance().getClock()
					.now()
					- earliestLoadTime;
			// The previous frame drew no tiles. Log the time to the first drawn tile and mark that
			// loading started after a reset.
			if (loadedTileCount == 0) {
				Logger.log((short) 22, "tf"
						+ measurementType, "" + tileLoadTime);
				loadStarted = true;
			}
			// Logged once the drawn count rises to fill the whole grid: tc if the first-tile event
			// was seen since the last reset, tp otherwise. Both events can be logged in the same
			// frame.
			if (loadedTileCount < drawnCount
					&& drawnCount == tilesAcross * tilesDown) {
				Logger.log((short) 22, (loadStarted ? "tc" : "tp")
						+ measurementType, "" + tileLoadTime);
			}
			loadedTileCount = drawnCount;
		}
	}

	/**
	 * Determines the most optimal zoom level for the given latitude/longitude
	 * pair.
	 *
	 * @param coord geographic location
	 * @return optimal zoom level for the region
	 */
	public static int zoomForRegion(GeoPoint coord) {
		// High density is tested first. Every high-density box lies inside the mid-density bounds,
		// so reversing the tests would return 16 for those points too.
		return isHighDensityRegion(coord) ? 15
				: isMidDensityRegion(coord) ? 16
				: 15;
	}

	/**
	 * Indicates whether a specific coordinate is within the bounds of a
	 * mid-density map region.
	 *
	 * @param coord the coordinate to check
	 * @return true if the point is within the bounds of a mid-density map
	 * region, false otherwise
	 */
	public static boolean isMidDensityRegion(GeoPoint coord) {
		return coord != null && coord.getLatitude() > 23883332
				&& coord.getLatitude() < 46072278 && coord.getLongitude() > 123748627
				&& coord.getLongitude() < 143789063;
	}

	/**
	 * Indicates whether a specific coordinate is within the bounds of a
	 * high-density map region.
	 *
	 * @param coord the coordinate to check
	 * @return true if the point is within the bounds of a high-density map
	 * region, false otherwise
	 */
	public static boolean isHighDensityRegion(GeoPoint coord) {
		if (coord != null) {
			int lat = coord.getLatitude();
			int lon = coord.getLongitude();
			// && binds tighter than ||. The test is four boxes sharing one northern bound, each
			// starting at the longitude where the previous one ends. Because all bounds are
			// exclusive, points exactly on a shared longitude fall in none of them.
			return lat > 32989084 && lat < 38693013
					&& lon > 124605560 && lon < 128496094
					|| lat > 34464674 && lat < 38693013
					&& lon > 128496094 && lon < 128847656
					|| lat > 35027747 && lat < 38693013
					&& lon > 128847656 && lon < 131053162
					|| lat > 37027773 && lat < 38693013
					&& lon > 131053162 && lon < 132003479;
		}
		return false;
	}

	/**
	 * Updates the tile array with the correct tile numbers.
	 */
	private void refreshTileGrid() {
		// Does nothing until setViewSize has allocated the array.
		if (tiles != null) {
			int index = 0;
			byte tileType = getTileType();
			for (int i = 0; i < tilesAcross; i++) {
				for (int j = 0; j < tilesDown; j++) {
					tiles[index++] = Tile.create(tileType,
							topLeftTile.getColumn() + i, topLeftTile.getRow() + j,
							viewState.getZoom());
				}
			}
		}
	}

	/**
	 * Updates the pixel position of the current center.
	 */
	private void updateCenterOffset() {
		centerPixelX = viewState.getCenter().pixelX(viewState.getZoom());
		centerPixelY = viewState.getCenter().pixelY(viewState.getZoom());
	}

	/**
	 * Returns the map zoom level at which the given coordinate sequence will be
	 * fully visible.
	 *
	 * @param coords[] the list of coordinates
	 * @param centerCoord the desired center of the map, or null to ignore
	 * @return the preferred zoom level
	 */
	public synchronized ZoomLevel findBestZoom(GeoPoint coords[],
			GeoPoint centerCoord) {
		// At least two points are required. A null element throws NullPointerException.
		if (coords == null || coords.length < 2) {
			throw new IllegalArgumentException();
		}
		int minLat = coords[0].getLatitude(), maxLat = minLat;
		int minLon = coords[0].getLongitude(), maxLon = minLon;
		int lat, lon;
		for (int i = 0; i < coords.length; i++) {
			lat = coords[i].getLatitude();
			lon = coords[i].getLongitude();
			if (lat < minLat) {
				minLat = lat;
			}
			if (lat > maxLat) {
				maxLat = lat;
			}
			if (lon < minLon) {
				minLon = lon;
			}
			if (lon > maxLon) {
				maxLon = lon;
			}
		}
		// width is the latitude span and height the longitude span, matching measureTileSpan and
		// measureRotation in findZoomFitting.
		int width = maxLat - minLat, height = maxLon - minLon;
		CameraUpdate cameraStr = viewState;
		if (centerCoord != null) {
			// Twice the center's distance from the box middle is added, so a box centered on
			// centerCoord still covers every point. Example: latitudes 10..20 (middle 15) with
			// center 18 give 10 + 6 = 16, covering 10..26.
			width += Math.abs(centerCoord.getLatitude() - (maxLat + minLat)
					/ 2) * 2;
			height += Math.abs(centerCoord.getLongitude() - (maxLon + minLon)
					/ 2) * 2;
			cameraStr = viewState.withCenter(centerCoord);
		}
		return findZoomFitting(width, height, cameraStr);
	}

	/**
	 * Returns the coordinate corresponding to the given offset from the top
	 * left corner of the inset, relative to the given center.
	 *
	 * @param centerCoord the center coordinate
	 * @param x the X offset
	 * @param y the Y offset
	 * @return a Coordinate in lat/lon microdegrees
	 */
	public GeoPoint offsetCoordinate(GeoPoint centerCoord, int x,
			int y) {
		// x and y are measured from the inset's top-left corner. Subtracting half the inset turns
		// them into offsets from the center.
		return centerCoord.offset(x - halfInsetLeft, y
				- halfInsetTop, viewState.getZoom());
	}

	/**
	 * Returns the top-left tile of a grid of the given size centered on the
	 * current center.
	 *
	 * @param col the number of grid columns
	 * @param row the number of grid rows
	 * @return the top-left tile
	 */
	Tile tileAt(int col, int row) {
		GeoPoint centerCoord = viewState.getCenter();
		ZoomLevel zoom = viewState.getZoom();
		// The origin is the center tile minus half the count. For an odd count the center tile
		// sits in the middle, e.g. 3 columns give c-1..c+1.
		int originTileX = Tile.columnOf(centerCoord, zoom) - col / 2,
				originTileY = Tile.rowOf(centerCoord, zoom) - row / 2;
		Tile centerTileNumInfo = Tile.forPoint(getTileType(),
				centerCoord, zoom);
		// For an even count, a center more than 128 pixels into its tile moves the origin one tile
		// on, which keeps the grid balanced around the center. Example: 4 columns with the center
		// 200 px into tile c give c-1..c+2 instead of c-2..c+1. This relies on centerPixelX/Y
		// being current, so updateCenterOffset must run first.
		if (col % 2 == 0) {
			int centerPixelInfo = centerPixelX - centerTileNumInfo.getPixelX();
			if (centerPixelInfo > 128) {
				originTileX++;
			}
		}
		if (row % 2 == 0) {
			int centerPixelInfo = centerPixelY - centerTileNumInfo.getPixelY();
			if (centerPixelInfo > 128) {
				originTileY++;
			}
		}
		return Tile.create(getTileType(), originTileX, originTileY, zoom);
	}

	/**
	 * @return the tile store for this map
	 */
	public TileImageStore getTileStore() {
		return tileStore;
	}

	/**
	 * Changes the main view dimensions and inset dimensions.
	 *
	 * @param width the new width in pixels
	 * @param height the new height in pixels
	 * @param insetLeft the new inset width in pixels
	 * @param insetTop the new inset height in pixels
	 */
	public void setViewSize(int width, int height, int insetLeft, int insetTop) {
		// No-op when nothing changed. Otherwise the tile store and the load metrics are reset.
		if (width != this.width || height != this.height
				|| insetLeft != this.insetLeft
				|| insetTop != this.insetTop) {
			this.height = height;
			this.width = width;
			// Integer halves are taken before the square root. Example: 480 x 800 gives sqrt(57600
			// + 160000) = 466.
			halfDiagonal = (int) Math.sqrt(this.width * this.width / 4 + this.height
					* this.height / 4);
			halfWidth = this.width / 2;
			halfHeight = this.height / 2;
			this.insetTop = insetTop;
			this.insetLeft = insetLeft;
			halfInsetLeft = insetLeft / 2;
			halfInsetTop = insetTop / 2;
			int prevTilesAcross = tilesAcross;
			int prevTilesDown = tilesDown;
			int prevInsetTilesX = insetTilesX;
			int prevInsetTilesY = insetTilesY;
			tilesAcross = tilesForPixels(this.width);
			tilesDown = tilesForPixels(this.height);
			insetTilesX = tilesForPixels(insetLeft);
			insetTilesY = tilesForPixels(insetTop);
			// The array is reallocated only when the total count changes. A reshaped grid with the
			// same count reuses it, and refreshTiles is then forced to rebuild it because the
			// counts across or down differ.
			if (tiles == null || prevTilesAcross * prevTilesDown
					!= tilesAcross * tilesDown) {
				tiles = new Tile[tilesAcross * tilesDown];
			}
			refreshTiles(prevTilesAcross != tilesAcross
					|| prevTilesDown != tilesDown,
					prevInsetTilesX != insetTilesX
					|| prevInsetTilesY != insetTilesY);
			tileStore.reset();
			loadedTileCount = 0;
			loadStarted = false;
		}
	}

	/**
	 * Sets the zoom level.
	 *
	 * @param zoom the new map zoom level
	 */
	public synchronized void setZoom(ZoomLevel zoom) {
		if (zoom != null) {
			setViewState(viewState.withZoom(zoom));
		}
	}

	/**
	 * Sets the view state, limiting its zoom to the maximum allowed at its
	 * center, and resets the tile store.
	 *
	 * @param newState the new view state
	 */
	public synchronized void setViewState(CameraUpdate newState) {
		if (newState != null) {
			viewState = newState;
			// The cap uses the new center, because viewState was already replaced.
			int maxZoom = getMaxZoomFor(getCenter());
			if (viewState.getZoom().getLevel() > maxZoom) {
				viewState = newState.withZoom(ZoomLevel.of(
						maxZoom));
			}
			// Must precede refreshTiles, because tileAt reads the cached center pixels.
			updateCenterOffset();
			refreshTiles(false, false);
			// Every change, including a pan, resets the store and the load metrics.
			tileStore.reset();
			loadedTileCount = 0;
			loadStarted = false;
		}
	}

	/**
	 * Sets the center coordinate.
	 *
	 * @param center the new center coordinate
	 */
	public synchronized void centerOn(GeoPoint center) {
		if (center != null) {
			setViewState(viewState.withCenter(center));
		}
	}

	/**
	 * Projects the given center from geographical space into screen space.
	 *
	 * @param p the geographical point
	 * @param mark the output point with screen coordinates
	 */
	public void projectToScreen(GeoPoint p, Point mark) {
		this.projectToViewport(p, mark);
		mark.x += halfWidth;
		mark.y += halfHeight;
	}

	/**
	 * Registers a canvas host with the tiles and the tile store.
	 *
	 * @param theProjection the host
	 */
	public void addRenderer(CanvasHost theProjection) {
		StoredTile.registerHost(theProjection);
		tileStore.addHost(theProjection);
	}

	/**
	 * Adds an overlay to this map.
	 *
	 * @param overlay the new overlay
	 */
	public void addOverlay(MapViewOverlay overlay) {
		overlayManager.add(overlay);
	}

	/**
	 * Adds a tile image filter to this map.
	 *
	 * @param decorator the filter to add
	 */
	public void addTileFilter(MapListener decorator) {
		tileStore.addFilter(decorator);
	}

	/**
	 * Sets the map listener that will be notified when the MapView is drawn.
	 *
	 * @param theListener the new map listener
	 */
	public void setListener(TileDrawListener theListener) {
		this.listener = theListener;
	}

	/**
	 * Sets the appropriate object for mapping coordinates from Cartesian space
	 * to the final space this object is meant to be drawn on following the
	 * initial map projection.
	 *
	 * @param theMapper the mapper to use for further projection, if any
	 */
	public void setCoordinateMapper(CoordinateMapper theMapper) {
		this.coordinateMapper = theMapper;
	}

	/**
	 * Adds a tile postprocessor to this MapView.
	 *
	 * @param mapPostProcessor the postprocessor to add
	 */
	/** Draws the tile's loaded page of each attached layer session. */
	private synchronized void drawSessionPages(Canvas2 g, Tile tile, int left, int top) {
		for (int i = 0; i < sessions.size(); i++) {
			RouteCache page = ((MapSession) sessions.elementAt(i)).get(tile);
			if (page != null && page.hasData()) {
				g.drawImage(page.getData(), left, top);
			}
		}
	}

	/** Attaches a layer session, whose pages are then drawn over the tiles. */
	public synchronized void attach(MapSession session) {
		if (session != null && !sessions.contains(session)) {
			sessions.addElement(session);
		}
	}

	public synchronized void detach(MapSession session) {
		sessions.removeElement(session);
	}

	public void addTileDecorator(SyncListener mapPostProcessor) {
		tileStore.addDecorator(mapPostProcessor);
	}

	public void removeTileDecorator(SyncListener mapPostProcessor) {
		tileStore.removeDecorator(mapPostProcessor);
	}

	/**
	 * Specifies whether caching should be enabled or disabled. Enabling it
	 * also saves the view state.
	 *
	 * @param shouldCache if true, caching will be enabled
	 */
	public void setTileCaching(boolean shouldCache) {
		if (shouldCache) {
			// The view state is saved before the caching mode changes.
			saveViewState();
		}
		tileStore.setCaching(shouldCache);
	}

	/**
	 * Returns a value indicating whether the tile containing the given
	 * coordinate is available at the current zoom level.
	 *
	 * @param coord the coordinate for the tile in question
	 * @param runNetwork if true, a tile that can still be loaded also counts
	 * @return a value indicating that the tile is available
	 */
	public boolean isTileReady(GeoPoint coord, boolean runNetwork) {
		return isTileReadyAt(coord, runNetwork, viewState.getZoom());
	}

	/**
	 * Checks if the tile for the given coordinate at the given zoom level is
	 * available (see above method).
	 *
	 * @param coord the coordinate to check
	 * @param runNetwork if true, a tile that can still be loaded also counts
	 * @param zoom the zoom level to check
	 * @return true if the tile is ready, false otherwise
	 */
	public boolean isTileReadyAt(GeoPoint coord, boolean runNetwork, ZoomLevel zoom) {
		ZoomLevel curZoom = zoom;
		StoredTile tile = tileStore.lookup(Tile.forPoint(
				getTileType(), coord, curZoom), 0, false, runNetwork);
		// A cached tile is always ready. A tile that can still be loaded counts only when network
		// use is allowed.
		return (runNetwork && tile.isLoadable())
				|| tile.isCached();
	}

	/**
	 * Returns a value indicating whether the given tile lies within the area
	 * covered by the inset.
	 *
	 * @param tile the tile
	 * @return true if the tile is in view
	 */
	public boolean isTileInView(Tile tile) {
		return isTileVisible(tile)
				&& isColumnVisible(tile);
	}

	/**
	 * Draws or preloads the map.
	 *
	 * @param g graphics object for drawing, or null for preloading
	 * @param runNetwork if true, tiles may be requested from the network
	 * @param vMapState passed to the overlay manager
	 * @param htmlResult passed to the overlay manager
	 * @param forceRender if true, draw tiles even if they are not ready
	 * @return true if drawing finished before becoming stale
	 */
	public boolean draw(Canvas2 g, boolean runNetwork, boolean vMapState,
			boolean htmlResult, boolean forceRender) {
		// setViewSize must first be called with non-zero sizes. It also allocates the tile array
		// that drawTiles uses.
		if (height == 0 || width == 0) {
			throw new IllegalStateException("Map has zero size");
		}
		if (g != null) {
			// Overlays are updated only for a real draw, not for preloading.
			overlayManager.update(vMapState, htmlResult, this);
		}
		return drawTiles(g, runNetwork, forceRender);
	}

	/**
	 * @return the number of tiles in the cache
	 */
	public int getCachedTileCount() {
		return tileStore.getCachedCount();
	}

	/**
	 * @return the latitudinal span of the inset for the given view state
	 *
	 * @param state the view state to evaluate
	 */
	public int measureTileSpan(CameraUpdate state) {
		GeoPoint top = state.getCenter();
		ZoomLevel zoom = state.getZoom();
		GeoPoint left = top.offset(halfInsetLeft,
				halfInsetTop, zoom);
		GeoPoint right = top.offset(-halfInsetLeft,
				-halfInsetTop, zoom);
		// Latitude difference between the points offset by plus and minus half the inset.
		return Math.abs(right.getLatitude() - left.getLatitude());
	}

	/**
	 * Returns a screen point anchored at the top left corner representing the
	 * given coordinate.
	 *
	 * @param p the coordinate to project
	 * @return the projection result
	 */
	public Point toScreenPoint(GeoPoint p) {
		Point result = new Point();
		projectToScreen(p, result);
		return result;
	}

	/**
	 * Sets the map zoom level.
	 *
	 * @param theZoomLevel the new zoom level
	 */
	public void setZoomLevel(int theZoomLevel) {
		setViewState(viewState.withZoom(ZoomLevel.of(theZoomLevel)));
	}

	/**
	 * Sets the zoom to an integral level such that the given span width and
	 * height fits within the MapView.
	 *
	 * @param widthMicrodeg latitudinal width in microdegrees
	 * @param heightMicrodeg longitudinal height in microdegrees
	 */
	public synchronized void zoomAt(int widthMicrodeg, int heightMicrodeg) {
		setZoom(findZoomFitting(widthMicrodeg, heightMicrodeg, viewState));
	}

	/**
	 * Projects the given center from geographical space into an offset from the
	 * top left corner of the inset.
	 *
	 * @param p the geographical point
	 * @param mark the output point with screen coordinates
	 */
	public void projectToScreenCentered(GeoPoint p, Point mark) {
		this.projectToViewport(p, mark);
		mark.x += halfInsetLeft;
		mark.y += halfInsetTop;
	}

	/**
	 * Removes a tile image filter from this map.
	 *
	 * @param decorator the filter to remove
	 */
	public void removeTileFilter(MapListener decorator) {
		tileStore.removeFilter(decorator);
	}

	/**
	 * Gets the current size of the tile cache.
	 *
	 * @return the current tile cache size, or 0 if there is no cache
	 */
	public int getCurrentTileSize() {
		DataSource inputStream = tileStore.getCache();
		return inputStream != null ? inputStream.size() : 0;
	}

	/**
	 * Scales the given value by the coordinate mapper, if any, or else by the
	 * current zoom level.
	 *
	 * @param nominalScale the map nominal scale
	 * @return scaled value
	 */
	public int getZoomScale(int nominalScale) {
		// A coordinate mapper, when set, takes precedence over the zoom's own scaling.
		return coordinateMapper != null
				? coordinateMapper.scaleFor(nominalScale)
				: viewState.getZoom().scaleFor(nominalScale);
	}

	/**
	 * Gets the coordinate corresponding to the given offset from the top left
	 * corner of the inset.
	 *
	 * @param x the X offset
	 * @param y the Y offset
	 * @return a Coordinate in lat/lon microdegrees
	 */
	public GeoPoint coordinateAt(int x, int y) {
		return offsetCoordinate(viewState.getCenter(), x, y);
	}

	/**
	 * Returns the coordinate above the given view state's center.
	 *
	 * @param state the view state
	 */
	public GeoPoint coordinateAbove(CameraUpdate state) {
		GeoPoint top = state.getCenter();
		ZoomLevel zoom = state.getZoom();
		GeoPoint left = top.offset(halfInsetLeft,
				-halfInsetTop, zoom);
		return left;
	}

	/**
	 * Returns a point relative to the top left corner of the inset
	 * representing the given coordinate.
	 *
	 * @param p the coordinate to project
	 * @return the projection result
	 */
	public Point toCenteredScreenPoint(GeoPoint p) {
		Point result = new Point();
		projectToScreenCentered(p, result);
		return result;
	}

	/**
	 * Projects the given center from geographical space into an offset from
	 * the map center.
	 *
	 * @param p the geographical point
	 * @param mark the output point with screen coordinates
	 */
	public void projectToViewport(GeoPoint p, Point mark) {
		mark.x = p.pixelX(viewState.getZoom()) - centerPixelX;
		int mapSize = viewState.getZoom().getMapSize();
		// Wrap X to the nearer copy across the seam, into about -mapSize/2..mapSize/2. Example:
		// mapSize 1024 and a raw offset of -900 give 124.
		if (mark.x < -mapSize / 2) {
			mark.x = mapSize + mark.x;
		} else if (mark.x > mapSize / 2) {
			mark.x = mark.x - mapSize;
		}
		mark.y = p.pixelY(viewState.getZoom()) - centerPixelY;
		// The mapper works in inset top-left coordinates, so the point is shifted into them and
		// back out.
		if (coordinateMapper != null) {
			mark.x += halfInsetLeft;
			mark.y += halfInsetTop;
			coordinateMapper.applyOffset(mark);
			mark.x -= halfInsetLeft;
			mark.y -= halfInsetTop;
		}
	}

	/**
	 * Returns the current view state.
	 *
	 * @return the current view state
	 */
	public CameraUpdate getViewState() {
		return viewState;
	}

	/**
	 * Returns the coordinate below the given view state's center.
	 *
	 * @param state the view state
	 */
	public GeoPoint coordinateBelow(CameraUpdate state) {
		GeoPoint top = state.getCenter();
		ZoomLevel zoom = state.getZoom();
		GeoPoint right = top.offset(-halfInsetLeft,
				halfInsetTop, zoom);
		return right;
	}

	/**
	 * Returns a point relative to the map center representing the given
	 * coordinate.
	 *
	 * @param p the coordinate to project
	 * @return the projection result
	 */
	public Point toViewportPoint(GeoPoint p) {
		Point result = new Point();
		projectToViewport(p, result);
		return result;
	}

	/**
	 * Sets the map center to the point offset from the current center by the
	 * given X and Y values.
	 *
	 * @param x the X offset from center
	 * @param y the Y offset from center
	 */
	public synchronized void panTo(int x, int y) {
		centerOn(viewState.getCenter().offset(x, y, viewState.getZoom()));
	}

	/**
	 * Returns the longitudinal span of the inset for the given view state.
	 *
	 * @param state the view state
	 * @return the span in Coordinate units
	 */
	public int measureRotation(CameraUpdate state) {
		GeoPoint top = state.getCenter();
		ZoomLevel zoom = state.getZoom();
		GeoPoint left = top.offset(halfInsetLeft,
				halfInsetTop, zoom);
		GeoPoint right = top.offset(-halfInsetLeft,
				-halfInsetTop, zoom);
		// Longitude of the point offset by plus half the inset minus that of the point offset by
		// minus half. A negative result means the span crosses the longitude seam, so one full
		// turn of 360000000 is added.
		int rotation = left.getLongitude() - right.getLongitude();
		if (rotation < 0) {
			rotation += 360000000;
		}
		return rotation;
	}

	/**
	 * @return the zoom level.
	 */
	public ZoomLevel getZoom() {
		return viewState.getZoom();
	}

	/**
	 * Sizes this MapView so that the inset covers the whole view.
	 *
	 * @param width the new width in pixels
	 * @param height the new height in pixels
	 */
	public void setSquareSize(int width, int height) {
		setViewSize(width, height, width, height);
	}

	/**
	 * Preloads the tiles around the given coordinate, then restores the
	 * previous center.
	 *
	 * @param qq the coordinate to preload
	 */
	public synchronized void previewCenter(GeoPoint qq) {
		// Both centerOn calls go through setViewState and reset the tile store and load metrics.
		// finally restores the center even if preloading throws.
		GeoPoint centerBackup = viewState.getCenter();
		try {
			centerOn(qq);
			// A null canvas preloads: tiles are requested with the network allowed, but nothing is
			// drawn.
			drawTiles(null, true, false);
		} finally {
			centerOn(centerBackup);
		}
	}

	/**
	 * Gets the maximum zoom level at the given coordinate.
	 *
	 * @return zoom level
	 * @param ic coordinate
	 */
	public int getMaxZoomFor(GeoPoint ic) {
		int result;
		// Flipped gives 22 and mode 2 gives 16. Otherwise the base is 1 for quality 3 and 0
		// otherwise, plus 18 when limited or 20 elsewhere. A high-density center gets exactly 20
		// without the quality bonus. Example: quality 3 in a mid-density region gives 21.
		if (isFlipped()) {
			result = 22;
		} else if (viewState.getMode() == 2) {
			result = 16;
		} else {
			result = StoredTile.getQuality() == 3 ? 1 : 0;
			if (AppContext.isFeatureLimited()) {
				result += 18;
			} else if (isHighDensityRegion(ic)) {
				result = 20;
			} else if (isMidDensityRegion(ic)) {
				result += 20;
			} else {
				result += 20;
			}
		}
		return result;
	}

	/**
	 * @return the center coordinate
	 */
	public GeoPoint getCenter() {
		return viewState.getCenter();
	}

	/**
	 * Gets the scroll speed for the current zoom level.
	 *
	 * @return the scroll speed
	 */
	public int getScrollSpeed() {
		int zoomLevels = getMaxZoomFor(getCenter());
		// Never divides by zero, since getMaxZoomFor returns at least 16. The integer division
		// happens first: max 20 at zoom 15 gives 5 * 250 = 1250, and at the maximum zoom the speed
		// is 0.
		return (zoomLevels - getZoom().getLevel()) * (5000 / zoomLevels);
	}

	/**
	 * Save the view state.
	 */
	public synchronized void saveViewState() {
		try {
			// 14 is only the initial capacity. The layout must stay in step with loadViewState.
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(14);
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeShort(2);
			GeoPoint.write(viewState.getCenter(), dataStream);
			dataStream.writeInt(viewState.getZoom().getLevel());
			int flags = 0;
			// At most one flag is written, and flipped takes precedence.
			if (viewState.isFlipped()) {
				flags |= 1;
			} else if (viewState.isAlternate()) {
				flags |= 2;
			}
			dataStream.writeByte(flags);
			byte[] data = byteStream.toByteArray();
			AppContext.getInstance().getStorage().write(data,
					"Map info");
		} catch (IOException ex) {
			Logger.log("MAP", ex);
		}
	}

	public Tile[] getTileArray() {
		return tiles;
	}

	public void resumeUpdates() {
		// The paused flag makes resume and suspend idempotent. Only resume also restarts
		// tile loading.
		if (paused) {
			paused = false;
			tileStore.resume();
			StoredTile.resumeLoading();
		}
	}

	public void suspendUpdates() {
		if (!paused) {
			paused = true;
			tileStore.pause();
		}
	}

	public void flushTiles() {
		tileStore.flush();
	}

	public byte getTileType() {
		// updateLoadProgress logs metrics only for types 2, 3, 6 and 7.
		switch (viewState.getMode()) {
			case 1:
				return Tile.defaultType();
			case 2:
				return 7;
		}
		return 2;
	}

	public synchronized GeoPoint getCoordinateAbove() {
		return coordinateAbove(viewState);
	}

	public synchronized GeoPoint getCoordinateBelow() {
		return coordinateBelow(viewState);
	}

	public synchronized int getTileSpan() {
		return measureTileSpan(viewState);
	}

	public synchronized int getRotationAngle() {
		return measureRotation(viewState);
	}

	public boolean isFlipped() {
		return viewState.isFlipped();
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getInsetTop() {
		return insetTop;
	}

	public int getInsetLeft() {
		return insetLeft;
	}
}
