package com.google.android.maps.driveabout.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.geo.proj.BoundingRect;
import app.geo.proj.CoordList;
import app.geo.proj.PolylineClipper;
import app.geo.proj.TriangleSlice;
import app.geo.proj.Vector2;
import com.google.android.maps.driveabout.vector.CameraTransforms;
import com.google.android.maps.driveabout.vector.GlFrame;
import com.google.android.maps.driveabout.vector.MapCamera;
import com.google.android.maps.driveabout.vector.TexCoordArray;
import com.google.android.maps.driveabout.vector.Texture;
import com.google.android.maps.driveabout.vector.TextureEnvStates;
import navigation2.RouteStep;
import navigation2.Trip;

/**
 * An overlay that displays a navigation arrow at user's current location.
 */
public class NavArrowOverlay extends NavigationOverlay {
  private final CoordList routeLine;
  private final Vector2 position;

  private Path arrowPath;
  private Paint outlinePaint;
  private Paint fillPaint;
  private Paint casingPaint;
  private Paint routePaint;

  /**
   * Points of the last drawn arrow, used to skip identical redraws; cleared with the texture.
   */
  private int[] lastPoints;

  private Texture texture;
  private int textureSize;
  /**
   * Holds the last camera zoom; -1 makes the first draw rebuild for any zoom above -0.9.
   */
  private float lastHeading = -1;

  /**
   * Scratch vectors reused on each rebuild to avoid allocation.
   */
  private final Vector2 tmpA = new Vector2();
  private final Vector2 tmpB = new Vector2();

  /**
   * Create an overlay that displays a navigation arrow.
   *
   * @param guidance the trip currently being navigated
   * @param position the current position; an unmatched GPS point
   */
  public NavArrowOverlay(Trip guidance, RouteStep position) {
    // Built once here; the overlay never rebuilds the route window for a new position.
    routeLine = buildSegment(guidance, position.getPoint());
    this.position = position.getLocation();
  }

  /**
   * Find the route segment to display around the current user position.
   *
   * @param mapCamera the current camera state
   * @param routeShape the route segment to examine
   * @param userPosition the current unprojection of the user's position
   * @param visibleRadius half the size of the box searched around the user
   *
   * @return the matching segment of <code>routeShape</code>, or null
   */
  static CoordList findRouteSegment(MapCamera mapCamera,
                                    CoordList routeShape,
                                    Vector2 userPosition,
                                    int visibleRadius) {
    // Search for segments that intersect the box around the user position
    Vector2 visibleBox = new Vector2(visibleRadius, visibleRadius);
    // Search box is 2 * visibleRadius on each side, centred on the user.
    BoundingRect screenBounds =
        new BoundingRect(userPosition.minus(visibleBox),
                         userPosition.plus(visibleBox));
    List<CoordList> candidates = new ArrayList<CoordList>();

    PolylineClipper pathFinder = new PolylineClipper(screenBounds);
    pathFinder.tracePaths(routeShape, candidates);

    // If one result, use it; if many, use the one containing the user position
    CoordList found = null;
    // No intersecting segment means no arrow.
    if (candidates.size() == 0) return null;
    if (candidates.size() == 1) {
      found = candidates.get(0);
    } else {
      // We have many candidates, so make an expensive choice.
      // Check to see if the user position is directly on top of any segment.
      for (int i = 0; i < candidates.size(); i++) {
        CoordList segment = candidates.get(i);
        for (int j = 0; j < segment.size(); j++) {
          if (segment.get(j).equals(userPosition)) {
            found = segment;
            break;
          }
        }

        // Break from outer loop
        if (found != null) break;
      }
    }

    // At least two points are needed because the arrow heading uses the last two.
    if (found != null && found.size() >= 2) return found;
    return null;
  }

  /**
   * Build the segment of route to display while navigating.
   *
   * @param guidance the trip currently being navigated
   * @param pointIndex the index of the current GPS location
   * @return the route points that compose the navigation overlay
   */
  static CoordList buildSegment(Trip guidance, int pointIndex) {
    // Roughly build a route segment reaching 2km either side of the point
    double distance = guidance.getCumulativeLength(pointIndex);
    // The window reaches 2000 length units back, clamped at 0; e.g. at 500 it spans 0 to 2499.
    double start = Math.max(0., distance - 2000.);
    int startIndex = guidance.indexForDistance(start);

    double end = distance + 2000. - 1.;
    // Two extra points past the end index, clamped so the slice never passes the shape's end.
    int endIndex = guidance.indexForDistance(end) + 2;
    endIndex = Math.min(guidance.getShape().size(), endIndex);

    return new TriangleSlice(guidance.getShape(),
                             startIndex,
                             endIndex).copy();
  }

  private void initPaints(float resolution) {
    int lineWidth = Math.round(4 * resolution);
    int length = Math.round(19 * resolution);
    int halfSize = Math.round(24 * resolution * 0.5f);
    int stroke = Math.round(2 * resolution);
    int inset = lineWidth / 2;

    arrowPath = new Path();
    // The base starts and ends at plus and minus inset so the arrow opens where the route line
    // joins it; the tip points to negative y before rotation.
    arrowPath.moveTo(inset, +1);
    arrowPath.lineTo(+halfSize, +1);
    arrowPath.lineTo(0.f, -length + 1);
    arrowPath.lineTo(-halfSize, +1);
    arrowPath.lineTo(-inset, +1);

    outlinePaint = new Paint();
    outlinePaint.setAntiAlias(true);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeJoin(Paint.Join.MITER);
    outlinePaint.setStrokeCap(Paint.Cap.BUTT);
    outlinePaint.setColor(0xff444444);
    outlinePaint.setStrokeWidth(stroke);

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(0xffffffff);

    casingPaint = new Paint();
    casingPaint.setAntiAlias(true);
    casingPaint.setStyle(Paint.Style.STROKE);
    casingPaint.setStrokeJoin(Paint.Join.ROUND);
    casingPaint.setStrokeCap(Paint.Cap.BUTT);
    casingPaint.setColor(0xff444444);
    // The casing is the line plus one stroke per side, e.g. 8 + 2 * 4 = 16 at resolution 2.0.
    casingPaint.setStrokeWidth(stroke * 2 + lineWidth);

    routePaint = new Paint();
    routePaint.setAntiAlias(true);
    routePaint.setStyle(Paint.Style.STROKE);
    routePaint.setStrokeJoin(Paint.Join.ROUND);
    routePaint.setStrokeCap(Paint.Cap.BUTT);
    routePaint.setColor(0xffffffff);
    routePaint.setStrokeWidth(lineWidth);

    textureSize = Texture.roundUpToPowerOfTwo(Math.round(170f * resolution), 64);
  }

  /**
   * points holds x,y pairs and needs at least one pair. The canvas is left translated and rotated,
   * so it should not be drawn on again.
   */
  private void drawArrow(Canvas canvas, int[] points, float theta) {
    Path strip = new Path();

    strip.moveTo(points[0], points[1]);
    for (int i = 2; i < points.length; i += 2) {
      strip.lineTo(points[i], points[i + 1]);
    }

    // Casing first so the white route line sits on top of it.
    canvas.drawPath(strip, casingPaint);
    canvas.drawPath(strip, routePaint);

    canvas.translate(points[points.length - 2], points[points.length - 1]);
    canvas.rotate(theta);
    canvas.drawPath(arrowPath, fillPaint);
    canvas.drawPath(arrowPath, outlinePaint);
  }

  private void rebuildTexture(GlFrame frame, MapCamera camera) {
    float resolution = camera.getResolution();
    float metersPerPixel = camera.getMetersPerPixel();
    // With a sagitta above about 166.7, i.e. 12 times it over 2000, no segment is searched and the
    // texture is dropped.
    float tolerableSagitta = metersPerPixel * resolution;

    if (outlinePaint == null) initPaints(resolution);

    // Only look for a route segment when zoomed in far enough
    CoordList displaySegment = null;
    if (2000f >= 12f * tolerableSagitta) {
      // The search radius is 32 sagittas, capped at 2000, e.g. a sagitta of 10 gives 320.
      int radius = Math.min(2000, (int) (tolerableSagitta * 32f));
      displaySegment = findRouteSegment(camera, routeLine, position, radius);
    }

    if (displaySegment == null) {
      releaseTexture();
      return;
    }

    int[] points = computeArrowPoints(camera,
                                      displaySegment,
                                      position,
                                      textureSize);

    // Unchanged geometry keeps the existing texture.
    if (lastPoints != null && Arrays.equals(lastPoints, points)) {
      // No changes to the arrow geometry
      return;
    }

    lastPoints = points;

    Vector2 a = tmpA;
    Vector2 b = tmpB;
    // The heading runs from the second-to-last point to the last one.
    displaySegment.getPoint(displaySegment.size() - 2, a);
    displaySegment.lastPoint(b);
    float theta = app.geo.proj.GeometryUtils.heading(a, b);

    Bitmap bitmap = Bitmap.createBitmap(textureSize,
                                        textureSize,
                                        Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0x00000000);

    Canvas canvas = new Canvas(bitmap);
    drawArrow(canvas, points, theta);

    // The old texture is freed before its replacement is made.
    releaseTexture();
    texture = new Texture(frame);
    texture.setFiltered(true);
    texture.loadBitmap(bitmap);
    // The bitmap is recycled once its pixels have been uploaded.
    bitmap.recycle();
  }

  /**
   * Calculate display-space points for given input CoordList.
   *
   * @param camera the camera details
   * @param displaySegment the source coordinates to transform
   * @param position the focal point of the resulting projection
   * @param textureSize the texture size in pixels
   */
  static int[] computeArrowPoints(MapCamera camera,
                                  CoordList displaySegment,
                                  Vector2 position,
                                  int textureSize) {
    // Output holds one x,y pair per input point, in texture pixels.
    int[] points = new int[displaySegment.size() * 2];
    float metersPerPixel = camera.getMetersPerPixel();
    // offset is the position minus half the texture's extent in meters, e.g. 256 px at 2 m/px
    // gives 256 m.
    Vector2 offset = position.minus(
        new Vector2((int)(textureSize * metersPerPixel * .5f),
                    (int)(textureSize * metersPerPixel * .5f)));

    float pixelsPerMeter = 1f / metersPerPixel;
    Path mask = new Path();
    Vector2 tmp = displaySegment.get(0);
    Vector2.subtract(tmp, offset, tmp);
    points[0] = Math.round(tmp.getX() * pixelsPerMeter);
    // y is flipped because bitmap rows grow downward.
    points[1] = textureSize -
        Math.round(tmp.getY() * pixelsPerMeter);

    for (int i = 1; i < displaySegment.size(); i++) {
      displaySegment.getPoint(i, tmp);
      Vector2.subtract(tmp, offset, tmp);
      points[i * 2] = Math.round(tmp.getX() * pixelsPerMeter);
      points[i * 2 + 1] = textureSize -
          Math.round(tmp.getY() * pixelsPerMeter);
    }
    return points;
  }

  /**
   * Clearing lastPoints here makes the next rebuild redraw even if the geometry matches; nothing
   * happens when no texture exists.
   */
  private void releaseTexture() {
    if (texture != null) {
      texture.release();
      texture = null;
      lastPoints = null;
    }
  }

  private void clearPaths() {
    arrowPath = null;
    outlinePaint = null;
    fillPaint = null;
    casingPaint = null;
    routePaint = null;
  }

  @Override
  public int getPriority() {
    return 205000;
  }

  @Override
  public void draw(GlFrame frame, MapCamera mapCamera, int mapWidth, int mapHeight) {
    // Drawn only when mapHeight is not positive and the position is inside the camera bounds.
    if (mapHeight <= 0 && mapCamera.getBounds().contains(position)) {
      GL10 gl = frame.getGl();
      float heading = mapCamera.getZoom();
      // Rebuild only when zoom has moved more than 0.1 since the last rebuild.
      if (heading > lastHeading + .1f || heading < lastHeading - .1f) {
        lastHeading = heading;
        rebuildTexture(frame, mapCamera);
      }

      if (texture != null) {
        gl.glPushMatrix();

        Vector2 unproject = position;

        // Half the texture size in meters, so the quad covers the ground the texture was drawn
        // for.
        float scale = textureSize * .5f * mapCamera.getMetersPerPixel();
        CameraTransforms.applyTransform(gl, mapCamera, unproject, scale);

        frame.pushState();
        frame.enableBlending();
        frame.enableTexturing();
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                     GL10.GL_REPLACE);
        TextureEnvStates.modulate.apply(gl);

        TexCoordArray.UNIT_TEXCOORDS.bindTexCoords(gl);
        texture.bind(gl);
        // Four vertices in a strip form the single textured quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        frame.popState();
        gl.glPopMatrix();
      }
    }
  }

  @Override
  public void onAttach() {
    // Drops the texture and paints and resets the zoom memory so the next draw rebuilds
    // everything.
    releaseTexture();
    clearPaths();
    lastHeading = -1;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof NavArrowOverlay)) return false;
    NavArrowOverlay that = (NavArrowOverlay)o;
    // Equality uses only position and routeLine, matching hashCode.
    return this.position.equals(that.position) &&
        this.routeLine.equals(that.routeLine);
  }

  @Override
  public int hashCode() {
    return 37 * position.hashCode() + routeLine.hashCode();
  }
}
