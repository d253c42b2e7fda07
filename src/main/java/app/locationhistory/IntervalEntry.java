package app.locationhistory;

/**
 * One reporting-interval entry of the server settings: up to accuracyLimit (meters), report every
 * enabledInterval ms while reporting is enabled and every deferredInterval ms while it is
 * deferred; flags and filterFlags are the priority bits of its two priority lists.
 */
final class IntervalEntry {
    final int accuracyLimit;
    final int enabledInterval;
    final int deferredInterval;
    final int flags;
    final int filterFlags;

    IntervalEntry(int accuracyLimit, int enabledInterval, int deferredInterval, int flags, int filterFlags) {
        this.accuracyLimit = accuracyLimit;
        this.enabledInterval = enabledInterval;
        this.deferredInterval = deferredInterval;
        this.flags = flags;
        this.filterFlags = filterFlags;
    }
}
