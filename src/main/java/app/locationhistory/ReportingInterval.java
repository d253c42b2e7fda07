/*
 * Chooses the location reporting interval, in milliseconds, from server-sent entries keyed by
 * accuracy limit. loadSettings parses the field-6 entries and saves the whole message to storage.
 * intervalFor loads that stored copy on first use and falls back to 540000 ms when enabled, or
 * 2400000 ms otherwise. Both adjust steps halve the result while the FriendLocationLab id is
 * stored in LabManager. The accuracy compared against the entries is read again from NavSettings
 * at most once a minute, and the static state is used only under the class lock.
 */
package app.locationhistory;

import app.core.AppContext;
import app.descriptors.DescriptorRegistry;
import app.labs.LabManager;
import app.model.NavSettings;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import labs.FriendLocationLab;

import java.io.IOException;

public class ReportingInterval {
    /**
     * Long.MIN_VALUE means no reading has been taken yet, so the first call always reads.
     */
    private static long lastCheckTime = Long.MIN_VALUE;
    private static IntervalEntry[] intervals;
    private static int cachedLimit = 100;

    private ReportingInterval() {
    }

    // The limit is read again at most once a minute
    private static int readAccuracy() {
        int limit;
        long now = AppContext.getInstance().getClock().now();
        // Example: after a reading at 10000, a call at 69999 uses the cached value and a call at
        // 70000 reads again.
        if (lastCheckTime == Long.MIN_VALUE || now - lastCheckTime >= 60000) {
            lastCheckTime = now;
            cachedLimit = NavSettings.getInstance().getDefaultMode();
            limit = cachedLimit;
        } else {
            limit = cachedLimit;
        }
        return limit;
    }

    /**
     * Maps a priority value to one bit, 0 to 2, 1 to 1 and 2 to 4, and anything else to 0, so
     * several values can be ORed into one mask.
     */
    public static int mapPriority(int flag) {
        int mask;
        switch (flag) {
            case 0:
                mask = 2;
                break;
            case 1:
                mask = 1;
                break;
            case 2:
                mask = 4;
                break;
            default:
                mask = 0;
                break;
        }
        return mask;
    }

    public static long halve(long interval) {
        return interval / 2;
    }

    /**
     * Adds a to itself when deferred and adds b otherwise, e.g. a=5 and b=3 give 10 or 8.
     */
    public static long pick(boolean deferred, long a, long b) {
        return a + (deferred ? a : b);
    }

    // Uses the first stored entry, from the end, whose limit covers the current accuracy
    public static synchronized long intervalFor(boolean enabled, boolean flag) {
        long interval;
        int accuracy;
        long result;
        // With no entries in memory, storage is tried once per call; if that still yields none,
        // the default applies.
        if (intervals == null) {
            loadSavedSettings();
            if (intervals == null) {
                if (enabled) {
                    interval = adjustIfEnabled(540000L);
                } else {
                    interval = adjustIfDeferred(2400000L);
                }
                return interval;
            }
        }
        // When flag is set, the stored entries are skipped and the default interval is used.
        if (flag) {
            if (enabled) {
                result = adjustIfEnabled(540000L);
            } else {
                result = adjustIfDeferred(2400000L);
            }
            return result;
        }
        accuracy = readAccuracy();
        // A reading of -1 is treated as accuracy 50.
        if (accuracy == -1) {
            accuracy = 50;
        }
        // Example: with limits 100, 50 and 20 and accuracy 40, the scan from the end skips 20 and
        // takes the entry whose limit is 50.
        for (int i = intervals.length - 1; i >= 0; i--) {
            if (accuracy <= intervals[i].accuracyLimit) {
                long value;
                if (enabled) {
                    value = adjustIfEnabled(intervals[i].enabledInterval);
                } else {
                    value = adjustIfDeferred(intervals[i].deferredInterval);
                }
                return value;
            }
        }
        // No entry covers the accuracy: the same defaults as when there are no entries.
        if (enabled) {
            return adjustIfEnabled(540000L);
        }
        return adjustIfDeferred(2400000L);
    }

    public static synchronized void loadSettings(ProtoMessage message) {
        ProtoMessage entry;
        synchronized (ReportingInterval.class) {
            int count = message.getCount(6);
            int i;
            // An empty field 6 keeps the earlier entries and the stored copy as they were.
            if (count != 0) {
                intervals = new IntervalEntry[count];
                for (i = 0; i < count; i++) {
                    entry = message.getMessageAt(6, i);
                    // Missing fields default to accuracy 100 and to the two default intervals.
                    int accuracy = TagIo.getIntOr(entry, 1, 100);
                    int enabledInterval = TagIo.getIntOr(entry, 2, 540000);
                    int deferredInterval = TagIo.getIntOr(entry, 3, 2400000);
                    int flags = 0;
                    for (int j = 0; j < entry.getCount(4); j++) {
                        flags |= mapPriority(entry.getIntAt(4, j));
                    }
                    int filterFlags = 0;
                    for (int j = 0; j < entry.getCount(5); j++) {
                        filterFlags |= mapPriority(entry.getIntAt(5, j));
                    }
                    intervals[i] = new IntervalEntry(accuracy, enabledInterval, deferredInterval, flags, filterFlags);
                }
                // Only a message that produced entries is saved; loadSavedSettings reads it back.
                saveSettings(message);
            }
        }
    }

    private static long adjustIfDeferred(long interval) {
        if (isEnabled()) {
            return halve(interval);
        }
        return interval;
    }

    private static void saveSettings(ProtoMessage data) {
        try {
            // A failed write is ignored, and the entries in memory still apply.
            AppContext.getInstance().getStorage().put("LOCATION_REPORTING_INTERVAL_SETTINGS", data.toByteArray());
        } catch (IOException e) {
        }
    }

    private static boolean isEnabled() {
        return LabManager.isStored(FriendLocationLab.INSTANCE.getId());
    }

    private static long adjustIfEnabled(long interval) {
        if (isEnabled()) {
            return halve(interval);
        }
        return interval;
    }

    private static void loadSavedSettings() {
        try {
            // The stored bytes are parsed and passed through loadSettings, which saves them again;
            // an IOException leaves intervals null, so the defaults apply.
            ProtoMessage data = new ProtoMessage(DescriptorRegistry.subjectRequestDescriptor);
            byte[] serialized = AppContext.getInstance().getStorage().get("LOCATION_REPORTING_INTERVAL_SETTINGS");
            if (serialized != null) {
                data.parse(serialized);
                loadSettings(data);
            }
        } catch (IOException e) {
        }
    }
}
