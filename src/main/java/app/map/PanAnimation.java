package app.map;

import app.core.AppContext;
import app.core.Clock;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.ui4.UiHelper;
import math.IntMath;

public class PanAnimation {
	public static long timeScale = 1000l;
	/**
	 * Both values read the screen size once, at class load, so the UI helper and app context must
	 * exist before this class is first used. Example: width 480 gives 411 and height 800 gives
	 * 6172.
	 */
	private static final int screenSpeedX = UiHelper.getInstance().getWidth() * 857 / 1000;
	private static final int screenSpeedY = AppContext.getInstance().getScreenHeight() * 7716 / 1000;
	// maximum swipe length
	private static final int maxDistance = IntMath
			.sqrt(screenSpeedX * screenSpeedY);
	// zoom level used for interpolation
	private static final ZoomLevel defaultZoom = ZoomLevel.of(22);
	// used to obtain the current timestamp
	private final Clock clock;
	// list of path points
	private final GeoPoint[] points;
	// the index of the start position
	private final int startIndex;
	// the index of the end position
	private final int endIndex;
	// animation timing
	private final int easingMode;
	// animation duration in milliseconds
	private long duration;
	// the start timestamp in milliseconds
	private long startTime;
	// indicates if this animation has ended
	private boolean finished;

	/**
	 * Creates a new swipe animation using the given start and end positions
	 *
	 * @param p0 start position
	 * @param p1 end position
	 * @param duration animation duration in milliseconds
	 * @param mode animation timing
	 */
	public PanAnimation(GeoPoint p0, GeoPoint p1, int duration, int mode) {
		this(new GeoPoint[]{p0, p1}, 0, 1, duration, mode);
	}

	/**
	 * Creates a new swipe animation using the given arguments
	 *
	 * @param points position list
	 * @param minIndex first offset
	 * @param maxIndex last offset
	 * @param duration animation duration in milliseconds
	 * @param easingMode animation timing
	 */
	public PanAnimation(GeoPoint[] points, int minIndex,
			int maxIndex, long duration, int easingMode) {
		this.clock = AppContext.getInstance().getClock();
		this.points = points;
		this.startIndex = minIndex;
		this.endIndex = maxIndex;
		this.easingMode = easingMode;
		this.duration = duration;
		startTime = clock.now();
		finished = false;
	}

	/**
	 * Interpolates linearly between the given bounds.
	 *
	 * @param l low range
	 * @param h high range
	 * @param v fraction in millionths
	 * @return interpolated value
	 */
	private int interpolate(int l, int h, int v) {
		// The product is taken in long to avoid int overflow. Example: l 0, h 1000 and v 250000
		// give 250.
		return (int) ((((long) (h - l) * v) / 1000000l)) + l;
	}

	/**
	 * Returns an animation indicator in the range [0-d] based on the given
	 * animation mode in use.
	 *
	 * @param d absolute maximum
	 * @param n time since start of animation
	 * @param m animation duration in milliseconds
	 * @return animation indicator
	 */
	private long easedProgress(long d, long n, long m) {
		// Mode 1 is linear, mode 2 eases out as d(1 - (1 - t)^2), and any other mode uses d(3t^2 -
		// 2t^3), with t = n/m. All give 0 at n = 0 and d at n = m. A zero duration yields 0.
		return m == 0 ? 0
				: easingMode == 1 ? ((d * n / m))
				: easingMode == 2 ? ((d * (m * m - (m - n) * (m
				- n))) / (m * m)) : (d * (3 * m * n * n - 2 * n * n * n))
				/ (m * m * m);
	}

	/**
	 * Creates a new swipe instance representing a physical inertia effect of
	 * swiping the given point in a direction and speed established by the
	 * given velocity vector.
	 *
	 * @param startPt the start point
	 * @param velocityX the X component of the velocity vector
	 * @param velocityY the Y component of the velocity vector
	 * @param zoom the current zoom level
	 * @return a new swipe starting at the given point
	 */
	public static PanAnimation createPath(GeoPoint startPt,
			int velocityX, int velocityY, ZoomLevel zoom) {
		// Squared speed. ticks, the travel distance, grows with the square of the speed, while
		// length is the speed itself.
		int velocity = (velocityX * velocityX
				+ velocityY * velocityY);
		int ticks = velocity / screenSpeedY;
		int length = IntMath.sqrt(velocity);
		// Capped case: the velocity is rescaled to length maxDistance. Its square is screenSpeedX
		// * screenSpeedY, so the capped ticks match the uncapped formula at the limit.
		if (ticks > screenSpeedX) {
			velocityX = maxDistance * velocityX / length;
			velocityY = maxDistance * velocityY / length;
			ticks = screenSpeedX;
			length = maxDistance;
		}
		int deltaX = 0;
		int deltaY = 0;
		if (length != 0) {
			// The map moves opposite to the velocity, by ticks pixels.
			deltaX = -(velocityX * ticks / length);
			deltaY = -(ticks * velocityY / length);
		}
		// The duration in ms grows linearly with speed. This local hides the static timeScale.
		long timeScale = 1000L * length / screenSpeedY;
		long microGrids = Math.abs(deltaX * 360000000L
				/ zoom.getMapSize());
		// Splits the path so each step spans under 180 degrees of longitude (180000000
		// microdegrees). This keeps currentPoint's nearest-way wrap in the swipe's direction.
		// Example: a delta of one map width is 360 degrees and gives 3 steps.
		int viaPoints = (int) (microGrids / 180000000l) + 1;
		deltaX /= viaPoints;
		deltaY /= viaPoints;
		GeoPoint[] points = new GeoPoint[viaPoints + 1];
		points[0] = startPt;
		// step along the path in equal increments
		for (int i = 0; i < viaPoints; i++) {
			points[i + 1] = points[i].offset(deltaX, deltaY,
					zoom);
		}
		return new PanAnimation(points, 0,
				points.length - 1, timeScale, 2);
	}

	/**
	 * Returns the position of the animation at the current time.
	 *
	 * @return current position
	 */
	public GeoPoint currentPoint() {
		long ctm = clock.now();
		// Past the duration, or with endIndex beyond the array, the animation ends on the last
		// valid point.
		if (ctm >= startTime + duration
				|| endIndex > points.length - 1) {
			finished = true;
			return points[Math.min(endIndex, points.length - 1)];
		}
		// Progress is in millionths of a segment: the quotient picks the segment and the remainder
		// the fraction within it.
		long mScale = (long) (endIndex - startIndex) * 1000000l;
		long eased = easedProgress(mScale, ctm - startTime, duration);
		int pointIndex = (int) (startIndex + eased / 1000000l);
		// The next point is one step toward endIndex, clamped to the array.
		int nextpointIndex = Math.max(Math.min(pointIndex + (endIndex > startIndex
				? 1 : -1),
				points.length - 1), 0);
		int fraction = (int) Math.abs(eased % 1000000l);
		// Interpolation uses zoom 22 pixels for fine resolution, whatever zoom is displayed.
		int lonA = points[pointIndex].pixelX(defaultZoom);
		int lonB = points[nextpointIndex].pixelX(defaultZoom);
		// Take the shorter way across the horizontal seam.
		int dx = lonB - lonA;
		int lonC = defaultZoom.getMapSize();
		if (dx < -lonC / 2) {
			dx += lonC;
		} else if (dx > lonC / 2) {
			dx -= lonC;
		}
		int latA = points[pointIndex].pixelY(defaultZoom);
		int latB = points[nextpointIndex].pixelY(defaultZoom);
		return points[pointIndex].offset(
				interpolate(0, dx, fraction), interpolate(0,
				latB - latA, fraction), defaultZoom);
	}

	/**
	 * @return a value indicating that this animation is over
	 */
	public boolean isFinished() {
		return finished;
	}
}
