/*
 * Places a text label along a road path and draws it as textured quads. create measures the text,
 * rejects paths that are too short, and calls advanceToValidStage. That method tries placements
 * stage by stage until computePath yields a usable sub-path, whose outline becomes the collision
 * mesh. The stages are one long straight segment, then a clip a quarter of the slack in, then near
 * the start, then near the end. On first draw, prepare fetches the texture and splits the path
 * into Navigator quads with texture coordinates for both reading directions. Each draw picks the
 * direction from the on-screen path vector. All geometry scratch work shares the static
 * ScratchVectors, so calls that use them must not overlap.
 */
package com.google.android.maps.driveabout.vector;

import android.util.FloatMath;

import app.geo.proj.CoordList;
import app.geo.proj.GeometryUtils;
import app.geo.proj.RoadSegment;
import app.geo.proj.Polygon;
import app.geo.proj.Record;
import app.geo.proj.Shape;
import app.geo.proj.Style;
import app.geo.proj.Vector2;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text label that follows the line of a path.
 *
 */
public class PathLabel extends AbstractLabel {
    /** Scratch vectors of the labeling thread; tile loading uses TileCache.monitor. */
    private static final ScratchVectors SCRATCH = new ScratchVectors();

    /**
     * Heading of the current path, compared against the camera bearing.
     */
    private int pathHeading;

    /**
     * Part of the baseline the label is currently placed on.
     */
    private CoordList path;

    /**
     * Full path the label may be placed on.
     */
    private final CoordList baseline;

    /**
     * Outline of the area covered by this label.
     */
    private Polygon mesh;

    /**
     * Straight pieces of the path, each drawn as one quad.
     */
    private Navigator[] segments;

    /**
     * Set by prepare before the texture is fetched, and passed to getCharWidths.
     */
    private boolean built;
    /**
     * Label texture, fetched in prepare and released in markDone.
     */
    private Texture renderData;
    private FontStyle style;
    /**
     * Texture coordinates for reading the path from its last point back; two coordinates are
     * stored per path vertex.
     */
    private final TexCoordArray rightBuffer;
    private final TexCoordArray leftBuffer;

    /**
     * Camera bearing when the label was last accepted for drawing.
     */
    private int rotation;

    /**
     * Label text.
     */
    private final String label;

    /**
     * Name of this label: the text prefixed with "L".
     */
    private final String labelKey;

    /**
     * Length of path needed to fit the label text.
     */
    private final float spacing;

    /**
     * Source of the label texture and character widths.
     */
    private final LabelTextureCache builder;

    /**
     * Largest amount added to the sort key when the path turns away from the camera bearing.
     */
    private final int shiftRange;

    /**
     * Pixel scale, at least 1.
     */
    private final int size;

    /**
     * Text size used for measuring and rendering the label.
     */
    private final int padding;

    /**
     * Placement along the baseline currently tried, from 0 to 3.
     */
    private int stage;

    /**
     * Whether {@link #prepare} has run.
     */
    private boolean initialized;

    /**
     * Whether neighbouring segments bend by more than 30 degrees.
     */
    private boolean sharpTurn;

    /**
     * Texture coordinates in use; the two buffers read the path in opposite directions.
     */
    private TexCoordArray activeBuffer;

    /**
     * Receives worldToScreen output. After computeOffset, its first two entries hold the screen
     * vector from the path's first point to its last.
     */
    private final float[] offsetVec = new float[2 * 4];

    PathLabel(Record pen, String label, Style anchor, int priority, int shiftRange,
            boolean opaque, float pixelScale, int longAxisHeading, CoordList baseline,
            int padding, float screenWidth, LabelTextureCache builder) {
        // spacing is the measured text width times pixelScale; create passes metersPerPixel here,
        // so spacing is the path length the text needs. size truncates pixelScale but keeps it at
        // least 1.
        super(pen, anchor, priority, opaque);
        this.label = label;
        this.labelKey = "L" + this.label;
        this.baseline = baseline;
        this.spacing = screenWidth * pixelScale;
        this.anchor = anchor;
        this.shiftRange = shiftRange;
        this.builder = builder;
        this.size = Math.max(1, (int) pixelScale);
        this.padding = padding;
        this.leftBuffer = new TexCoordArray(8);
        this.rightBuffer = new TexCoordArray(8);
        this.initialized = false;
        this.rotation = longAxisHeading;
        this.stage = 0;
    }

    /**
     * Returns the index of the entry in l closest to clipFactor, searching forward from segment.
     */
    static int findSegment(float clipFactor, float[] l, int segment) {
        // l must be ascending. The search walks forward from segment and returns the index nearest
        // to clipFactor, preferring the lower index on a tie. For example, with l = {0, 0.3, 0.6,
        // 1}, clipFactor 0.5 and segment 0, diff becomes 0.2 at index 1, then -0.1 at index 2,
        // which is closer, so the result is 2.
        float diff = clipFactor - l[segment];
        if (diff <= 0.0f) {
            return segment;
        }
        while (diff > 0.0f && segment < l.length - 1) {
            float next = clipFactor - l[segment + 1];
            if (next <= 0.0f) {
                return -next < diff ? segment + 1 : segment;
            }
            segment++;
            diff = next;
        }
        return l.length - 1;
    }

    /**
     * Uses only the first and last points, so bends in between do not affect the heading; the
     * result is truncated to an int.
     */
    static int computeHeading(CoordList c) {
        Vector2 a = SCRATCH.scratchA;
        Vector2 b = SCRATCH.scratchB;
        c.getPoint(0, a);
        c.lastPoint(b);
        return (int) GeometryUtils.heading(a, b);
    }

    public static PathLabel create(RoadSegment path, String labelText, CoordList c, int shiftRange,
            boolean opaque, int padding, MapCamera updateParams, LabelTextureCache builder) {
        float cameraRatio = updateParams.getMetersPerPixel();
        // Longer paths are first truncated by padding * metersPerPixel * 0.2.
        if (c.size() > 2) {
            c = c.truncate(padding * cameraRatio * 0.2f);
            c.size();
        }
        float screenWidth = builder.measureText(labelText, LabelTextureCache.boldFont, padding);
        float cameraWidth = updateParams.pixelsToMeters(screenWidth + 1, updateParams
                .getDistance());
        // Returns null for text of zero width, or when the text plus one pixel, converted to
        // meters at the camera distance, is longer than the whole path.
        if (screenWidth == 0) {
            return null;
        }
        if (cameraWidth > c.length()) {
            return null;
        }
        PathLabel pl = new PathLabel(path, labelText, path.getTags(), path.getPriority(), shiftRange,
                opaque, cameraRatio, (int) updateParams.getBearing(), c, padding,
                screenWidth, builder);
        if (pl.advanceToValidStage()) {
            return pl;
        }
        return null;
    }

    /**
     * Returns the part of sr between arc lengths clipFactorMin and clipFactorMax. The first loop
     * subtracts segment lengths until it reaches the segment holding the start. It interpolates
     * the start point a there unless the start lies within 0.0001 of a vertex. The second loop
     * finds the end point b the same way. For example, two segments of length 10 clipped to 5..15
     * give the midpoint of segment 0, vertex 1 and the midpoint of segment 1.
     */
    static CoordList clipPath(CoordList sr, float clipFactorMin, float clipFactorMax) {
        Vector2 a = SCRATCH.scratchE;
        Vector2 b = SCRATCH.scratchF;
        Vector2 v = SCRATCH.scratchG;
        Vector2 uniqueVertex = SCRATCH.scratchH;
        boolean point1 = false;
        boolean point2 = false;
        int count = sr.size() - 1;
        int segment = 0;
        // find the segment holding the leading endpoint
        while (segment < count) {
            float segmentLength = sr.segmentLength(segment);
            clipFactorMin -= segmentLength;
            if (!(clipFactorMin <= 0.0001f)) {
                clipFactorMax -= segmentLength;
                segment++;
                continue;
            }
            if (clipFactorMin < -0.0001f) {
                /* calculate leading endpoint on path */
                point1 = true;
                sr.getPoint(segment, uniqueVertex);
                sr.getPoint(segment + 1, v);
                Vector2.lerp(uniqueVertex, v, clipFactorMin / segmentLength + 1.0f, a);
            }
            break;
        }
        int last = segment;
        while (last < count) {
            float segmentLength = sr.segmentLength(last);
            clipFactorMax -= segmentLength;
            if (!(clipFactorMax <= 0.0001f)) {
                last++;
                continue;
            }
            if (clipFactorMax < 0.0001f) {
                // calculate trailing endpoint on path
                sr.getPoint(last, uniqueVertex);
                sr.getPoint(last + 1, v);
                Vector2.lerp(uniqueVertex, v, 1.0f + clipFactorMax / segmentLength, b);
                point2 = true;
            }
            break;
        }
        segment++;
        // Three array slots per point: the copied vertices from the one after the start segment
        // through last, plus any interpolated ends.
        int[] points = new int[3 * (last - segment + 1 + (point1 ? 1 : 0) + (point2 ? 1 : 0))];
        int index = 0;
        if (point1) {
            a.writeTo(points, index);
            index++;
        }
        for (; segment <= last; ++segment) {
            sr.getPoint(segment, v);
            v.writeTo(points, index);
            index++;
        }
        if (point2) {
            b.writeTo(points, index);
        }
        return CoordList.fromArray(points);
    }

    private void buildCorners(GlFrame rc) {
        float halfHeight = renderData.getPixelScale() * size * .5f;
        // A two-point path becomes a single quad with the whole texture width mapped end to end;
        // longer paths are split by buildOutline.
        if (path.size() == 2) {
            Vector2 tmpA = SCRATCH.scratchA;
            Vector2 tmpB = SCRATCH.scratchB;
            path.getPoint(0, tmpA);
            path.getPoint(1, tmpB);
            segments = new Navigator[] {
                new Navigator(tmpA, tmpB, halfHeight)
            };
            leftBuffer.ensureCapacity(4);
            rightBuffer.ensureCapacity(4);
            float w = renderData.getWidth();
            float h = renderData.getHeight();
            leftBuffer.addTexCoord(0, 0);
            leftBuffer.addTexCoord(0, h);
            leftBuffer.addTexCoord(w, 0);
            leftBuffer.addTexCoord(w, h);
            // reversed texture coordinates for reading the path the other way
            rightBuffer.addTexCoord(w, h);
            rightBuffer.addTexCoord(w, 0);
            rightBuffer.addTexCoord(0, h);
            rightBuffer.addTexCoord(0, 0);
            return;
        }
        buildOutline(rc, path, halfHeight);
    }

    private void drawSegment(GlFrame rc, MapCamera updateParams, Navigator tmpC, float theta) {
        GL10 gl = rc.getGl();
        Vector2 tmpA = SCRATCH.scratchA;
        Vector2 tmpB = SCRATCH.scratchB;
        // Place the quad relative to the camera target, then orient and scale it.
        updateParams.fillTarget(tmpB);
        Vector2.subtract(tmpC.origin, tmpB, tmpA);
        float toTilePixels = updateParams.getInvScale();
        gl.glTranslatef(tmpA.getX() * toTilePixels, tmpA.getY() * toTilePixels, tmpA.getZ()
                * toTilePixels);
        // Rotating by 90 - angle lines the unit quad up with the segment. A nonzero theta also
        // tips the quad about its own x axis, and the scale stretches it to the segment's length
        // and width in tile pixels.
        gl.glRotatef(90 - tmpC.angle, 0.0f, // x
                0.0f, // y
                1.0f); // z
        if (theta != 0.0f) {
            gl.glRotatef(
                    theta, 1.0f, // x
                    0.0f, // y
                    0.0f); // z
        }
        gl.glScalef(tmpC.length * toTilePixels, // x
                toTilePixels * tmpC.width, // y
                1.0f); // z
        // Draws the four vertices as a triangle strip, using the texture coordinates the caller
        // bound at this quad's offset.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Snaps each path vertex to a character boundary, so that no letter is split across a bend.
     * Vertex positions and cumulative character widths are both normalised to 0..1. Each vertex
     * takes the nearest boundary from findSegment, and that fraction times the texture width is
     * its u coordinate. For example, vertices at 0, 0.45 and 1 with boundaries 0, 0.25, 0.5, 0.75
     * and 1 map to 0, 0.5 and 1.
     */
    private void buildOutline(GlFrame rc, CoordList r, float halfHeight) {
        Vector2 a = SCRATCH.scratchA;
        Vector2 b = SCRATCH.scratchB;
        int count = r.size();
        leftBuffer.ensureCapacity(4 * (count - 1));
        rightBuffer.ensureCapacity(4 * (count - 1));
        segments = new Navigator[count - 1];
        float[] l = new float[count];
        l[0] = 0.0f;
        r.getPoint(0, a);
        int i;
        for (i = 0; i < count - 1; ++i) {
            r.getPoint(i + 1, b);
            segments[i] = new Navigator(a, b, halfHeight);
            l[i + 1] = l[i] + a.distanceTo(b);
            // a and b swap, so the end point just read becomes the next segment's start without a
            // copy.
            Vector2 t = a;
            a = b;
            b = t;
        }
        float[] clipFactor = builder.getCharWidths(label, style, padding, built);
        // Dividing by the last entry scales the character positions so that the final one is 1.
        float scale = 1.0f / clipFactor[clipFactor.length - 1];
        for (i = 0; i < clipFactor.length; ++i) {
            clipFactor[i] *= scale;
        }
        float[] r2 = new float[count];
        scale = 1.0f / l[l.length - 1];
        for (i = 0; i < count; ++i) {
            l[i] *= scale;
            // r2 holds the same fractions measured from the far end, for the reversed buffer.
            r2[count - 1 - i] = 1.0f - l[i];
        }
        int j = i = 0;
        // Both searches only move forward, because the vertex fractions rise with k.
        for (int k = 0; k < count; ++k) {
            i = findSegment(l[k], clipFactor, i);
            l[k] = clipFactor[i];
            j = findSegment(r2[k], clipFactor, j);
            r2[k] = clipFactor[j];
        }
        float w = renderData.getWidth();
        float h = renderData.getHeight();
        for (i = 0; i < count; ++i) {
            float a2 = l[i] * w;
            float b2 = r2[count - i - 1] * w;
            leftBuffer.addTexCoord(a2, 0);
            leftBuffer.addTexCoord(a2, h);
            rightBuffer.addTexCoord(b2, h);
            rightBuffer.addTexCoord(b2, 0);
        }
    }

    /**
     * Paths with fewer than three points return false. Each later segment's bearing is compared
     * with the first segment's bearing, and a difference between 60 and 300 counts as a sharp
     * turn, so differences near 360 count as small.
     */
    static boolean hasSharpTurn(CoordList c) {
        int lastPoint = c.size() - 1;
        if (lastPoint < 2) {
            return false;
        }
        final float base = c.bearing(0);
        for (int j = 1; j < lastPoint; ++j) {
            float bend = Math.abs(c.bearing(j) - base);
            if (bend > 60.0f && bend < 300.0f) {
                return true;
            }
        }
        return false;
    }

    private CoordList computePath() {
        CoordList c = computeClipped();
        int lastPoint = c.size();
        if (lastPoint > 2) {
            // Each segment needs at least three label characters. For example, a four-point path
            // is kept only for labels of 9 or more characters.
            if ((lastPoint - 1) * 3 > label.length()) {
                return null;
            }
            if (hasSharpTurn(c)) {
                return null;
            }
        }
        return c;
    }

    private CoordList computeClipped() {
        int lastPoint = baseline.size() - 1;
        // Stage 0 takes the first segment longer than spacing and starts the text a quarter of the
        // slack in. For example, a segment of 100 with spacing 60 gives factor 0.4, a start 10
        // from one end and an end 30 from the other. When no segment is long enough, the method
        // falls through to stage 1.
        if (stage == 0) {
            // first try a single segment long enough for the text
            for (int segment = 0; segment < lastPoint; ++segment) {
                float segmentLength = baseline.segmentLength(segment);
                if (segmentLength > spacing) {
                    Vector2 tmpA = SCRATCH.scratchA;
                    Vector2 tmpB = SCRATCH.scratchB;
                    Vector2 tmpC = SCRATCH.scratchC;
                    Vector2 tmpD = SCRATCH.scratchD;
                    baseline.getPoint(segment, tmpC);
                    baseline.getPoint(segment + 1, tmpD);
                    float factor = (segmentLength - spacing) / segmentLength;
                    Vector2.lerp(tmpC, tmpD, .25f * factor, tmpA);
                    Vector2.lerp(tmpD, tmpC, .75f * factor, tmpB);
                    return CoordList.of(tmpA, tmpB);
                }
            }
            stage = 1;
        }
        float totalLength = baseline.length();
        if (stage == 1) {
            float maxClip = (totalLength - spacing) * 0.25f;
            return clipPath(baseline, maxClip, maxClip + spacing);
        }
        if (stage == 2) {
            // Stage 2 starts 2 * size * padding from the path start, pulled back so the text still
            // fits; stage 3 ends that far before the path end, floored at 0.
            float minClip = Math.min(2 * size * padding, totalLength - spacing);
            return clipPath(baseline, minClip, minClip + spacing);
        }
        assert stage == 3;
        float maxClp = Math.max(0, totalLength - spacing - 2 * size * padding);
        return clipPath(baseline, maxClp, maxClp + spacing);
    }

    private void buildMesh() {
        Vector2 a = SCRATCH.scratchA;
        Vector2 d = SCRATCH.scratchB;
        Vector2 tmpC = SCRATCH.scratchC;
        Vector2 tmpD = SCRATCH.scratchD;
        int count = path.size();
        // Each vertex is pushed sideways by size * padding * 0.925 along the perpendicular of its
        // incoming segment; the first vertex uses the first segment. One side fills the array
        // forward and the other fills it backward from the end, so the vertices run around the
        // outline in order.
        float h = size * padding * 1.85f / 2.0f;
        Vector2[] vertices = new Vector2[2 * count];
        path.getPoint(0, tmpD);
        // compute potentially concave outline
        for (int i = 1; i < count; ++i) {
            path.getPoint(i, tmpC);
            Vector2.subtract(tmpC, tmpD, a);
            GeometryUtils.setPerpendicular(a, h, d);
            vertices[i] = tmpC.plus(d);
            vertices[2 * count - i - 1] = tmpC.minus(d);
            if (i == 1) {
                vertices[0] = tmpD.plus(d);
                vertices[2 * count - 1] = tmpD.minus(d);
            }
            tmpD.set(tmpC);
        }
        mesh = new Polygon(vertices);
    }

    /**
     * draw calls this lazily on its first pass. sharpTurn is set when a quad's angle differs from
     * the first quad's angle by between 30 and 330 degrees, and it later disables tilting.
     */
    void prepare(GlFrame rc, int colorScheme) {
        built = true;
        style = LabelTextureCache.boldFont;
        renderData = builder.getTexture(rc, label, style, padding, solidColor(colorScheme),
                haloColor(colorScheme));
        buildCorners(rc);
        if (segments.length > 1) {
            float lastAngle = segments[0].angle;
            for (int l = 1; l < segments.length; ++l) {
                float bend = Math.abs(segments[l].angle - lastAngle);
                if (bend > 30.0f && bend < 330.0f) {
                    sharpTurn = true;
                    break;
                }
            }
        }
        initialized = true;
    }

    @Override
    public void draw(GlFrame rc, MapCamera updateParams, int colorScheme, int pass) {
        if (!initialized) {
            prepare(rc, colorScheme);
        }
        // Only pass 0 draws; an empty segment array also skips drawing.
        if (pass != 0 || segments.length <= 0) {
            return;
        }
        GL10 gl = rc.getGl();
        rc.beginFill();
        rc.enableTexturing();
        rc.disableDepthTest();
        VertexBuffer.textured.bindVertices(gl);
        // The blend factors expect premultiplied alpha, and replace mode uses the texel colors
        // unchanged.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        renderData.bind(gl);
        computeOffset(updateParams);
        float xd = offsetVec[0];
        float yd = offsetVec[1];
        // delta is sign(xd) * (1 - |yd| / length): near ±1 for a path that runs horizontally on
        // screen and near 0 for a vertical one. For example, xd = -3 and yd = 4 give -0.2.
        float delta = (xd >= 0.0f) ? 1.0f : -1.0f;
        delta *= 1.0f - ((yd * (yd >= 0.0f ? 1.0f : -1.0f)) / FloatMath.sqrt(xd * xd + yd * yd));
        // Once reversed, the label stays reversed until delta reaches 0.001, and it switches to
        // reversed only below -0.001, so values near zero keep the current direction.
        if (activeBuffer == rightBuffer) {
            activeBuffer = delta < 0.001f ? rightBuffer : leftBuffer;
        } else {
            activeBuffer = delta < -0.001f ? rightBuffer : leftBuffer;
        }
        // The label tilts with the camera only when there is no sharp turn and |delta| > 0.75,
        // with the sign taken from the reading direction.
        float tilt = !sharpTurn && (delta > .75f || delta < -.75f) ? delta
                * updateParams.getTilt() : 0.0f;
        for (int i = 0; i < segments.length; ++i) {
            // Quad i starts at vertex 2*i, because neighbouring quads share a pair of texture
            // coordinates.
            activeBuffer.bindTexCoordsAt(gl, 2 * i);
            gl.glPushMatrix();
            drawSegment(rc, updateParams, segments[i], tilt);
            gl.glPopMatrix();
        }
    }

    @Override
    public boolean shouldDraw(MapCamera updateParams) {
        // Drawable only while metersPerPixel / size stays within 0.9..1.25. On success, rotation
        // records the bearing that shiftAmount reads.
        float drawScale = updateParams.getMetersPerPixel() / size;
        if (!(drawScale >= 0.9f && drawScale <= 1.25f)) {
            return false;
        }
        rotation = (int) updateParams.getBearing();
        return true;
    }

    @Override
    public boolean intersects(Shape target) {
        // Replaces the base bounds test: true only when target contains both end points of the
        // placed path.
        return target.contains(path.pointAt(0)) && target.contains(path.last());
    }

    @Override
    public boolean advanceStage(MapCamera updateParams) {
        // Moves past the current placement and searches onward; returns false when no stage
        // remains.
        stage += 1;
        return advanceToValidStage();
    }

    @Override
    public String getName() {
        return labelKey;
    }

    void computeOffset(MapCamera updateParams) {
        Vector2 a = SCRATCH.scratchA;
        Vector2 b = SCRATCH.scratchB;
        path.getPoint(0, a);
        path.lastPoint(b);
        updateParams.worldToScreen(a, offsetVec);
        float dx = offsetVec[0];
        float dy = offsetVec[1];
        updateParams.worldToScreen(b, offsetVec);
        offsetVec[0] -= dx;
        offsetVec[1] -= dy;
    }

    @Override
    public Shape getRegion() {
        return mesh;
    }

    @Override
    public void markDone() {
        super.markDone();
        // renderData is nulled so that a second call skips the release.
        if (renderData != null) {
            renderData.release();
            renderData = null;
        }
    }

    @Override
    public int getSortKey() {
        // A stage 0 placement adds 1, and shiftAmount adds more the further the path heading is
        // from the bearing.
        return super.getSortKey() + ((stage == 0) ? 1 : 0) + shiftAmount();
    }

    boolean advanceToValidStage() {
        while (stage < 4) {
            // Stages 2 and 3 end the search when the baseline is shorter than twice the text
            // length. On success, stage keeps the value that worked, so advanceStage resumes after
            // it.
            if (stage > 1 && baseline.length() / spacing < 2) {
                return false;
            }
            path = computePath();
            if (path != null) {
                buildMesh();
                pathHeading = computeHeading(path);
                return true;
            }
            stage += 1;
        }
        return false;
    }

    int shiftAmount() {
        int deltaIndex = Math.abs(rotation - pathHeading);
        float absDeltaDegrees = (float) deltaIndex;
        // Absolute sine of the heading difference in degrees, times shiftRange and truncated. The
        // result is 0 when the heading is aligned with or opposite to the bearing, about half of
        // shiftRange at 30 degrees, and near the full shiftRange at 90 degrees.
        return (int) (shiftRange * Math.abs(FloatMath.sin(absDeltaDegrees * 0.017453292f)));
    }

}
