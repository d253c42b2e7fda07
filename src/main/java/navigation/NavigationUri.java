/*
 * Builds navigation intent URIs as plain strings: one to resume, one for a destination from a
 * Waypoint, and one for a search. Optional parts are appended only when not empty. Names, queries
 * and tokens are URL-encoded.
 */
package navigation;

import html.TextUtil;

import app.geo.GeoPoint;

import app.io.UrlCodec;
import app.model.Waypoint;

public class NavigationUri {

    private NavigationUri() {}

    /** Builds a resume navigation URI, i.e. tells the navigation app to resume. */
    public static String resumeUri() {
        return "google.navigation:resume=true";
    }

    public static String buildUri(Waypoint waypoint, int waypointKind) {
        GeoPoint point = waypoint.getCoordinates();
        String header = waypoint.getName();
        String line = waypoint.getQuery();
        String bookmarkId = waypoint.getFingerprint();
        StringBuffer buffer = new StringBuffer();
        // For example, a waypoint with coordinates, name Home and kind 2 gives ll= with the two
        // formatted coordinates joined by a comma, then &title=Home, then &mode=w.
        buffer.append("google.navigation:");
        if (point != null) {
            buffer.append("ll=");
            buffer.append(TextUtil.formatCoordinate(point.getLatitude()));
            buffer.append(',');
            buffer.append(TextUtil.formatCoordinate(point.getLongitude()));
        }
        if (!TextUtil.isEmpty(header)) {
            buffer.append("&title=");
            buffer.append(UrlCodec.encode(header));
        }
        if (!TextUtil.isEmpty(line)) {
            buffer.append("&q=");
            buffer.append(UrlCodec.encode(line));
        }
        if (!TextUtil.isEmpty(bookmarkId)) {
            buffer.append("&token=");
            buffer.append(UrlCodec.encode(bookmarkId));
        }
        // Only kind 2 adds mode=w, and every other value leaves the mode unset.
        if (waypointKind == 2) {
            buffer.append("&mode=w");
        }
        return buffer.toString();
    }

    public static String buildSearchUri(String query, String nearby, String limit) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("google.navigation:");
        buffer.append("q=");
        // The query is always encoded and appended, unlike the optional parts.
        buffer.append(UrlCodec.encode(query));
        if (!TextUtil.isEmpty(nearby)) {
            buffer.append("&sll=");
            // nearby and limit are appended as given, without encoding, so callers must pass text
            // that is already URI-safe.
            buffer.append(nearby);
        }
        if (!TextUtil.isEmpty(limit)) {
            buffer.append("&sspn=");
            buffer.append(limit);
        }
        return buffer.toString();
    }
}
