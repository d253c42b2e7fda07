package map;

import android.view.View;

import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.android.BaseMapsActivity;

/**
 * Redraws the map of the current maps activity.
 */
public class MapRefresher {

  /**
   * Asks the map view to draw again; does nothing before the activity and its map exist.
   */
  public static void refresh() {
    if (!AndroidGmmDelegate.isCreated()) {
      return;
    }
    BaseMapsActivity activity = AndroidGmmDelegate.getInstance().getState().getActivity();
    View mapView = activity == null ? null : activity.getMapView();
    if (mapView != null) {
      mapView.postInvalidate();
    }
  }
}
