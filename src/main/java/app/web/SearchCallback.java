/*
 * Listener for the destination options shown by chooseDestination. Every outcome dismisses the
 * options. A chosen stop starts a reroute through onNewDestination, and a cancel saves, through
 * the captured StateSaver, a fresh bundle holding only the viewport from the owner's controller.
 */
package app.web;

import android.os.Bundle;

import com.google.android.maps.driveabout.app.NavigationCallbacks;
import com.google.android.maps.driveabout.app.SearchActivity;
import com.google.android.maps.driveabout.app.StateSaver;

import navigation2.StopInfo;

final class SearchCallback implements NavigationCallbacks {
    final BaseNavState owner;
    final StateSaver callback;
    SearchCallback(BaseNavState paramBaseNavState, StateSaver paramStateSaver) {
        this.owner = paramBaseNavState;
        this.callback = paramStateSaver;
    }

    @Override
    public void onDone() {
        this.owner.display.dismissOptions();
    }

    @Override
    public void onResult(StopInfo paramStopInfo) {
        this.owner.display.dismissOptions();
        this.owner.onNewDestination(paramStopInfo);
    }

    @Override
    public void onCancel() {
        this.owner.display.dismissOptions();
        Bundle localBundle = new Bundle();
        SearchActivity.putViewport(localBundle, this.owner.navData, null);
        this.callback.saveState(localBundle);
    }
}
