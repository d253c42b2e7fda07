/*
 * Measures app usage with static counters. Each lifecycle callback first charges the time since
 * the last tick, by tick(), to a running total and to one of four buckets. These depend on whether
 * TermsManager is ready and whether the app is in the foreground. Once at least 600000 has gone
 * by, each callback logs a record with the counters and a rate, worked out from how far
 * NavSettings' default mode fell from its starting value. getInstance() must run first, since only
 * the constructor sets the start times and the baseline; before that they are 0.
 */
package app.locationhistory;

import app.core.AppContext;
import app.handlers.TermsManager;
import logging.Logger;
import app.model.LifecycleListener;
import app.model.NavSettings;

public class UsageTracker
implements LifecycleListener {
    /**
     * Clock sequence value when the tracker was created.
     */
    private static long startTime;
    /**
     * Same start value; it is logged as "ss".
     */
    private static long baseTime;
    private static boolean foreground;
    private static long totalElapsed;
    private static long minimizedTime;
    private static long signedOutTime;
    private static long idleTime;
    private static long activeTime;
    /**
     * Clock value of the most recent tick; each tick charges the time since then.
     */
    private static long lastTick;
    /**
     * NavSettings default mode at creation; -1 stops all reports.
     */
    private static int baselineValue;
    private static UsageTracker instance;

    private UsageTracker() {
        startTime = baseTime = AppContext.getInstance().getClock().getSequence();
        foreground = true;
        lastTick = startTime;
        baselineValue = NavSettings.getInstance().getDefaultMode();
    }

    /**
     * 60000 divided by l, or 0 for l = 0; for example, a rate of 100 gives 600.
     */
    private static int computePerMinute(long l) {
        return l == 0L ? 0 : (int) (60000L / l);
    }

    /**
     * n * 10 * 3600000 / l, or 0 when either input is 0. For example, n = 5 over l = 1800000 gives
     * 100. The long multiply avoids int overflow.
     */
    private static long computeRate(int n, long l) {
        return n == 0 || l == 0L ? 0L : (long) n * 10L * 3600000L / l;
    }

    public static UsageTracker getInstance() {
        if (instance == null) {
            instance = new UsageTracker();
        }
        return instance;
    }

    public static void reportUsage(String string) {
        // Reports nothing until the total reaches 600000, or when the baseline is -1.
        if (baselineValue != -1 && totalElapsed >= 600000L) {
            StringBuffer stringBuffer = new StringBuffer();
            long l = UsageTracker.computeRate(baselineValue - NavSettings.getInstance().getDefaultMode(), totalElapsed);
            int n = UsageTracker.computePerMinute(l);
            UsageTracker.appendFieldLong(stringBuffer, "ss", baseTime);
            UsageTracker.appendField(stringBuffer, "bm", n);
            UsageTracker.appendFieldLong(stringBuffer, "bph", l);
            UsageTracker.appendFieldLong(stringBuffer, "te", totalElapsed);
            UsageTracker.appendFieldLong(stringBuffer, "ff", activeTime);
            UsageTracker.appendFieldLong(stringBuffer, "fb", idleTime);
            UsageTracker.appendFieldLong(stringBuffer, "gf", signedOutTime);
            UsageTracker.appendFieldLong(stringBuffer, "gb", minimizedTime);
            Logger.log((short) 60, string, stringBuffer.toString());
        }
    }

    private static void appendField(StringBuffer stringBuffer, String string, int n) {
        stringBuffer.append(string + "=");
        stringBuffer.append(n);
        // Each field ends with '@' and the unit separator control character.
        stringBuffer.append("@\u001f");
    }

    private static void appendFieldLong(StringBuffer stringBuffer, String string, long l) {
        stringBuffer.append(string + "=");
        stringBuffer.append(l);
        stringBuffer.append("@\u001f");
    }

    /**
     * Each call charges the time since the previous tick; the first one after creation covers the
     * time since startTime.
     */
    public static void tick() {
        long l = AppContext.getInstance().getClock().getSequence();
        // Charges the time since the previous tick to the total and to one of four buckets, chosen
        // by TermsManager.isReady() and foreground.
        long l2 = l - lastTick;
        lastTick = l;
        totalElapsed += l2;
        if (TermsManager.isReady()) {
            if (foreground) {
                activeTime += l2;
            } else {
                idleTime += l2;
            }
        } else if (foreground) {
            signedOutTime += l2;
        } else {
            minimizedTime += l2;
        }
    }

    @Override
    public void onStart() {
        // Each callback ticks before reporting, so the logged counters include the time up to now.
        UsageTracker.tick();
        UsageTracker.reportUsage("SignIn");
    }

    @Override
    public void onStop() {
        UsageTracker.tick();
        UsageTracker.reportUsage("Reset");
    }

    @Override
    public void onPause() {
        UsageTracker.tick();
        UsageTracker.reportUsage("Minimize");
        // The flag changes only after the tick, so the time before the pause still counts as
        // foreground.
        foreground = false;
    }

    @Override
    public void onResume() {
        // foreground is left unchanged here.
        UsageTracker.tick();
        UsageTracker.reportUsage("SignOut");
    }

    @Override
    public void onDestroy() {
        UsageTracker.tick();
        UsageTracker.reportUsage("Maximize");
        // The flag changes after the tick, so the time before this call still counts as
        // background.
        foreground = true;
    }
}
