/*
 * Builds the navigation screen from an inflated layout and exposes it to controllers through the
 * NavigationControls methods. onFinishInflate looks up every child view once, and all later calls
 * act on those cached references. The map view is attached separately through setMapView, so
 * map-related calls need it set first. setMode switches between the map, the directions list and
 * the image view with animations. Two delayed callbacks are posted on this view: one auto-hides
 * the arrow controls and one hides the route summary. A handle to each is kept so it can be
 * cancelled or rescheduled.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.driveabout.vector.CameraController;
import com.google.android.maps.driveabout.vector.InfoBubble;
import com.google.android.maps.driveabout.vector.LayerVisitor;
import com.google.android.maps.driveabout.vector.TouchListener;
import com.google.android.maps.driveabout.vector.ViewChangeListener;
import app.geo.proj.RoadSegment;
import app.location.ExtendedLocation;
import navigation2.Trip;
import navigation2.StopInfo;
import navigation2.RouteStep;
import tilecache.TileResult;
import tilecache.ImageStore;

/**
 * Default view of the navigation interface.
 */
public class NavigationView extends RelativeLayout implements
                                                   NavigationControls {

  /**
   * Makes the landscape label-width setup in onLayout run only on the first layout pass.
   */
  private boolean needsLayoutSetup = true;
  /**
   * Read once in the constructor and final, so a configuration change only takes effect if the
   * view is inflated again.
   */
  private final int orientation;

  /**
   * Creates a {@code NavigationView} from an inflated XML dictionary.
   */
  public NavigationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    orientation = context.getResources().getConfiguration().orientation;
    DebugLog.log("/", orientation);
  }

  /**
   * Picks the large or small padding pair depending on whether the top bar shows a route step, and
   * passes it to the map so panning keeps the car clear of the banners. If no map view is attached
   * yet, the values are computed and dropped.
   */
  private void updateMapPadding() {
    int topPadding;
    int bottomPadding;

    Resources res = getResources();
    if (topBar.isStepShown()) {
      topPadding = res.getDimensionPixelOffset(R.dimen.map_padding_large);
      bottomPadding =
          res.getDimensionPixelOffset(R.dimen.map_padding_large_bottom);
    } else {
      topPadding = res.getDimensionPixelOffset(R.dimen.map_padding_small);
      bottomPadding =
          res.getDimensionPixelOffset(R.dimen.map_padding_small_bottom);
    }

    if (mapView != null) {
      mapView.setPanOffset(topPadding, bottomPadding);
    }
  }

  /**
   * Moves the map overlay below whichever top panel is showing. The layout params are written back
   * only when the margin really changes, so repeated calls with the same value don't trigger a new
   * layout pass.
   */
  private void setTopMargin(int margin) {
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) mapOverlay.getLayoutParams();
    if (params.topMargin != margin) {
      params.topMargin = margin;
      mapOverlay.setLayoutParams(params);
    }
  }

  /**
   * Backs the directions list; it is connected to listView in onFinishInflate and fed by
   * setListTrip and setListStep.
   */
  private final DirectionsListAdapter routeAdapter =
      new DirectionsListAdapter();

  /**
   * Null until setMapView is called and again after removeMapView, so every method that calls it
   * directly needs a map attached.
   */
  private NavigationMapView mapView;
  private NavigationImageView imageView;
  private ListView listView;

  // Formats distances and instruction text.
  private final RouteTextFormatter distanceFormatter =
      RouteTextFormatter.getInstance();

  // Top navigation banners
  private TopBarView topBar;
  private TextView bannerText;

  // Container for all the views that overlay the map.
  private ViewGroup mapOverlay;
  private ViewGroup mapContainer;

  private TextView statusLabel;
  private View statusPanel;
  private View instructionPanel;
  RouteSummaryView routeSummary;
  private View compassButton;
  private ImageView maneuverIcon;
  private TextView distanceLabel;
  private SqueezedLabelView instructionLabel;
  private ImageView soundToggle;
  private ImageView recenterButton;

  // The panel and buttons on the bottom of the screen.
  private RelativeLayout bottomPanel;
  private View overviewButton;
  private View trafficButton;
  private View zoomInButton;
  private View zoomOutButton;
  private View nextButton;
  private View imageButton;
  private View detailsButton;
  private View leftButton;
  private View rightButton;

  Location lastLocation;
  private DialogController panelController;

  /**
   * Delay in milliseconds before the task scheduled by scheduleAutoHide runs.
   */
  private static final long AUTO_HIDE_DELAY = 5000;

  /**
   * Created in onFinishInflate with no view; showProgressToast inflates its layout on first use.
   */
  private Toast toast;
  /**
   * Set each time showIndicators runs, so it records when the indicators were last shown.
   */
  long lastShowTime;
  /**
   * Pending auto-hide callback, or null when none is scheduled; showIndicators checks it to avoid
   * stacking callbacks, and hideFollowControls cancels and clears it.
   */
  private Runnable autoHideTask;
  private Runnable routeSummaryHider;

  /**
   * Starts at -1, which getViewForMode maps to no view, so the first setMode call only shows the
   * new view and hides nothing.
   */
  private int mode = -1;

  View.OnClickListener topBarClickListener;

  /**
   * Maps a mode number to the view that fills the screen in that mode: 5 is the image view, 2 the
   * list, and 1, 3 and 4 all share the map view. Any other value gives null. Because several modes
   * share the map, setMode can switch modes without any view change.
   */
  private View getViewForMode(int m) {
    View zoomedView = null;
    switch (m) {
      case 5:
        zoomedView = imageView;
        break;
      case 2:
        zoomedView = listView;
        break;
      case 1:
      case 3:
      case 4:
        zoomedView = mapView;
    }
    return zoomedView;
  }

  /**
   * Turns on drawing caches for the labels, panels and buttons listed here; imageButton,
   * detailsButton, compassButton and bannerText are not in the list.
   */
  private void enableDrawingCache() {
    distanceLabel.setDrawingCacheEnabled(true);
    instructionLabel.setDrawingCacheEnabled(true);
    maneuverIcon.setDrawingCacheEnabled(true);
    statusLabel.setDrawingCacheEnabled(true);
    statusPanel.setDrawingCacheEnabled(true);
    instructionPanel.setDrawingCacheEnabled(true);
    overviewButton.setDrawingCacheEnabled(true);
    trafficButton.setDrawingCacheEnabled(true);
    nextButton.setDrawingCacheEnabled(true);
    soundToggle.setDrawingCacheEnabled(true);
    zoomInButton.setDrawingCacheEnabled(true);
    zoomOutButton.setDrawingCacheEnabled(true);
    recenterButton.setDrawingCacheEnabled(true);
    leftButton.setDrawingCacheEnabled(true);
    rightButton.setDrawingCacheEnabled(true);
  }

  /**
   * Schedule callback to auto hide the bottom panel.
   */
  private void scheduleAutoHide() {
    // Each call makes a new task object; callers check autoHideTask first so only one is queued at
    // a time.
    autoHideTask = new NavigationHideTask(this);
    postDelayed(autoHideTask, AUTO_HIDE_DELAY);
  }

  @Override
  public void resetView() {
    mapView.clearTarget();
  }

  @Override
  public void showProgress(int messageId) {
    panelController.showProgress(messageId);
  }

  @Override
  public void showAlert(int titleId, int messageId) {
    panelController.showAlert(titleId,
                              messageId,
                              R.string.alert_button_map_settings,
                              new NavigationClickListener(this),
                              new NavigationCancelListener(this));
  }

  public void setDialogListeners(DialogInterface.OnCancelListener listener,
                                 DialogInterface.OnKeyListener keyListener) {
    panelController.setListeners(listener, keyListener);
  }

  /**
   * A null location clears the instruction label. A non-null location must be an ExtendedLocation
   * or the cast fails. The label shows the first road-segment text only when on a road with at
   * least one segment.
   */
  @Override
  public void setLocation(Location location) {
    if (location != null) {
      lastLocation = location;
      // Kept before the road check, so lastLocation tracks every non-null fix, including ones off
      // the road.
      ExtendedLocation extLocation = (ExtendedLocation) location;
      RoadSegment label = extLocation.getRoadSegment();
      if (extLocation.isOnRoad() && label != null && label.count() > 0) {
        Drawable imageDrawable  = null;
        // The icon is fetched with a callback bound to this location. If the tile isn't ready,
        // this call falls back to plain bold-formatted text.
        if (label.hasIcon(0)) {
          TileResult imageTile = ImageStore.getInstance().fetch(
              label.getIconName(0), new LocationUpdateCallback(this, location));
          // Status 2: the image is ready.
          if (imageTile.getStatus() == 2) {
            imageDrawable = imageTile.getDrawable();
          }
        }
        if (imageDrawable != null) {
          // Puts the icon span over the whole road text and then appends a newline outside the
          // span, so the icon stands in for the text and the label gets a second line.
          SpannableStringBuilder ssb =
              new SpannableStringBuilder(label.getText(0));
          ssb.setSpan(new IconSpan(imageDrawable, 1.0f),
                      0, ssb.length(),
                      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          ssb.append("\n");
          ViewVisibilityUtil.setTextIfChanged(instructionLabel, ssb);
        } else {
          ViewVisibilityUtil.setTextIfChanged(
              instructionLabel,
              distanceFormatter.formatWithBoldWords(label.getText(0)));
        }
      } else {
        ViewVisibilityUtil.setTextIfChanged(instructionLabel, "");
      }
    } else {
      ViewVisibilityUtil.setTextIfChanged(instructionLabel, "");
    }
  }

  @Override
  public void setLocationAnimated(Location location, boolean animated) {
    mapView.setRouteLayer((ExtendedLocation) location, animated);
  }

  public void setRouteSummaryListener(OnClickListener listener) {
    routeSummary.setOnClickListener(listener);
  }

  public void setSideButtonListeners(OnClickListener backListener,
                                     OnClickListener playListener) {
    leftButton.setOnClickListener(backListener);
    rightButton.setOnClickListener(playListener);
  }

  public void setTopBarListeners(OnClickListener statusListener,
                                 OnClickListener instructionListener,
                                 OnClickListener listListener,
                                 PositionListener routeListener) {
    topBar.setOnClickListener(statusListener);
    topBar.getStepIndicator().setOnClickListener(instructionListener);
    topBar.getSecondIndicator().setOnClickListener(listListener);
    topBar.getRouteSelector().setListener(routeListener);
  }

  public void setMapKeyListener(OnKeyListener listener) {
    mapView.setOnKeyListener(listener);
  }

  public void setListItemListener(AdapterView.OnItemClickListener listener) {
    listView.setOnItemClickListener(listener);
  }

  /**
   * Any old map view is removed first, so the container never holds two. The new one goes in at
   * index 0, which makes it the first child drawn, under the other children of the container.
   */
  public void setMapView(NavigationMapView mapView) {
    removeMapView();
    mapContainer.addView(mapView, 0);
    this.mapView = mapView;
    invalidate();
  }

  public void setPanelController(DialogController controller) {
    panelController = controller;
  }

  @Override
  public void showTripSummary(NavigationController controller) {
    // Switches the top bar to the overview and moves the overlay down by the warning-panel margin.
    // Map padding is left as it was.
    topBar.showRouteOverview(controller);
    setTopMargin(getContext().getResources().getDimensionPixelOffset(
        R.dimen.warning_panel_top_margin));
  }

  @Override
  public void showStepInfo(NavigationController controller,
                            RouteStep event, boolean labelsVisible,
                            boolean buttonsVisible) {

    // Step, flag and destination-button displays all use the top-bar margin and then recompute map
    // padding, because whether a step is shown decides the padding size.
    topBar.showStep(controller, event, labelsVisible, buttonsVisible);
    setTopMargin(getContext().getResources().getDimensionPixelOffset(
        R.dimen.top_bar_top_margin));
    updateMapPadding();
  }

  @Override
  public void showRouteDialog(NamedTreeNode start,
                              NamedTreeNode dest,
                              boolean startEditable,
                              boolean longJourney,
                              NavigationStateListener callbacks) {
    panelController.showRouteDialog(start,
                                    dest,
                                    startEditable,
                                    longJourney,
                                    callbacks);
  }

  public void setLayerManager(LayerManager layerManager) {
    mapView.setLayerSource(layerManager);
  }

  @Override
  public void setNavigationTarget(NavArrowOverlay listener) {
    mapView.setNavigationTarget(listener);
  }

  public void setLayerVisitor(LayerVisitor visitor) {
    mapView.addOverlayListener(visitor);
  }

  @Override
  public void setCamera(CameraController animator) {
    mapView.setCamera(animator);
  }

  public void setTouchListener(TouchListener listener) {
    mapView.setTouchListener(listener);
  }

  public void setViewChangeListener(ViewChangeListener listener) {
    mapView.addOverlayItem(listener);
  }

  @Override
  public void addOverlay(InfoBubble overlay) {
    mapView.addMarker(overlay);
  }

  @Override
  public void showMessage(CharSequence msg) {
    // Uses reference comparison, so only the very same string instance as this literal swaps in
    // the status panel. Any other text, even with equal content, goes into the status label.
    if (msg == "__route_status") {
      statusLabel.setVisibility(View.GONE);
      statusPanel.setVisibility(View.VISIBLE);
    } else {
      statusPanel.setVisibility(View.GONE);
      statusLabel.setVisibility(View.VISIBLE);
      ViewVisibilityUtil.setTextIfChanged(statusLabel, msg);
    }
  }

  @Override
  public void showStatus(String msg, int whichSound) {
    // Posted rather than run directly, so it runs on the view's message queue after the current UI
    // work and can be requested from another thread.
    post(new ToastRunnable(this, msg, whichSound));
  }

  @Override
  public void showFlag(String msg, boolean isError) {
    topBar.showText(msg, isError);
    setTopMargin(getContext().getResources().getDimensionPixelOffset(
        R.dimen.top_bar_top_margin));
    updateMapPadding();
  }

  @Override
  public void setListStep(RouteStep currentRoute) {
    // Only the adapter is updated here; scrolling the list is left to clearListStep and the list
    // itself.
    routeAdapter.onRouteStepChanged(currentRoute);
  }

  @Override
  public void showRouteChoices(Trip currentRoute, Trip[] routes) {
    topBar.showRouteOverview(currentRoute, routes);
    setTopMargin(getContext().getResources().getDimensionPixelOffset(
        R.dimen.warning_panel_top_margin));
  }

  @Override
  public void showRoutes(Trip currentRoute, Trip[] routes,
                                 boolean canSelectAnother) {
    mapView.setRoutes(currentRoute, routes, canSelectAnother);
  }

  @Override
  public void setCompassHighlighted(boolean highlighted) {
    compassButton.setBackgroundResource(highlighted
        ? R.drawable.compass_background_highlighted
        : R.drawable.compass_background);
  }

  @Override
  public void showIndicators(boolean first, boolean second,
                             boolean showArrows) {
    // The third top-bar indicator is always hidden here; only hideFollowControls can pass a value
    // for it.
    topBar.setIndicatorVisibility(first, second, false);
    if (showArrows) {
      ViewVisibilityUtil.showViewAnimated(rightButton, 0);
      ViewVisibilityUtil.showViewAnimated(leftButton, 0);
    }
    // Refreshed on every call, even when an auto-hide task is already pending.
    lastShowTime = SystemClock.uptimeMillis();
    if (autoHideTask == null) {
      scheduleAutoHide();
    }
  }

  @Override
  public void showRouteOptions(StopInfo[] options, boolean selectable,
                               boolean wrapListener,
                               NavigationCallbacks listener) {
    // When asked, the listener is wrapped in a delegate bound to this view before the dialog gets
    // it; otherwise it is passed through unchanged.
    NavigationCallbacks target = wrapListener
        ? new NavigationDelegate(this, listener) : listener;
    panelController.showOptions(options, selectable, target);
  }

  @Override
  public boolean setListTrip(Trip route) {
    return routeAdapter.setRoute(route);
  }

  @Override
  public void dismissProgress() {
    panelController.dismissProgress();
  }

  @Override
  public void setMode(int newMode) {
    // Nothing happens if the mode is unchanged. If both modes map to the same view (for example 1
    // to 3, both the map), the visibility code is skipped and only the map's own mode is updated.
    if (newMode != mode) {
      View oldView = getViewForMode(mode);
      View newView = getViewForMode(newMode);
      if (newView != oldView) {
        // Example: going from 1 to 2 gives oldView = map and newView = list. The list is made
        // visible and slides in, and the map is hidden only when the animation ends, so it stays
        // behind the list until then.
        if (newMode == 2) {
          // Slide the list in, hiding the previous view once done.
          Animation animation =
              AnimationUtils.loadAnimation(getContext(), R.anim.list_show);
          if (oldView != null) {
            animation.setAnimationListener(new HideOnAnimationEndListener(oldView));
          }
          listView.setVisibility(View.VISIBLE);
          listView.startAnimation(animation);
        } else if (mode == 2) {
          if (newView != null) {
            newView.setVisibility(View.VISIBLE);
          }
          ViewVisibilityUtil.hideView(listView, R.anim.list_hide);
        } else if (newMode == 5) {
          if (oldView != mapView && oldView != null) {
            oldView.setVisibility(View.GONE);
          }
          ViewVisibilityUtil.showViewAnimated(newView, R.anim.image_show);
        } else if (mode == 5) {
          if (newView != null) {
            newView.setVisibility(View.VISIBLE);
          }
          if (oldView != null) {
            ViewVisibilityUtil.hideView(oldView, R.anim.blank_hide);
          }
        } else {
          if (newView != null) {
            newView.setVisibility(View.VISIBLE);
          }
          if (oldView != null) {
            oldView.setVisibility(View.GONE);
          }
        }
      }
      // The map is told the new mode only when it is the view now in front, so map modes 1, 3 and
      // 4 reach it but 2 and 5 don't.
      if (newView == mapView && mapView != null) {
        mapView.setMode(newMode);
      }
      // Updated even when no view changed, so the next call compares against the requested mode.
      mode = newMode;
    }
  }

  @Override
  public void showProgressToast(int progress, int max) {
    // The first call finds no custom view on the toast, inflates the progress layout and attaches
    // it. Later calls reuse that view and only update the bar and icon.
    View view = toast.getView();
    if (view == null) {
      view = LayoutInflater.from(getContext())
          .inflate(R.layout.progress_toast, null);
      toast.setView(view);
    }
    ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress_bar);
    bar.setMax(max);
    bar.setProgress(progress);
    ImageView icon = (ImageView) view.findViewById(R.id.progress_icon);
    // Any positive progress shows the active icon; zero or negative shows the idle one.
    if (progress > 0) {
      icon.setImageResource(R.drawable.ic_progress_active);
    } else {
      icon.setImageResource(R.drawable.ic_progress_idle);
    }
    toast.show();
  }

  @Override
  public void setCurrentLocation(Location location) {
    mapView.setCurrentLocation(location);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    // Every findViewById result is cached in a field; most other methods use these fields directly
    // and assume the inflated layout contains each id.
    mapContainer = (ViewGroup) findViewById(R.id.map_container);
    mapOverlay = (ViewGroup) findViewById(R.id.map_overlay);

    listView = (ListView) findViewById(R.id.directions_list);
    listView.setAdapter(routeAdapter);

    topBar = (TopBarView) findViewById(R.id.top_bar);

    topBar.setTextViews(
        (TextView) findViewById(R.id.duration_leap),
        (TextView) findViewById(R.id.distance_leap));

    bannerText = (TextView) findViewById(R.id.banner);

    instructionPanel = findViewById(R.id.instruction_panel);
    statusPanel = findViewById(R.id.status_container);

    routeSummary = (RouteSummaryView) findViewById(R.id.route_summary);
    compassButton = findViewById(R.id.compass);
    maneuverIcon = (ImageView) findViewById(R.id.maneuver);
    distanceLabel = (TextView) findViewById(R.id.distance);
    instructionLabel =
        (SqueezedLabelView) findViewById(R.id.instructions);
    statusLabel = (TextView) findViewById(R.id.status);

    /*
     * Navigation panel
     */
    imageView = (NavigationImageView) findViewById(R.id.navigation_image);

    bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
    overviewButton = findViewById(R.id.here);
    trafficButton = findViewById(R.id.traffic);
    zoomInButton = findViewById(R.id.zoom_in);
    zoomOutButton = findViewById(R.id.zoom_out);
    nextButton = findViewById(R.id.next);
    imageButton = findViewById(R.id.image_button);
    detailsButton = findViewById(R.id.details_button);
    soundToggle = (ImageView) findViewById(R.id.sound);
    leftButton = findViewById(R.id.left_arrow);
    rightButton = findViewById(R.id.right_arrow);

    // The toast sits at the top centre, offset by the top-bar margin, so it appears just below the
    // banner.
    toast = new Toast(getContext());
    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0,
                     getResources().getDimensionPixelOffset(
                         R.dimen.top_bar_top_margin));

    recenterButton = (ImageView) findViewById(R.id.recenter_button);

    enableDrawingCache();
  }

  @Override
  public void onLayout(boolean arg0, int arg1, int arg2, int arg3,
                       int arg4) {
    super.onLayout(arg0, arg1, arg2, arg3, arg4);
    // The width is only known after layout, so this runs on the first pass. Example: width 800 px
    // and padding 40 px give a maximum label width of 800 / 2 - 40 = 360 px. Later size changes
    // don't recompute it.
    if (needsLayoutSetup) {
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Make sure the route step description doesn't crowd the
        // controls.
        int maxLabelDelta = getContext().getResources()
            .getDimensionPixelOffset(R.dimen.instructions_padding);
        instructionLabel.setMaxWidth(getWidth() / 2 - maxLabelDelta);
      }
      needsLayoutSetup = false;
    }
  }

  @Override
  public void showNavigationPanel() {
    ViewVisibilityUtil.showViewAnimated(instructionPanel,
                                        R.anim.panel_show);

    // Gives the bottom panel the panel_margin_back margin while the instruction panel is showing;
    // hideNavigationPanel sets it back.
    RelativeLayout.LayoutParams params =
      (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
    params.bottomMargin = getContext().getResources()
          .getDimensionPixelOffset(R.dimen.panel_margin_back);
    bottomPanel.setLayoutParams(params);
  }

  @Override
  public void setRecenterButtonVisible(boolean visible) {
    recenterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showImageButton() {
    ViewVisibilityUtil.showViewAnimated(imageButton, 0);
  }

  @Override
  public void hideImageButton() {
    ViewVisibilityUtil.hideView(imageButton, 0);
  }

  @Override
  public void showDetailsButton() {
    ViewVisibilityUtil.showViewAnimated(detailsButton, 0);
  }

  @Override
  public void hideDetailsButton() {
    ViewVisibilityUtil.hideView(detailsButton, 0);
  }

  @Override
  public void hideRouteSummary() {
    // Cancels any pending timed hide so it can't fire after this manual hide.
    if (routeSummaryHider != null) {
      removeCallbacks(routeSummaryHider);
      routeSummaryHider = null;
    }
    ViewVisibilityUtil.hideView(routeSummary, R.anim.blank_hide);
  }

  public void setImageClickListener(OnClickListener listener) {
    imageView.setOnClickListener(listener);
  }

  @Override
  public void showRouteSummary(NavigationController controller) {
    // Binds and shows the summary at once and clears any running animation, such as a hide still
    // in progress. Then it restarts a 10-second hide timer, so repeated calls push the hide back
    // each time.
    routeSummary.bind(controller.getTrip());
    routeSummary.setVisibility(View.VISIBLE);
    routeSummary.clearAnimation();
    removeCallbacks(routeSummaryHider);
    routeSummaryHider = new ShowHintRunnable(this);
    postDelayed(routeSummaryHider, 10000);
  }

  @Override
  public void setTitle(CharSequence text) {
    // Null or empty text removes the banner from the layout instead of showing an empty bar.
    if (text != null && text.length() != 0) {
      ViewVisibilityUtil.setTextIfChanged(bannerText, text);
      bannerText.setVisibility(View.VISIBLE);
    } else {
      bannerText.setVisibility(View.GONE);
    }
  }

  @Override
  public void pauseMap() {
    mapView.pause();
  }

  @Override
  public void resumeMap() {
    mapView.resume();
  }

  public void removeMapView() {
    // Safe to call when no map is attached. Clearing the field after removal makes later map calls
    // see null until setMapView runs again.
    if (mapView != null) {
      mapContainer.removeView(mapView);
      mapView = null;
      invalidate();
    }
  }

  public NavigationMapView getMapView() {
    return mapView;
  }

  public void resetRouteView() {
    panelController.ensureNoAlert();
  }

  @Override
  public void setImageStep(RouteStep event) {
    imageView.setNavigationItem(event);
  }

  @Override
  public void highlightTrip(Trip route) {
    mapView.setRoute(route);
  }

  @Override
  public void setAlternatesButtonVisible(boolean visible) {
    // Only the enabled state depends on the flag; the button is animated into view either way, and
    // hideAlternatesButton removes it.
    nextButton.setEnabled(visible);
    ViewVisibilityUtil.showViewAnimated(nextButton, 0);
  }

  @Override
  public void dismissOptions() {
    panelController.dismissOptions();
  }

  @Override
  public void showDistance(int distance) {
    // A negative distance hides the compass in portrait. In landscape the compass stays in the
    // layout but stops responding to clicks.
    if (distance >= 0) {
      compassButton.setVisibility(View.VISIBLE);
      compassButton.setClickable(true);
      ViewVisibilityUtil.setTextIfChanged(distanceLabel,
          distanceFormatter.formatDistance(distance, 0, false));
    } else {
      // Landscape keeps the compass in place and only blanks the label; portrait hides it but
      // leaves the old label text. A later non-negative distance makes it visible and clickable
      // again in both cases.
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        ViewVisibilityUtil.setTextIfChanged(distanceLabel, "");
        compassButton.setClickable(false);
      } else {
        compassButton.setVisibility(View.GONE);
      }
    }
  }

  public void setOverviewClickListener(OnClickListener overviewListener) {
    overviewButton.setOnClickListener(overviewListener);
  }

  @Override
  public void showSoundToggle(boolean muted) {
    if (muted) {
      soundToggle.setImageResource(R.drawable.btn_navigation_unmute);
    } else {
      soundToggle.setImageResource(R.drawable.btn_navigation_mute);
    }
    ViewVisibilityUtil.showViewAnimated(soundToggle, 0);
  }

  @Override
  public void showOverviewButton() {
    ViewVisibilityUtil.showViewAnimated(overviewButton, 0);
  }

  @Override
  public void setMapVisibility(int b) {
    mapView.setVisibility(b);
  }

  public void setZoomInListener(OnClickListener zoomInListener) {
    zoomInButton.setOnClickListener(zoomInListener);
  }

  @Override
  public void hideFollowControls(boolean traffic) {
    // Hides both indicators; the traffic flag goes to the top bar and also decides whether the
    // arrows use the blank hide animation or none.
    topBar.setIndicatorVisibility(false, false, traffic);
    ViewVisibilityUtil.hideView(leftButton,
                                traffic ? R.anim.blank_hide : 0);
    ViewVisibilityUtil.hideView(rightButton,
                                traffic ? R.anim.blank_hide : 0);

    // Cancelling and clearing the task here lets the next showIndicators schedule a fresh one.
    if (autoHideTask != null) {
      removeCallbacks(autoHideTask);
      autoHideTask = null;
     }
  }

  @Override
  public void hideOverviewButton() {
    ViewVisibilityUtil.hideView(overviewButton, 0);
  }

  @Override
  public void setMapStyle(int level) {
    mapView.setStyle(level);
  }

  public void setZoomOutListener(OnClickListener zoomOutListener) {
    zoomOutButton.setOnClickListener(zoomOutListener);
  }

  @Override
  public void showDestinationButtons(boolean visible) {
    topBar.showDestinationButtons(visible);
    setTopMargin(getContext().getResources().getDimensionPixelOffset(
        R.dimen.top_bar_top_margin));
    updateMapPadding();
  }

  @Override
  public void hideAlternatesButton() {
    ViewVisibilityUtil.hideView(nextButton, 0);
  }

  @Override
  public void setManeuverIcon(int maneuver) {
    // Only codes 1 to 5 get their own arrows (1 and 2 share the end arrow); every other value,
    // including 0 and negatives, shows the straight arrow.
    switch (maneuver) {
      case 5:
        maneuverIcon.setImageResource(R.drawable.ic_arrow_slight_left);
        break;
      case 4:
        maneuverIcon.setImageResource(R.drawable.ic_arrow_left);
        break;
      case 3:
        maneuverIcon.setImageResource(R.drawable.ic_arrow_sharp_left);
        break;
      case 2:
      case 1:
        maneuverIcon.setImageResource(R.drawable.ic_arrow_end);
        break;
      default:
        maneuverIcon.setImageResource(R.drawable.ic_arrow_straight);
        break;
    }
  }

  public void setSoundListener(OnClickListener toggleVoiceListener) {
    soundToggle.setOnClickListener(toggleVoiceListener);
    recenterButton.setOnClickListener(toggleVoiceListener);
  }

  @Override
  public void setRouteVisible(boolean visible) {
    mapView.setRouteVisible(visible);
  }

  @Override
  public void hideSoundToggle() {
    ViewVisibilityUtil.hideView(soundToggle, 0);
  }

  public void setNextListener(OnClickListener nextListener) {
    nextButton.setOnClickListener(nextListener);
  }

  public void setDetailsButtonListener(OnClickListener listener) {
    detailsButton.setOnClickListener(listener);
  }

  @Override
  public void setAutoMode(boolean autoMode) {
    mapView.setRouteVisible(autoMode);
  }

  @Override
  public void showTrafficButton() {
    ViewVisibilityUtil.showViewAnimated(trafficButton, 0);
  }

  public void setTrafficListener(OnClickListener trafficListener) {
    trafficButton.setOnClickListener(trafficListener);
  }

  @Override
  public void hideTrafficButton() {
    ViewVisibilityUtil.hideView(trafficButton, 0);
  }

  public void setCompassListener(OnClickListener compassListener) {
    compassButton.setOnClickListener(compassListener);
  }

  @Override
  public void showZoomControls() {
    ViewVisibilityUtil.showViewAnimated(zoomInButton, 0);
    ViewVisibilityUtil.showViewAnimated(zoomOutButton, 0);
  }

  public void setTopBarFirstListener(OnClickListener listener) {
    topBar.getFirstButton().setOnClickListener(listener);
  }

  @Override
  public void hideZoomControls() {
    ViewVisibilityUtil.hideView(zoomInButton, 0);
    ViewVisibilityUtil.hideView(zoomOutButton, 0);
  }

  public void setTopBarSecondListener(OnClickListener listener) {
    topBar.getSecondButton().setOnClickListener(listener);
  }

  @Override
  public void showZoomOutButton() {
    ViewVisibilityUtil.showViewAnimated(zoomOutButton, 0);
  }

  public void setTopBarThirdListener(OnClickListener listener) {
    topBar.getThirdButton().setOnClickListener(listener);
    topBarClickListener = listener;
  }

  @Override
  public void hideZoomOutButton() {
    ViewVisibilityUtil.hideView(zoomOutButton, 0);
  }

  @Override
  public void clearListStep() {
    // Scrolls the list back so its first item sits at the top; the adapter's step isn't changed.
    listView.setSelectionFromTop(0, 0);
  }

  @Override
  public void hideNavigationPanel() {
    ViewVisibilityUtil.hideView(instructionPanel,
                                R.anim.panel_hide);
    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) bottomPanel
            .getLayoutParams();
    // A fixed 4 pixels, not a dimension resource, so unlike showNavigationPanel this margin
    // doesn't scale with screen density.
    params.bottomMargin = 4;
    bottomPanel.setLayoutParams(params);
  }

}
