package app.ui4;

/**
 * PathLabelPlacer draws labels and polylines whose coordinates are handled
 * as a group, keeping decimated screen paths for the current zoom level.
 */
public class PathLabelPlacer {
    /**
     * For each group of coords, we produce a path to place labels on.
     * labelPaths[i] corresponds to sources[i]
     */
    private long[][][] labelPaths;
    private final LayoutSource[] sources;

    /**
     * A label path is only re-computed when the zoom level changes. To avoid
     * extra work, we cache the last zoom level that was drawn in this
     * instance.
     */
    private app.geo.ZoomLevel lastZoom;

    /**
     * Create a new placer for the given sources.
     * 
     * @param sources
     *            must be non-empty and contain no null
     */
    public PathLabelPlacer(LayoutSource[] sources) {
        if (sources == null || sources.length == 0) {
            throw new IllegalArgumentException();
        }
        for (int j = 0; j < sources.length; j++) {
            if (sources[j] == null) {
                throw new IllegalArgumentException();
            }
        }

        // Stored as given, so later changes to the array show in drawing.
        this.sources = sources;
        lastZoom = null;
    }

    /**
     * Compute the outcode for the given X, Y, and clip size. The outcode is
     * bitwise: 8 left, 4 right, 2 above, 1 below.
     * 
     * @param xMax
     *            - maximum x extent (left -> right)
     * @param yMax
     *            - maximum y extent (top -> bottom)
     * @param x
     *            - x location (left -> right)
     * @param y
     *            - y location (top -> bottom)
     */
    private static int outcode(int xMax, int yMax, int x, int y) {
        // Values equal to xMax or yMax count as inside. Example: outcode(100, 100, -5, 120) is 8 |
        // 1 = 9.
        int xcode = ((x < 0) ? 0x0008 : ((x > xMax) ? 0x0004 : 0x0000));
        int ycode = ((y < 0) ? 0x0002 : ((y > yMax) ? 0x0001 : 0x0000));
        return xcode | ycode;
    }

    /**
     * Extract the x value from a long-encoded point.
     */
    public static int xOf(long ie) {
        // The arithmetic shift keeps the sign of x.
        return (int) (ie >> 32);
    }

    /**
     * Extract the Y value from a long-encoded point.
     */
    public static int yOf(long ie) {
        // The cast back to int restores the sign of y.
        return (int) (0x0FFFFFFFF & ie);
    }

    private static int partCount(PolylineSource polyline) {
        if (polyline.getExtraParts() == null) {
            return 1;
        } else {
            return 1 + polyline.getExtraParts().length;
        }
    }

    /**
     * Retrieve the array of parts to be packed. If the given polyline only has
     * one "part", it will be returned "wrapped" in an array; otherwise, an
     * array of all of its parts will be returned.
     */
    private static app.geo.GeoPoint[][] partsOf(PolylineSource polyline) {
        if (polyline.getExtraParts() == null) {
            return new app.geo.GeoPoint[][] { polyline.getPoints() };
        } else {
            app.geo.GeoPoint[][] ret = new app.geo.GeoPoint[partCount(polyline)][];
            ret[0] = polyline.getPoints();

            for (int j = 1; j < ret.length; j++) {
                ret[j] = polyline.getExtraParts()[j - 1];
            }
            return ret;
        }
    }

    /**
     * Moves (x, y) into the range -4000..4000 along the line towards
     * (outX, outY) and stores the result in ret.
     */
    static void clampPoint(int x, int y, int outX, int outY, int[] ret) {
        // The products are taken in long so large offsets do not overflow int. Example: (8000,
        // 2000) towards (0, 0) becomes (4000, 1000).
        int w = x - outX, h = y - outY;
        if (x > 4000 || x < -4000) {
            x = (x > 0) ? 4000 : -4000;
            y = (int) (outY + ((long) (x - outX)) * h / w);

        }
        if (y > 4000 || y < -4000) {
            // h + outY is the incoming y, so the side is picked from the point as it was before
            // the x step.
            y = (h + outY > 0) ? 4000 : -4000;
            x = (int) (outX + ((long) (y - outY)) * w / h);
        }
        ret[0] = x;
        ret[1] = y;
    }

    /**
     * Packs x into the high and y into the low 32 bits of a long.
     */
    public static long pack(int x, int y) {
        // y is masked to its low 32 bits so a negative y does not set the x half: pack(3, -1) is
        // 0x00000003FFFFFFFF, and xOf and yOf give back 3 and -1.
        return ((long) y << 32) >>> 32 | ((long)x << 32) ;
    }

    /**
     * Produce the paths for the given ZoomLevel. This is only done if the
     * zoom level differs from the last one used.
     * 
     * @param zoomLevel
     *            - the (new?) zoomLevel.
     */
    private void computePaths(app.geo.ZoomLevel zoomLevel) {
        // Compared by reference, so an equal but distinct ZoomLevel object recomputes all paths.
        if (zoomLevel != lastZoom) {
            labelPaths = new long[sources.length][][];

            // labelPaths[j] stays null for sources that are not a PolylineSource.
            for (int j = 0; j < sources.length; j++) {
                if (sources[j] instanceof PolylineSource) {
                    PolylineSource poly = (PolylineSource) sources[j];

                    int parts = partCount(poly);
                    labelPaths[j] = new long[parts][];

                    app.geo.GeoPoint[][] updates = partsOf(poly);
                    for (int k = 0; k < parts; k++) {
                        // Decimate the path.
                        final app.geo.GeoPoint[] pointsU = updates[k];
                        // Sized for the case where every point is kept, then trimmed below. Each
                        // part needs at least one point, as pointsU[0] is read unconditionally.
                        long[] decimateTemp = new long[pointsU.length];

                        lastZoom = zoomLevel;
                        decimateTemp[0] = pack(pointsU[0]
                                .pixelX(lastZoom), pointsU[0]
                                .pixelY(lastZoom));

                        int lastValidIndex = 1;
                        // Purge all points less than 3 pixels away horizontally and
                        // vertically from their predecessors.
                        for (int ik = 1; ik < pointsU.length; ik++) {
                            int scale = pointsU[ik]
                                    .pixelX(lastZoom);
                            int scaleY = pointsU[ik]
                                    .pixelY(lastZoom);
                            // A point is kept when it moves more than 2 px in x or y from the last
                            // kept point: after (10, 10), (12, 11) is dropped and (13, 10) is
                            // kept.
                            if ((Math.abs(scale - xOf(decimateTemp[lastValidIndex - 1])) > 2)
                                    || (Math.abs(scaleY - yOf(decimateTemp[lastValidIndex - 1])) > 2)
                                    /*
                                     * always keep the end point
                                     */
                                    || (ik == pointsU.length - 1)) {
                                decimateTemp[lastValidIndex] = pack(
                                        scale, scaleY);
                                lastValidIndex++;
                            }
                        }
                        // Move this over to the actual containing array.
                        labelPaths[j][k] = new long[lastValidIndex];
                        System.arraycopy(decimateTemp, 0,
                                labelPaths[j][k], 0, lastValidIndex);
                    }
                }
            }
        }
    }

    /**
     * Draws the frame of the given item if it has a color and lies on the
     * screen.
     */
    private void drawLabel(Painter painter, int xShift, int yShift, int maxX,
            int maxY, Dimensioned nav, app.geo.ZoomLevel atZoom) {
        // -1 means no color; an item with neither a line nor a fill color is not drawn.
        if (nav.getSpacing() != -1 || nav.getMinimum() != -1) {
            // Grab the location for the label.
            app.geo.GeoPoint loc = nav.getBounds();
            int w = atZoom.scaleFor(nav.getWidth());
            int h = atZoom.scaleFor(nav.getHeight());
            int x = (loc.pixelX(atZoom) - xShift);
            // The box is centered on the location and is skipped only when both corners lie beyond
            // the same edge.
            int y = (loc.pixelY(atZoom) - yShift);
            // If it should fit on the screen, then... draw it.
            if ((outcode(maxX, maxY, x - w / 2, y - h / 2) & outcode(maxX, maxY, w / 2
                    + x, h / 2 + y)) == 0) {
                painter.drawFrame(x,
                        y, w, h, nav.measure(atZoom), nav.getSpacing(), nav
                                .getMinimum());
            }
        }
    }

    /**
     * Draw one part of a polyline segment by segment, clamping points that
     * lie too far off the screen.
     * 
     * @param xShift
     *            X shift of the map
     * @param yShift
     *            Y shift of the map
     * @param maxX
     *            The maximum X value, pre-shift, of this map.
     * @param maxY
     *            The maximum Y value, pre-shift, of this map.
     * @param path
     *            path from computePaths
     * @param source
     *            source to draw from
     * @param zoom
     *            zoomlevel to draw at
     */
    private void drawPath(Painter painter, int xShift, int yShift, int maxX, int maxY,
            long[] path, PolylineSource source, app.geo.ZoomLevel zoom) {
        int[] prevPoint = new int[2]; // Previous point -- we draw quads between it.
        int[] lineLoc = new int[2];
        int[] tempsLoc = new int[2];

        // Cached paths are unshifted; the map shift is applied here point by point.
        prevPoint[0] = xOf(path[0]) - xShift;
        prevPoint[1] = yOf(path[0]) - yShift;
        int prevCode = outcode(maxX, maxY, prevPoint[0], prevPoint[1]);

        // Has a visible segment been drawn yet?
        boolean hadPositive = false;
        // Should we notify the painter to make a new quad packet?
        // True for the first segment.
        boolean newSeg = true;
        for (int j = 1; j < path.length; j++) {
            lineLoc[0] = xOf(path[j]) - xShift;
            lineLoc[1] = yOf(path[j]) - yShift;

            // Skip segments lying entirely on one side outside the map.
            int newOut = outcode(maxX, maxY, lineLoc[0], lineLoc[1]);
            int andOut = newOut & prevCode;
            if ((andOut == 0)) {
                if (!hadPositive) {
                    // Sent once, before the first segment that passes the outcode test, with the
                    // source's line color, width and style; the clear at the end follows only if
                    // it was sent.
                    painter.drawRect(source.getSpacing(), source
                            .measure(zoom), source.getStyle());
                    hadPositive = true;
                }

                // Try-clamp source and dest X
                boolean newIn = isInside(lineLoc);

                // The new point is clamped into tempsLoc, leaving lineLoc unclamped so the next
                // segment starts from the true point.
                if (!newIn) {
                    clampPoint(lineLoc[0], lineLoc[1], prevPoint[0],
                            prevPoint[1], tempsLoc);
                }
                boolean oldIn = isInside(prevPoint);

                // prevPoint is clamped in place only after tempsLoc was computed from it; it is
                // overwritten below anyway.
                if (!oldIn) {
                    clampPoint(prevPoint[0], prevPoint[1], lineLoc[0],
                            lineLoc[1], prevPoint);
                }

                if (newIn) {
                    painter.drawPolygon(lineLoc, prevPoint,
                            newSeg);
                } else {
                    painter.drawPolygon(tempsLoc, prevPoint,
                            newSeg);
                }

                // A clamped end point starts a new segment.
                newSeg = !newIn;
            } else {
                // After a skipped segment, the next visible one starts a new segment.
                newSeg = true;
            }
            prevPoint[0] = lineLoc[0];
            prevPoint[1] = lineLoc[1];
            prevCode = newOut;
        }
        if (hadPositive) {
            painter.clear();
        }
    }

    /**
     * Check if a 2-long array is within a square centered on the origin, with
     * 4000 as its half-dimen.
     */
    protected static boolean isInside(int[] ar) {
        // Bounds are inclusive: 4000 is inside, 4001 is not.
        return (ar[0] <= 4000 && ar[0] >= -4000 && ar[1] <= 4000 && ar[1] >= -4000);
    }

    /**
     * Shift a given path by the amount indicated.
     * 
     * @param xShift
     *            The amount of shift in the X direction
     * @param yShift
     *            The amount of shift in the Y direction
     * @param path
     *            The path to shift.
     * @return The path with xShift subtracted from x and yShift from y.
     */
    private static long[] shiftPath(int xShift, int yShift, long[] path) {
        // Works on a copy so the cached path stays unshifted for the next draw at this zoom.
        long[] temper = new long[path.length];
        for (int j = 0; j < path.length; j++) {
            temper[j] = pack(xOf(path[j]) - xShift, yOf(path[j])
                    - yShift);
        }
        return temper;
    }

    /**
     * Draw all parts of the given source at once, if its first part may be
     * visible.
     * 
     * @param shellXOffset
     *            X shift of the map
     * @param shellYOffset
     *            Y shift of the map
     * @param width
     *            - width of the map
     * @param height
     *            - height of the map
     * @param path2draw
     *            - output of computePaths.
     * @param source
     *            - the source we want to draw at the given offsets.
     * @param layoutZoomLevel
     *            - level we want to draw at
     */
    private void drawPaths(Painter painter, int shellXOffset,
            int shellYOffset, int width, int height, long[][] path2draw,
            PolylineSource source, app.geo.ZoomLevel layoutZoomLevel) {
        
        // Does the first part have a segment that may be visible?
        boolean needToClip = false;
        // Figure out how many shifted paths we need to make.
        int parts = partCount(source);
        long[][] temper = new long[parts][];

        temper[0] = shiftPath(shellXOffset, shellYOffset, path2draw[0]);

        // Look for a segment not lying entirely on one side outside the map.
        int allP = outcode(width, height, xOf(temper[0][0]),
                yOf(temper[0][0]));
        int prevCode = allP;
        // Only the first part decides. The loop stops at the first segment that is not wholly
        // beyond one edge.
        for (int j = 1; j < temper[0].length; j++) {
            int rightLine = outcode(width, height, xOf(temper[0][j]),
                    yOf(temper[0][j]));
            int newOut = prevCode & rightLine;
            if (newOut == 0) {
                needToClip = true;
                break;
            }
            // allP gathers the sides seen; 15 = 8 | 4 | 2 | 1 means points lay on all four sides,
            // so a fill may still cover the map.
            allP |= rightLine;
            prevCode = rightLine;
        }
        // The points lie on all sides, so the shape may cover the map.
        needToClip = (allP == 15) ? true : needToClip;

        if (needToClip) {
            // The other parts are shifted only when the source is drawn.
            for (int j = 1; j < parts; j++) {
                temper[j] = shiftPath(shellXOffset, shellYOffset, path2draw[j]);
            }
            painter.drawGrid(temper, source.getSpacing(), source
                    .measure(layoutZoomLevel), source.getMinimum());
        }
    }

    /**
     * Combines the hashes of all sources, or returns 0 if any source is not
     * ready.
     */
    public int stateHash() {
        int h = 0;
        for (int j = 0; j < sources.length; j++) {
            // Any source that is not ready makes the hash 0.
            if (!sources[j].isFixed()) {
                return 0;
            }
            // Example: hashes 3 and 5 give 3 * 29 + 5 = 92.
            h = h * 29 + (sources[j].getPadding());
        }
        return h;
    }

    /**
     * Draw the current pattern on the given painter.
     * 
     * @param painter
     *            The painter on which to draw.
     */
    public void draw(Painter painter, int shellXOffset,
            int shellYOffset, int width, int height,
            app.geo.ZoomLevel layoutZoomLevel) {
        // Only proceed if we have something to draw.
        if (stateHash() == 0) {
            return;
        }
        // Paths must be current before labelPaths is read below.
        computePaths(layoutZoomLevel);
        for (int j = 0; j < sources.length; j++) {
            // Every source must be a Dimensioned or a PolylineSource; anything else fails the cast
            // below.
            if (sources[j] instanceof Dimensioned) {
                drawLabel(painter, shellXOffset, shellYOffset, width,
                        height, (Dimensioned) sources[j], layoutZoomLevel);
            } else {
                /* Drawing the polyline */
                PolylineSource source = (PolylineSource) sources[j];
                /*
                 * Filled sources are drawn with all parts at once, others
                 * part by part, segment by segment.
                 */
                if (sources[j].isVisible()) {
                    drawPaths(painter, shellXOffset, shellYOffset, width,
                            height, labelPaths[j], source, layoutZoomLevel);
                } else {
                    for (int k = 0; k < labelPaths[j].length; k++) {
                        drawPath(painter, shellXOffset, shellYOffset, width,
                                height, labelPaths[j][k], source,
                                layoutZoomLevel);
                    }
                }
            }
        }
    }

    /**
     * The region's points as pixel points at the zoom level, packed as pack packs them: the form
     * that PathData.touches and AreaData.containsPoint read.
     */
    public long[] projectRing(app.map.Region region, app.geo.ZoomLevel zoom) {
        app.geo.GeoPoint[] points = region.getPoints();
        long[] packed = new long[points.length];
        for (int i = 0; i < points.length; i++) {
            packed[i] = pack(points[i].pixelX(zoom), points[i].pixelY(zoom));
        }
        return packed;
    }

    /**
     * Retrieve the packed points of the first part of the path for the given
     * source at the given zoom level.
     * 
     * @param source
     * @return The packed points, or null if the source is not managed here.
     */
    public long[] pathFor(LayoutSource source, app.geo.ZoomLevel layoutZoomLevel) {
        // This also sets the cached zoom, so a following draw at another zoom recomputes.
        computePaths(layoutZoomLevel);
        for (int j = 0; j < sources.length; j++) {
            // Matched by identity; only the first part is returned.
            if (sources[j] == source) {
                return (labelPaths[j] == null) ? null : labelPaths[j][0];
            }
        }
        return null;
    }
}
