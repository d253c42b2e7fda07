/*
 * Shared helpers for history rows: a time label and a header/value cell pair.
 */
package app.locationhistory;

import app.ui4.TimeFormat;
import app.ui4.NamedKey;
import app.ui4.StyledStringUtil;
import app.ui4.TypeTag;

public class MenuItemBase {

    public static String getTimeLabel(MessageItem item) {
        String label = null;
        // No label is produced for local items while privacy is full, for items without content,
        // or when getRemaining is negative.
        if (!item.isLocal() || !LocationPrivacySettings.isFull()) {
            if (item.getContent() != null) {
                label = formatTime(item);
            }
        }
        return label;
    }

    private static String formatTime(MessageItem item) {
        long age = item.getRemaining();
        return age < 0L ? null : TimeFormat.formatDuration(age);
    }
    
    protected NamedKey[] buildRows(String desc, String value) {
        return StyledStringUtil.pair(desc, value, TypeTag.HEADER, TypeTag.VALUE);
    }
}
