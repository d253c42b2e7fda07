/*
 * A SettingsMarker that only keeps a reference to its SyncManager.
 */
package app.locationhistory;

final class OwnerLink
implements SettingsMarker {
    final SyncManager owner;

    OwnerLink(SyncManager syncManager) {
        this.owner = syncManager;
    }
}
