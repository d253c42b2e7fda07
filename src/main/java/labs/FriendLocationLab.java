/*
 * Lab that changes the interval at which friend network updates are requested. Activation cancels
 * location updates and re-requests network updates with the interval returned by
 * ReportingInterval.halve(540000L). Deactivation does the same with the plain 540000L value, so
 * the two paths differ only in the interval passed. Both fetch the application from
 * AndroidGmmDelegate's state on each call.
 */
package labs;

import app.labs.AbstractLab;
import app.locationhistory.ReportingInterval;
import app.model.StringTable;
import app.text.Image;
import app.ui4.MapController;
import app.ui4.UiHelper;
import com.google.googlenav.android.AndroidGmmApplication;
import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.friend.android.FriendServiceHelper;

public class FriendLocationLab extends AbstractLab {
    public static final FriendLocationLab INSTANCE = new FriendLocationLab();

    @Override
    public int getId() {
        return 18;
    }

    @Override
    public void deactivate(MapController mapController) {
        super.deactivate(mapController);
        AndroidGmmApplication application = AndroidGmmDelegate.getInstance().getState().getApplication();
        // Cancel, then request again, in the same order as activate.
        FriendServiceHelper.cancelLocationUpdates(application);
        FriendServiceHelper.requestNetworkUpdates(application, 540000L);
    }

    @Override
    public void activate(MapController mapController, boolean launchedManually) {
        super.activate(mapController, launchedManually);
        AndroidGmmApplication application = AndroidGmmDelegate.getInstance().getState().getApplication();
        FriendServiceHelper.cancelLocationUpdates(application);
        // Interval computed by ReportingInterval from the value deactivate passes directly.
        FriendServiceHelper.requestNetworkUpdates(application, ReportingInterval.halve(540000L));
    }

    @Override
    public String getTitle() {
        return StringTable.getString(63);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(62);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
