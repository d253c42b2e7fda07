/*
 * Abstract touch handler with one lazily created shared instance. The instance is loaded by class
 * name through reflection, so the concrete subclass is resolved only on first request. Subclasses
 * report the touch action, check package features, say whether multi-touch is supported, and apply
 * touch events to the map.
 */
package com.google.googlenav.android;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MotionEvent;

import app.ui4.MapController;
import com.google.googlenav.ui.android.AndroidView;
import geometry.Point;

public abstract class MultiTouchController {
    private static MultiTouchController instance;

    protected MultiTouchController() {
    }

    public static MultiTouchController getInstance() {
        if (instance == null) {
            // parseInt throws NumberFormatException if the SDK string is not numeric.
            int sdkCheckValue = Integer.parseInt(Build.VERSION.SDK);
            if (sdkCheckValue < 5) {
                // older SDKs fall through to the SDK 5 controller as well
            }
            instance = MultiTouchController.instantiate("com.google.googlenav.android.MultiTouchControllerSdk5");
        }
        return instance;
    }

    private static MultiTouchController instantiate(String className) {
        try {
            // A missing class, an inaccessible constructor or a failed instantiation becomes an
            // unchecked IllegalStateException. asSubclass throws ClassCastException if the class
            // is not a MultiTouchController.
            return Class.forName(className).asSubclass(MultiTouchController.class).newInstance();
        }
        catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        catch (InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract int getTouchAction(MotionEvent event);

    public abstract void checkPackageFeatures(PackageManager packageManager);

    public abstract boolean isMultiTouchSupported();

    public abstract boolean handleTouch(AndroidView view, MapController controller, MotionEvent event, Point point);
}
