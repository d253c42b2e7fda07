/*
 * Base for states with no route interaction. Reset, pan and marker taps do nothing, the status
 * flag and title are blanked, the route menu item is hidden, back reports disabled, and the camera
 * follows the location instead of tracking it.
 */
package app.web;

import com.google.android.maps.driveabout.app.MenuHelper;
import com.google.android.maps.driveabout.vector.InfoBubble;

public abstract class NoOpNavState extends BaseNavState {
    @Override
    protected void reset() {
    }

    @Override
    protected void resetView() {
    }

    @Override
    protected void updateStatusText() {
        this.display.showFlag("", false);
    }

    @Override
    protected void updateStatusSubtitle() {
        this.display.setTitle(null);
    }

    @Override
    protected void handlePan(float paramFloat1, float paramFloat2) {
    }

    @Override
    protected void addMenuItems(MenuHelper paramMenuHelper) {
        paramMenuHelper.hideItem(2131558713);
    }

    @Override
    protected void onMarkerSelected(InfoBubble paramInfoBubble, boolean paramBoolean) {
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onRouteReady(boolean paramBoolean) {
        this.navView.getMapController().followLocation(this.navData, -1.0F);
    }
}
