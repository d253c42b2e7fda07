/*
 * Turns a camera state (target, zoom, bearing, tilt, field of view and offset), plus view size and
 * resolution, into an eye position, view vectors and OpenGL-style matrices, and converts between
 * screen pixels and map coordinates. applyParams and setViewSize derive the focal length, eye
 * distance and effective target, then drop derived values. The eye, vectors, bounds and matrices
 * are rebuilt lazily by their getters on first use. The model matrix needs the eye and the tilt
 * vector, and the combined matrix needs all three base matrices. A dirty flag raised on each
 * change lets callers learn through consumeDirty when to rebuild their own data.
 */
package com.google.android.maps.driveabout.vector;

import android.opengl.Matrix;
import app.geo.proj.Quad;
import app.geo.proj.Vector2;

/**
 * A class that captures the state of the camera.
 */
public class MapCamera {
  /**
   * Reciprocal of ln 2; log2 multiplies a natural log by it.
   */
  private static final float INV_LN2 = (float) (1.0 / Math.log(2.0));

  // 1.3089969389957472 radians is 75 degrees, the maximum tilt.
  static final float HORIZON_LIMIT = 262144.0f * (float) Math.cos(1.3089969389957472);

  /**
   * Last applied state; it is null only while the constructor runs, which is why applyParams tests
   * it for null before comparing.
   */
  private CameraState params;
  /**
   * Distance from the eye to the target in world units, set by updateDistance from zoom, view
   * height, resolution and focal length.
   */
  private float distance;

  // Focal length for the current field of view.
  private float focalLength;

  // Cached eye position.
  private Vector2 cachedEye;

  // Cached tilt vector.
  private Vector2 cachedTiltVector;

  // Cached heading vector.
  private Vector2 cachedHeadingVector;

  // Cached view bounds.
  private Quad cachedBounds;

  // Unit Z vector.
  private final static Vector2 UP_VECTOR = new Vector2(0, 0, 1);

  public static final CameraState DEFAULT_PARAMS = new CameraState(
      new Vector2(0, 0),
      20.0f,
      0.0f,
      0.0f,
      30.0f,
      0.0f
      );

  /**
   * Display resolution used in the zoom-to-distance and zoom-for-scale conversions.
   */
  private float resolution;
  /**
   * The point the camera looks at: the params' own target when offset is zero, otherwise a
   * separate vector moved by updatePivot.
   */
  private Vector2 target;

  /**
   * A null matrix means stale; updateMatrices and the getters rebuild it on demand.
   */
  private float[] modelMatrix = null;
  private float[] projectionMatrix = null;
  private float[] viewportMatrix = null;
  private float[] mvpMatrix = null;
  private float[] invMvpMatrix = null;
  /**
   * Scratch space for screenToMap: the input point goes in slots 0 to 3 and the transformed result
   * in slots 4 to 7.
   */
  private float[] tmpVector = new float[8];

  private float fieldOfView;

  private int viewHeight;
  private int viewWidth;
  /**
   * Raised on any parameter or size change and cleared only by consumeDirty.
   */
  private boolean dirty;
  private final Thread owningThread;

  public MapCamera(CameraState params, int width, int height, float resolution) {
    this(params, width, height, resolution, null);
  }

  /**
   * @param params the camera's parameters
   * @param width the camera's width in pixels
   * @param height the camera's height in pixels
   * @param resolution the display's resolution
   * @param owningThread the owning thread
   */
  public MapCamera(CameraState params, int width, int height, float resolution,
      Thread owningThread) {
    // Size and resolution are stored before applyParams because updateDistance reads them.
    viewHeight = height;
    viewWidth = width;
    this.resolution = resolution;
    this.owningThread = owningThread;

    applyParams(params);
  }

  /**
   * Projection and viewport depend only on field of view and view size, so only callers that
   * change those pass true; everything that depends on the eye is cleared on every call.
   */
  private void invalidateCaches(boolean projectionDirty) {
    cachedEye = null;
    cachedTiltVector = null;
    cachedHeadingVector = null;
    cachedBounds = null;

    modelMatrix = null;
    mvpMatrix = null;
    invMvpMatrix = null;

    if (projectionDirty) {
      projectionMatrix = null;
      viewportMatrix = null;
    }
  }

  /**
   * Fills in any missing base matrix, then composes viewport × projection × model, so a world
   * point passes through the model matrix first and ends in screen pixels; the inverse serves
   * screenToMap.
   */
  private void updateMatrices() {
    if (modelMatrix == null) {
      updateViewMatrix();
    }
    if (projectionMatrix == null) {
      updateProjection();
    }
    if (viewportMatrix == null) {
      updateViewport();
    }

    mvpMatrix = new float[16];
    float[] tmp = new float[16];

    Matrix.multiplyMM(tmp, 0, viewportMatrix, 0, projectionMatrix, 0);
    Matrix.multiplyMM(mvpMatrix, 0, tmp, 0, modelMatrix, 0);

    // The intermediate product is no longer needed, so its array is reused to hold the inverse
    // that invertM writes.
    invMvpMatrix = tmp;

    Matrix.invertM(invMvpMatrix, 0, mvpMatrix, 0);
  }

  // Matrix math functions.
  static float log2(float v) {
    // Example: log2(8) is ln 8 × (1 / ln 2) = 3.
    return (float) Math.log(v) * INV_LN2;
  }

  // Builds a look-at matrix from the eye towards the origin.
  private static void setLookAt(float[] m, float ex, float ey, float ez,
      float upX, float upY, float upZ) {
    // The eye is given relative to the look-at point, which sits at the origin, so the forward
    // direction is simply the negated eye.
    float fx = -ex;
    float fy = -ey;
    float fz = -ez;
    float rlf = 1.f / Matrix.length(fx, fy, fz);
    fx *= rlf;
    fy *= rlf;
    fz *= rlf;
    // The side axis is forward × up and the corrected up is side × forward; if up were parallel to
    // forward the side vector would have zero length.
    float sx = fy * upZ - fz * upY;
    float sy = fz * upX - fx * upZ;
    float sz = fx * upY - fy * upX;
    float rls = 1.0f / Matrix.length(sx, sy, sz);
    sx *= rls;
    sy *= rls;
    sz *= rls;
    float ux = sy * fz - sz * fy;
    float uy = sz * fx - sx * fz;
    float uz = sx * fy - sy * fx;
    // Stored column-major, so side, up and negated forward form the rotation's rows.
    m[0] = sx;
    m[1] = ux;
    m[2] = -fx;
    m[3] = 0.0f;
    m[4] = sy;
    m[5] = uy;
    m[6] = -fy;
    m[7] = 0.0f;
    m[8] = sz;
    m[9] = uz;
    m[10] = -fz;
    m[11] = 0.0f;
    m[12] = 0.0f;
    m[13] = 0.0f;
    m[14] = 0.0f;
    m[15] = 1.0f;

    // Moves the eye to the origin before the rotation is applied.
    Matrix.translateM(m, 0, -ex, -ey, -ez);
  }


  // Returns the maximum tilt in degrees for the given eye altitude.
  public static float scaleToTilt(float scale) {
    // Below HORIZON_LIMIT the tilt is acos(scale / 262144) in degrees, which exceeds 75 there;
    // e.g. scale 26214.4 gives acos(0.1) ≈ 84.3°, while any scale at or above the limit gives 75.
    float tilt = 75.0f;
    if (scale < HORIZON_LIMIT) {
      float tilt_rads = (float) Math.acos(scale / 262144.0f);
      tilt = tilt_rads * 57.29578f;
    }

    return tilt;
  }

  private void applyParams(CameraState params) {
    // Equal params are ignored entirely, leaving the caches and the dirty flag as they were.
    if (this.params == null || !this.params.equals(params)) {
      this.dirty = true;

      // Focal length is 0.5 / tan(fov / 2), in view heights; a 30° field of view gives about
      // 1.866. It must be set before updateDistance, which multiplies by it.
      if (this.params == null || params.getFieldOfView() != fieldOfView) {
        // Recalculate focal length.
        focalLength = (float) (0.5f / Math.tan(
            params.getFieldOfView() * (Math.PI / 180.0f) * 0.5f));

        // Set the field of view.
        this.fieldOfView = params.getFieldOfView();
        invalidateCaches(true);
      } else {
        invalidateCaches(false);
      }

      // Params are stored before updateDistance and updatePivot, which read them.
      this.params = params;
      updateDistance();

      if (this.params.getOffset() != 0) {
        // A fresh vector is allocated so that shifting the pivot leaves the params' target
        // untouched.
        this.target = new Vector2();
        updatePivot();
      } else {
        // Reference target directly.
        this.target = this.params.getTarget();
      }
    }
  }

  private void updatePivot() {
    double heading = params.getBearing() * (Math.PI / 180.0);
    double tilt = params.getTilt() * (Math.PI / 180.0);
    double groundTilt = params.getOffset() * (Math.PI / 180.0);

    // groundDistance = distance × (sin t − tan(t − offset) × cos t); when the offset equals the
    // tilt the tangent term vanishes and the shift is distance × sin t.
    double groundDistance = distance * (Math.sin(tilt)
        - Math.tan(tilt - groundTilt) * Math.cos(tilt));
    // Bearing 0 puts the whole shift on y; the offsets are truncated to whole units.
    int offsetX = (int) (Math.sin(heading) * groundDistance);
    int offsetY = (int) (Math.cos(heading) * groundDistance);

    Vector2 center = params.getTarget();
    target.set(center.getX() + offsetX, center.getY() + offsetY);
  }

  /**
   * distance = 2^(30 − zoom) × viewHeight / (256 × resolution) × focalLength; e.g. zoom 20, height
   * 512, resolution 1 and f ≈ 1.866 give 1024 × 2 × 1.866 ≈ 3822.
   */
  private void updateDistance() {
    // Cast to double here for overflow reasons.
    distance = (float) (Math.pow(2, 30.0f - params.getZoom())
        * ((double) viewHeight / (256.0f * resolution)))
        * focalLength;
  }

  /**
   * Builds the perspective projection matrix.
   */
  private void updateProjection() {
    // Builds a symmetric frustum: the vertical half-extent at the near plane comes from the field
    // of view, and the horizontal extent is scaled by the aspect ratio.
    projectionMatrix = new float[16];

    float aspectRatio = getAspectRatio();
    // updateViewMatrix divides positions by the eye's height, so these near and far planes are
    // measured in units of that height.
    float zNear = 0.1f;
    float top = zNear *
        (float) Math.tan(params.getFieldOfView() * (Math.PI / 180.0f) * 0.5f);
    float bottom = -top;
    float left = bottom * aspectRatio;
    float right = top * aspectRatio;

    float zFar = 20.0f;

    Matrix.frustumM(projectionMatrix, 0,
        left, right, bottom, top, zNear, zFar);
  }

  /**
   * The eye's offset from the target is scaled by 1 / eye height so the view works in
   * altitude-relative units; the tilt vector serves as the up direction.
   */
  private void updateViewMatrix() {
    modelMatrix = new float[16];
    float invScale = getInvScale();

    Vector2 lookAt = target;
    Vector2 eyePos = getEyePosition().minus(lookAt);
    float ex = eyePos.getX() * invScale;
    float ey = eyePos.getY() * invScale;
    float ez = eyePos.getZ() * invScale;
    float upX = 0.f;
    float upY = 0.f;
    float upZ = 0.f;

    {
      Vector2 up = getTiltVector();
      upX = up.getX();
      upY = up.getY();
      upZ = up.getZ();
    }

    setLookAt(modelMatrix, ex, ey, ez,
        upX, upY, upZ);
  }

  private void updateViewport() {
    viewportMatrix = new float[16];

    // Maps normalized device coordinates to screen pixels (y pointing down).
    viewportMatrix[0] = viewWidth * .5f;
    // Example with an 800 × 600 view: device x −1 maps to 0 and +1 to 800; device y +1 maps to row
    // 0 and −1 to row 600.
    viewportMatrix[5] = viewHeight * -.5f;
    viewportMatrix[10] = 1.f;
    viewportMatrix[15] = 1.f;
    viewportMatrix[12] = viewWidth * .5f;
    viewportMatrix[13] = viewHeight * .5f;
  }

  /**
   * Converts a distance in pixels to a distance in world units, given a distance to the eye.
   */
  public float pixelsToMeters(float pixels, float distance) {
    // Pixels scale with distance over focalLength × viewHeight; metersToPixels is the inverse.
    return distance * pixels / (focalLength * viewHeight);
  }

  /**
   * Converts a distance in world units to a distance in pixels.
   */
  public float metersToPixels(float meters, float distance) {
    return (focalLength * meters * viewHeight) / distance;
  }


  /**
   * Converts a screen coordinate to its equivalent world coordinate.
   *
   * @param sx the horizontal screen coordinate
   * @param sy the vertical screen coordinate
   * @return the equivalent map coordinates, or {@code null} if no such coordinates
   *         exist
   */
  public Vector2 screenToMap(int sx, int sy) {
    // invalidateCaches clears invMvpMatrix together with the other matrices, so a null here means
    // every derived matrix may be stale.
    if (invMvpMatrix == null) {
      updateMatrices();
    }

    float[] temp = tmpVector;

    // Unprojects a point at device depth 1 through the inverse matrix and divides by w, giving a
    // point on the pixel's ray in target-relative, height-scaled units.
    temp[0] = sx;
    temp[1] = sy;
    temp[2] = 1.0f;
    temp[3] = 1.0f;

    Matrix.multiplyMV(temp, 4, invMvpMatrix, 0, temp, 0);

    float invW = 1.0f / temp[7];
    double wpx = temp[4] * invW;
    double wpy = temp[5] * invW;
    double wpz = temp[6] * invW;
    Vector2 maxVector;
    // A scaled height of 1 or more means the ray does not descend from the eye, so it never meets
    // the ground and null is returned.
    if (wpz >= 1.0) {
      maxVector = null;
    } else {
      Vector2 eye = getEyePosition();
      int ex = eye.getX();
      int ey = eye.getY();
      int ez = eye.getZ();
      // rc is the ray parameter at which the height falls from the eye's height to zero; the hit
      // point is scaled back by ez, shifted by the target and truncated to ints.
      double rc = 1f / (1.0 - wpz);
      int mx = (int) (rc * (wpx * ez + target.getX() - ex) + ex);
      int my = (int) (rc * (wpy * ez + target.getY() - ey) + ey);
      maxVector = new Vector2(mx, my);
    }

    return maxVector;
  }

  /**
   * Resizes this camera to fit the given active drawing area in pixels.
   */
  public void setViewSize(int activeWidth, int activeHeight, float resolution) {
    // The flag is raised even when the size is unchanged.
    this.dirty = true;
    // Clamped to at least 1 so the aspect ratio and the viewport never divide by zero or scale to
    // zero.
    this.viewWidth = Math.max(1, activeWidth);
    this.viewHeight = Math.max(1, activeHeight);
    this.resolution = resolution;
    // Distance must be updated before the pivot, which is computed from it; both size-dependent
    // matrices are then dropped.
    updateDistance();
    updatePivot();

    invalidateCaches(true);
  }

  /**
   * Update the params for this camera.
   *
   */
  public void setParams(CameraState params) {
    applyParams(params);
  }

  /**
   * Copies the target into {@code t}.
   *
   * @param t a {@link Vector2} object
   */
  public void fillTarget(Vector2 t) {
    // Copies the effective, pivot-shifted target, unlike getCenter.
    t.set(target);
  }

  void worldToScreen(Vector2 v, float[] out) {
    if (mvpMatrix == null) {
      updateMatrices();
    }

    Vector2 eye = getEyePosition();
    int ez = eye.getZ();

    // Points are taken relative to the target, matching updateViewMatrix, and w is set to the eye
    // height so the homogeneous divide applies the same 1 / height scaling. out needs at least
    // eight slots, and only slots 0 and 1 hold the pixel result.
    out[0] = v.getX() - target.getX();
    out[1] = v.getY() - target.getY();
    out[2] = v.getZ();
    out[3] = ez;
    Matrix.multiplyMV(out, 4, mvpMatrix, 0, out, 0);

    float invW = 1.0f / out[7];
    out[0] = out[4] * invW;
    out[1] = out[5] * invW;
  }

  /**
   * If the camera is dirty, resets its state and returns {@code true}; else returns {@code false}.
   * Callers can use this to conditionally discard cached values.
   */
  public boolean consumeDirty() {
    boolean wasDirty = this.dirty;

    this.dirty = false;

    return wasDirty;
  }

  public Vector2 getTarget() {
    return Vector2.copyOf(target);
  }

  public int[] worldToScreenInt(Vector2 v) {
    float[] out = new float[8];
    worldToScreen(v, out);
    // Rounds each coordinate to the nearest pixel.
    return new int[] { Math.round(out[0]), Math.round(out[1]) };
  }

  /**
   * Calculates the zoom level for {@code scale}.
   */
  public float zoomForScale(float scale, float mercatorScale) {
    // Inverts the zoom-to-distance relation without the focal length; e.g. scale / mercatorScale =
    // 1/256 at resolution 1 gives log2(1) = 0 and zoom 30.
    return 30.0f - log2(scale / mercatorScale * (256.0f * resolution));
  }

  public Vector2 getCenter() {
    // Returns the params' target, not the pivot-shifted one.
    return params.getTarget();
  }

  public Quad getBoundsForTilt(float tilt) {
    // Constrain the tilt by the maximum allowed tilt for the current eye altitude.
    tilt = Math.min(tilt, scaleToTilt(getEyePosition().getZ()));

    // The eye height serves as the scale when capping the tilt. The tilt beyond the camera's own
    // tilt becomes a row offset of tan(angle) × viewHeight × focalLength above the center row;
    // e.g. an extra fov / 2 gives h / 2 and h1 = 0, the top row.
    float camTiltAngle = 0.017453292f * (tilt - params.getTilt());
    float num = viewHeight * focalLength;
    int offset = Math.round((float) Math.tan(camTiltAngle) * num);
    int h1 = viewHeight / 2 - offset;
    int h2 = viewHeight;
    // Corners are bottom-left, bottom-right, upper-left and upper-right; a corner whose ray misses
    // the ground comes back null.
    return Quad.of(screenToMap(0, h2),
        screenToMap(viewWidth, h2),
        screenToMap(0, h1),
        screenToMap(viewWidth, h1));
  }

  public float getFieldOfView() {
    return params.getFieldOfView();
  }

  public int getViewWidth() {
    return viewWidth;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof MapCamera) {
      MapCamera other = (MapCamera) o;
      // Matrices, vectors and cached bounds derive from these fields, so they are left out;
      // hashCode mixes the same fields.
      return this.distance == other.distance
          && this.params.equals(other.params)
          && this.viewHeight == other.viewHeight
          && this.viewWidth == other.viewWidth
          && this.resolution == other.resolution;
    }
    return false;
  }

  public int getViewHeight() {
    return viewHeight;
  }

  public float getResolution() {
    return resolution;
  }

  public float getDistance() {
    return distance;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Float.floatToIntBits(distance);
    result = prime * result + viewHeight;
    result = prime * result + viewWidth;
    result = prime * result + Float.floatToIntBits(resolution);
    result = prime * result + ((params == null) ? 0 : params.hashCode());
    return result;
  }

  public float getBearing() {
    return params.getBearing();
  }

  public float getTilt() {
    return params.getTilt();
  }

  public float getZoom() {
    return params.getZoom();
  }

  public Vector2 getEyePosition() {
    if (cachedEye == null) {
      // The bearing becomes a math angle measured from the x axis, 90 − bearing, wrapped once into
      // the range 0 to 360.
      double headingNorth = 90.0 - params.getBearing();
      if (headingNorth < 0) {
        headingNorth += 360.0f;
      } else if (headingNorth >= 360.0f) {
        headingNorth -= 360.0f;
      }
      double tilt = params.getTilt() * (Math.PI / 180.0f);
      double heading = headingNorth * (Math.PI / 180.0f);

      double cosTilt = Math.cos(tilt);
      double cosHeading = Math.cos(heading);
      double sinTilt = Math.sin(tilt);
      double sinHeading = Math.sin(heading);

      // The eye sits behind the view direction at horizontal distance d × sin(tilt) and height d ×
      // cos(tilt), rounded to ints, and is then moved by the target; e.g. bearing 0, tilt 30 and
      // distance 1000 give an offset of (0, −500, 866).
      int eyex = (int) Math.round(-distance * sinTilt * cosHeading);
      int eyey = (int) Math.round(-distance * sinTilt * sinHeading);
      int eyez = (int) Math.round(+distance * cosTilt);

      cachedEye = new Vector2(eyex, eyey, eyez);
      Vector2.add(cachedEye, target, cachedEye);
    }
    return cachedEye;
  }

  public Vector2 getHeadingVector() {
    if (cachedHeadingVector == null) {
      Vector2 eyePos = getEyePosition();

      // With zero tilt, or with the eye straight above the target, target − eye is vertical and
      // its cross product with up would be zero, so the bearing is used instead.
      if ((params.getTilt() == 0)
          || (eyePos.getX() == target.getX() && eyePos.getY() == target.getY())) {
        double headingNorth = -params.getBearing();
        if (headingNorth < 0) {
          headingNorth += 360.0f;
        } else if (headingNorth >= 360.0f) {
          headingNorth -= 360.0f;
        }
        double heading = headingNorth * (Math.PI / 180.0f);

        double cosHeading = Math.cos(heading);
        double sinHeading = Math.sin(heading);
        int heading_x = (int) (65536.0f * cosHeading);
        int heading_y = (int) (65536.0f * sinHeading);
        cachedHeadingVector = new Vector2(heading_x, heading_y);
      } else {
        // Otherwise this is the horizontal axis perpendicular to the view direction; for bearing 0
        // both branches point along +x, scaled to 65536.
        Vector2 heading = target.minus(eyePos)
            .cross(UP_VECTOR); // Rotate to XY plane
        Vector2.setLength(heading, 65536.0f, heading);
        cachedHeadingVector = heading;
      }
    }
    return cachedHeadingVector;
  }

  /**
   * Returns the up vector of the view.
   */
  public Vector2 getTiltVector() {
    if (cachedTiltVector == null) {
      Vector2 eyePos = getEyePosition();

      // Same fallback as getHeadingVector: for a vertical view the up direction comes from the
      // bearing, e.g. (0, 65536) at bearing 0, which keeps setLookAt's side vector nonzero.
      if ((params.getTilt() == 0)
          || (eyePos.getX() == target.getX() && eyePos.getY() == target.getY())) {
        double headingNorth = 90.0 - params.getBearing();
        if (headingNorth < 0) {
          headingNorth += 360.0f;
        } else if (headingNorth >= 360.0f) {
          headingNorth -= 360.0f;
        }
        double heading = headingNorth * (Math.PI / 180.0f);

        double cosHeading = Math.cos(heading);
        double sinHeading = Math.sin(heading);
        int tilt_x = (int) (65536.0f * cosHeading);
        int tilt_y = (int) (65536.0f * sinHeading);
        cachedTiltVector = new Vector2(tilt_x, tilt_y);
      } else {
        Vector2 dir = target.minus(eyePos);
        Vector2.setLength(dir, 16384.0f, dir);

        // Otherwise heading × view direction gives an up vector perpendicular to both, rescaled to
        // 65536.
        Vector2 heading = getHeadingVector();
        Vector2 tiltVector = heading.cross(dir);
        Vector2.setLength(tiltVector, 65536.0f, tiltVector);
        cachedTiltVector = tiltVector;
      }
    }
    return cachedTiltVector;
  }

  public float getInvScale() {
    // Used to scale eye-relative positions into height-relative units for the model matrix.
    return 1.0f / getEyePosition().getZ();
  }

  public float getAspectRatio() {
    return 1.f * viewWidth / (1.f * viewHeight);
  }

  public float getMetersPerPixel() {
    // World units per pixel at the target distance; zoom 20 at resolution 1 gives 2^10 / 256 = 4,
    // whatever the view height or field of view.
    return pixelsToMeters(1, distance);
  }

  /**
   * Returns the cached array itself, so callers share it with the camera.
   */
  public float[] getModelMatrix() {
    if (modelMatrix == null) {
      updateViewMatrix();
    }
    return modelMatrix;
  }

  public float[] getProjectionMatrix() {
    if (projectionMatrix == null) {
      updateProjection();
    }
    return projectionMatrix;
  }

  public Quad getBounds() {
    if (cachedBounds == null) {
      // Cached until the next invalidation; tilt plus half the field of view makes
      // getBoundsForTilt use the top screen row, so the quad spans the whole view.
      cachedBounds = getBoundsForTilt(params.getTilt() + params.getFieldOfView() * 0.5f);
    }
    return cachedBounds;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("[")
      .append(new Vector2(Math.round(target.getX()),
          Math.round(target.getY()),
          Math.round(target.getZ())))
      .append(", ").append(distance)
      .append(", ").append(params.getBearing())
      .append(", ").append(params.getTilt())
      .append("]")
      .toString();
  }

  /**
   * Returns the visible ground area of the camera's view.
   */
  public Quad getVisibleBounds() {
    // Without tilt, the visible area equals getBounds.
    if (this.params.getTilt() == 0) {
      return getBounds();
    } else {
      // Angle of the ray extending through the top of the viewport.
      float angle = 0.017453292f * params.getTilt();
      float halfCamTiltAngle = 0.5f / focalLength;
      // Adds the half-height 0.5 / focalLength to sin(tilt) before taking atan; with f ≈ 1.866 and
      // tilt 30° this gives about 41.6°, which getBoundsForTilt then caps by the eye-height limit.
      float tilt =
          ((float) Math.atan((Math.sin(angle) + halfCamTiltAngle) / Math.cos(angle)) - angle)
              * 57.29578f + params.getTilt();
      return getBoundsForTilt(tilt);
    }
  }
}
