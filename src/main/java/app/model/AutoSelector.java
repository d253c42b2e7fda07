/*
 * Tracks progress along the current leg of a route from location updates and sorts it into idle,
 * near and away phases. The constructor subscribes to LocationManager2. Each onLocationResult runs
 * computeBest at most once per 3000 clock units: findNearest bounds a window of leg points around
 * the last match, and the closest segment in that window gives a distance and an interpolated
 * route time for label. That distance drives advancePhase, which resets everything once the route
 * end comes within range. Only attachRoute moves the selector out of idle; until then location
 * updates are ignored.
 */
package app.model;

import app.core.AppContext;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.settings.LocationManager2;
import app.settings.TaskListener;
import app.ui4.TimeFormat;

public class AutoSelector implements TaskListener {
	/**
	 * Zoom level passed to every squaredDistanceAt call in computeBest.
	 */
	public static final ZoomLevel DEFAULT_LIMIT = ZoomLevel.of(15);

	/**
	 * Interpolated route time of the last match, or -1 when computeBest found no segment.
	 */
	private long chosenIndex;
	private long elapsed;
	/**
	 * Clock time of the last computeBest run, used to throttle onLocationResult.
	 */
	private long lastSent;
	private long lastTime;
	/**
	 * Set when no segment matches or a code result arrives; while set, phase 1 drops to phase 2 on
	 * the next advancePhase.
	 */
	private boolean locked;

	// 0 = idle, 1 = near the route, 2 = away from it
	private int phase = 0;
	/**
	 * Location at the last successful match; null makes findNearest span the whole leg.
	 */
	private GeoPoint target;
	/**
	 * Start index of the last matched segment, where findNearest begins walking.
	 */
	private int bestIndex = 0;
	private boolean ready;
	private RouteDirections route;
	private String label;

	private final LocationManager2 view;
	private final EventQueue owner;

	public AutoSelector(EventQueue event, LocationManager2 source) {
		owner = event;
		view = source;
		source.addListener(this);
	}

	/**
	 * Walks from bestIndex in the given direction (-1 or 1), summing segment lengths until they
	 * reach five times the distance moved since target. Example: moved 20 so max is 100, 40-long
	 * segments from index 10 upward: sums 40, 80, 120, stopping at index 13.
	 */
	private int findNearest(GeoPoint pt, int direction) {
		RouteData pos = route.getCurrentLeg();
		int index;
		GeoPoint[] pts = pos.getPoints();
		if (pts != null && pos.getSegmentTimes() != null) {
			// Only indexes with both a point and a segment time are usable.
			int sz = Math.min(pts.length, pos.getSegmentTimes().length);
			if (target == null) {
				index = direction > 0 ? sz - 1 : 0;
			} else {
				long distance = 0;
				long max = 5 * (long) Math.sqrt(target.squaredDistance(pt));
				index = bestIndex;
				int counter = index + direction;
				// The distance == 0 test forces at least one step, and keeps walking over
				// zero-length segments, even when nothing has moved.
				while (counter >= 0 && counter < sz && (distance < max || distance == 0)) {
					long ln = (long) Math.sqrt(pts[counter].squaredDistance(pts[index]));
					distance += ln;
					index = counter;
					counter += direction;
				}
			}
		} else index = 0;
		return index;
	}

	/**
	 * Heron's formula on integer sides; computeBest turns the area into a height by doubling it
	 * and dividing by the base.
	 */
	private static long triangleArea(long ln, long lq, long s) {
		long v = (ln + lq + s) / 2;
		long result = (v - s) * (v - ln) * v * (v - lq);
		return (long) Math.sqrt(result);
	}

	/**
	 * Returns the distance to the closest segment between the two findNearest bounds, or
	 * Long.MAX_VALUE if none qualifies, and updates bestIndex, target, label and chosenIndex.
	 */
	public long computeBest(GeoPoint own) {
		RouteData leg = route.getCurrentLeg();
		GeoPoint[] pts = leg.getPoints();
		int from = findNearest(own, -1);
		int to = findNearest(own, 1);
		long prevSq;
		if (pts != null) {
			prevSq = own.squaredDistanceAt(pts[from], DEFAULT_LIMIT);
		} else {
			prevSq = 0;
		}
		long prev = (long) Math.sqrt(prevSq);
		long best = Long.MAX_VALUE;
		int time = -1;
		// nextSq is carried forward as the next prevSq, so each point's distance is computed once.
		while (from < to) {
			long nextSq = own.squaredDistanceAt(pts[from + 1], DEFAULT_LIMIT);
			long segSq = pts[from + 1].squaredDistanceAt(pts[from], DEFAULT_LIMIT);
			long next = (long) Math.sqrt(nextSq);
			long seg = (long) Math.sqrt(segSq);
			// Zero-length segments are skipped, which also keeps seg out of the divisors.
			if (seg != 0) {
				// distance along the segment to the foot of the perpendicular
				long along = (prevSq + segSq - nextSq) / (2 * seg);
				long dist;
				// With the foot on the segment the distance is the triangle height; beyond either
				// end it is the nearer endpoint.
				if (along >= 0 && along <= seg) {
					dist = triangleArea(next, prev, seg) * 2 / seg;
				} else {
					dist = Math.min(prev, next);
				}
				if (dist < best) {
					int start = leg.getSegmentTimes()[from];
					// Linear interpolation, e.g. times 100 and 160 with along 30 of seg 60 gives
					// 100 + 60*30/60 = 130.
					time = (int) ((leg.getSegmentTimes()[from + 1] - start) * along / seg) + start;
					bestIndex = from;
					best = dist;
				}
			}
			from++;
			prevSq = nextSq;
			prev = next;
		}
		// No match: the selector locks and target is cleared so the next search covers the whole
		// leg.
		if (time == -1) {
			markLocked();
			advancePhase(-1);
			target = null;
		} else {
			label = TimeFormat.formatDuration(time);
			target = own;
		}
		chosenIndex = time;
		return best;
	}

	@Override
	public synchronized void onLocationResult(GeoPoint pt, LocationManager2 source) {
		if (!isIdle()) {
			long now = AppContext.getInstance().getClock().now();
			long value;
			// Between runs advancePhase gets -1, which changes phase only through locked.
			if (now - lastSent > 3000) {
				// Measures from the source's best location, not from pt.
				value = elapsed = computeBest(source.getBestLocation());
				lastSent = now;
			} else {
				value = -1;
			}
			advancePhase(value);
		}
	}

	/**
	 * From idle this enters phase 2, since -1 is not a fresh distance.
	 */
	public synchronized void attachRoute(RouteDirections source) {
		route = source;
		locked = false;
		target = null;
		advancePhase(-1);
	}

	public boolean isPhaseOne() {
		return phase == 1;
	}

	private boolean isInRange(GeoPoint point) {
		boolean result;
		if (point == null) {
			result = false;
		} else {
			// The radius is at least 40; a best cost of exactly 99999 puts every point out of
			// range.
			long minWidth = Math.max(view.getBestCost(), 40);
			GeoPoint current = view.getBestLocation();
			result = minWidth != 99999 && current != null && current.squaredDistance(point) <= minWidth * minWidth;
		}
		return result;
	}

	private boolean hasRoute() {
		return route != null && isInRange(route.getEndPoint());
	}

	public boolean isIdle() {
		return phase == 0;
	}

	/**
	 * An idle selector ignores this call.
	 */
	public synchronized void startRoute(RouteDirections source) {
		if (!isIdle()) {
			route = source;
			lastTime = AppContext.getInstance().getClock().now();
			ready = false;
			locked = false;
			advancePhase(-1);
		}
	}

	@Override
	public synchronized void onCodeResult(int result, LocationManager2 source) {
		markLocked();
	}

	/**
	 * Replaces the time label with a fixed StringTable text.
	 */
	private void markLocked() {
		label = StringTable.getString(867);
		locked = true;
	}

	/**
	 * pending is a fresh distance or -1; distances from 0 to 119 count as near, so they lead to
	 * phase 1.
	 */
	private void advancePhase(long pending) {
		if (hasRoute()) {
			reset();
		} else {
			switch (phase) {
				case 0:
					if (route != null) {
						int state = pending >= 0 && pending < 120 ? 1 : 2;
						phase = state;
					}
					break;
				case 1:
					// go to phase 2
					if (!(pending < 120 || pending == -1) || locked) {
						phase = 2;
						target = null;
					}
					break;
				case 2:
					// go to phase 1
					if (pending >= 0 && pending < 120) {
						phase = 1;
					}
					break;
			}
		}
	}

	public boolean isTimedOut() {
		return isPhaseOne() && ready;
	}

	/**
	 * Back to idle with no route; updates are ignored until attachRoute.
	 */
	public synchronized void reset() {
		route = null;
		label = null;
		locked = false;
		target = null;
		phase = 0;
	}

	public String getLabel() {
		return label;
	}
}
