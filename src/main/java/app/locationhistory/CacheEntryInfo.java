package app.locationhistory;

/**
 * One reporting-interval entry of the server settings: up to accuracy id (meters), report every
 * timestamp ms while reporting is enabled and every expiry ms while it is deferred; flags and
 * filterFlags are the priority bits of its two priority lists.
 */
final class CacheEntryInfo {
    final int id;
    final int timestamp;
    final int expiry;
    final int flags;
    final int filterFlags;

    CacheEntryInfo(int id, int timestamp, int expiry, int flags, int filterFlags) {
        this.id = id;
        this.timestamp = timestamp;
        this.expiry = expiry;
        this.flags = flags;
        this.filterFlags = filterFlags;
    }
}
