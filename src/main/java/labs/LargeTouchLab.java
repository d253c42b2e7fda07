/*
 * Detects touches whose reported contact size exceeds a threshold that depends on the device
 * model. While the lab is active, it answers such touches by creating the map's zoom control
 * overlays. isLargeTouch is static and does not check whether the lab is active; handleTouch adds
 * that check and reports whether it consumed the event.
 */
package labs;

import android.view.MotionEvent;
import app.labs.AbstractLab;
import app.model.StringTable;
import app.text.Image;
import app.ui4.UiHelper;
import com.google.googlenav.android.AndroidGmmDelegate;

public class LargeTouchLab extends AbstractLab {
    public static final LargeTouchLab INSTANCE = new LargeTouchLab();
    private static final double GALAXY_S_LARGE_TOUCH_SIZE = 0.13d;
    private static final double DROID_LARGE_TOUCH_SIZE = 0.35d;

    public static boolean isLargeTouch(MotionEvent me) {
        double suggestedTouchSize;
        // Models whose name contains "sholes" use the 0.35 threshold; every other model uses 0.13.
        if (android.os.Build.MODEL.contains("sholes")) {
            suggestedTouchSize = DROID_LARGE_TOUCH_SIZE;
        } else {
            suggestedTouchSize = GALAXY_S_LARGE_TOUCH_SIZE;
        }
        // Only ACTION_DOWN (0) qualifies, so the size is judged at touch-down. For example, size
        // 0.2 passes on most models but not on a sholes device.
        return ((double) me.getSize()) > suggestedTouchSize && me.getAction() == 0;
    }

    @Override
    public int getId() {
        return 9;
    }

    /**
     * While active, only large touches are consumed, and they show the map's zoom controls.
     */
    public boolean handleTouch(MotionEvent me) {
        if (isActive()) {
            if (!isLargeTouch(me)) {
                return false;
            }
            AndroidGmmDelegate.getInstance().getState().getMapController().getZoomControls().createOverlays();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        return StringTable.getString(189);
    }

    @Override
    public String getDescription() {
        return StringTable.getString(188);
    }

    @Override
    public Image getButton() {
        return UiHelper.getInstance().loadIcon("lab_unreleased");
    }
}
