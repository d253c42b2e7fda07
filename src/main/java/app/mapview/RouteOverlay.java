/*
 * Sets up a SuggestMovementMethod from a list of lines with fixed settings, keeps an optional
 * single waypoint, and reads the first and last entries of the inherited lines array as waypoints.
 */
package app.mapview;

import java.util.Vector;

public class RouteOverlay extends SuggestMovementMethod {
    public final ItemKey[] waypoints;

    public RouteOverlay(Vector lines, ItemKey waypoint, int first, int second) {
        super(TextFormatter.toKeys(lines), -1, -1, null, null, null, null, 3, null, 1, first, -1, -1, second, 0, true, null, null, null, null, false, false);
        // A null waypoint gives an empty array, so the field itself is never null.
        if (waypoint == null) {
            this.waypoints = new ItemKey[0];
        } else {
            this.waypoints = new ItemKey[]{waypoint};
        }

    }

    public ItemKey getFirstWaypoint() {
        // Returns null when lines has exactly one entry.
        return this.lines.length == 1 ? null : this.lines[0];
    }

    public ItemKey getLastWaypoint() {
        // Assumes lines holds at least one entry.
        return this.lines[this.lines.length - 1];
    }
}
