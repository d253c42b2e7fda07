/*
 * Map layer that holds back the jump to the item under the cursor. While the layer is active,
 * findItemAt sets refreshPending and answers -1 when the last requestRefresh was too recent.
 * onTick then repeats the lookup once the gap has passed, selects the found item and brings the
 * layer to the front. requestRefresh is the only place that records lastRefreshTime, so the
 * waiting window is measured from it.
 */
package app.browser.layer;

import config.MapConfig;
import config.MapListener;
import app.geo.GeoPoint;
import icon.IconStore;
import place.PlaceTranslator;
import place.StyleStore;
import platform.Services;
import view.AppContext;
import app.mapview.NavigationPanel;

public class DelayedRefreshMapView extends FeatureMapView {
  private long lastRefreshTime = Long.MIN_VALUE;
  private boolean refreshPending = false;

  /**
   * A refresh is due when more than 300 clock sequence units have passed since the last recorded
   * refresh. For example, last 1000 and now 1250 gives 250, not due, while now 1301 gives 301,
   * due.
   */
  private boolean isRefreshDue() {
    // never refreshed yet: subtracting Long.MIN_VALUE would overflow
    if (lastRefreshTime == Long.MIN_VALUE) {
      return true;
    }

    long timeDiff =
        app.core.AppContext.getInstance().getClock().getSequence() - lastRefreshTime;

    return  timeDiff > 300L;
  }

  public DelayedRefreshMapView(
      AppContext dash,
      MapConfig config,
      NavigationPanel view,
      PlaceTranslator placeTranslator,
      StyleStore styler) {
    super(dash, config, view,
          new IconStore("s"),
          config.getLayerSource(),
          placeTranslator, styler);
  }

  @Override
  protected void startLoading() {
  }

  @Override
  public boolean onShow() {
    Services.addListener(this);

    mapState.setListener(this);

    return true;
  }

  @Override
  public void dispose() {
    Services.removeListener(this);

    getLoader().stop();

    mapState.setListener((MapListener) null);
  }

  @Override
  public boolean isCommandEnabled(int arg) {
    switch (arg) {
    case 1:
    case 2:
      return false;

    default:
      return super.isCommandEnabled(arg);
    }
  }

  /**
   * The timestamp is recorded whenever the layer is active, even when the item list state is not 1
   * and no refresh ran.
   */
  @Override
  public void requestRefresh() {
    refreshRequested = true;

    if (isActive()) {
      if (itemList.getState() == 1) {
        refreshNow();
      }

      this.lastRefreshTime =
          app.core.AppContext.getInstance().getClock().getSequence();
    }
  }

  @Override
  public int getLayerType() {
    return 16;
  }

  @Override
  public boolean isRefreshable() {
    return false;
  }

  @Override
  public boolean isRemovable() {
    return false;
  }

  @Override
  protected boolean onTick() {
    super.onTick();

    // run the refresh that was held back in findItemAt
    if (this.refreshPending) {

      // refreshPending is cleared only here and only once a refresh is due, so each tick retries
      // until the window has passed.
      if (isRefreshDue()) {

        int focusedIndex =
            findItemAt(mapState.getCursor());

        if (focusedIndex != -1) {
          getItemList().setDisplayMode((byte) 1);
          getItemList().select(focusedIndex);

          this.app
              .getLayerStack().bringToFront(this);

          updateCursor();
        }

        this.refreshPending = false;
      }
    }
    return false;
  }

  /**
   * When inactive, the lookup is never held back and refreshPending is left unchanged.
   */
  @Override
  public int findItemAt(GeoPoint point) {
    if (isActive()) {
      this.refreshPending = true;

      if (isRefreshDue()) {
        return super.findItemAt(point);

      } else {
        // do not refresh just yet
        return -1;
      }
    }

    return super.findItemAt(point);
  }
}
