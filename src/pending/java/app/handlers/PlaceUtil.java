/*
 * Formats the time of a history entry for display. It returns null for the user's own entry while
 * privacy setting 2 is active, and for entries without a location.
 */
package app.handlers;

import app.mapview.ItemKey;
import app.mapview.StyleConstants;
import app.mapview.TextFormatter;
import app.strings.TimeFormatter;

public class PlaceUtil {
    public static String describe(HistoryEntry entry) {
        if (entry.isSelf() && LocationReportingPrivacy.isSettingSecond()) {
            return null;
        }
        if (entry.getLocation() == null) {
            return null;
        }
        return formatAddress(entry);
    }

    private static String formatAddress(HistoryEntry entry) {
        String sdate = null;
        long time = entry.getTimestamp();
        // A negative timestamp gives null rather than a formatted date.
        if (time >= 0) {
            sdate = TimeFormatter.format(time);
        }
        return sdate;
    }

    protected ItemKey[] lookupRecords(String highlightColor, String text) {
        return TextFormatter.build(highlightColor, text, StyleConstants.DEFAULT_STYLE, StyleConstants.MATCH_STYLE);
    }
}
