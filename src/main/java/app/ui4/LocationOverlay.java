/*
 * Draws and manages the user's own position on the map. It draws a location icon or a rotated
 * chevron at the projected point, a circle sized from the navigator's best cost, an edge frame
 * when that circle covers the whole view, a one-time text bubble, and a touchscreen button that
 * recenters the map. All position data come from the LocationManager2 navigator: getWidth and
 * getHeight are twice the best cost, and getPixelRadius scales the cost to screen pixels. New
 * fixes arrive through updatePosition. refreshNavigation recenters, zooms and announces; onTick
 * fires a delayed alert; and key, touch and action handlers call refreshPosition. The started,
 * active, alertState, nextAlertTime, hasPendingFix and fixIndicator fields are shared state that
 * these methods read and advance.
 */
package app.ui4;

import app.core.AppContext;
import app.core.PersistentStore;
import logging.Logger;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import app.browser2.FriendsLayer;
import app.browser2.ResultListScreen;
import app.input.KeyPress;
import app.input.MotionSample;
import app.map.MapView;
import app.model.NavSettings;
import app.model.StringTable;
import app.orientation.SensorSource;
import app.settings.LocationManager2;
import app.settings.LocationOffsetStore;
import app.text.Canvas2;
import app.text.Image;
import app.ui3.HelpPageController;
import geometry.Point;
import html.TextUtil;
import java.util.Vector;
import app.dialogs.ActionArgs;
import app.dialogs.ActionHandler;
import dialog.ViewHandle;
import dialog.ViewFactory;
import labs.CompassLab;
import labs.MyLocationLab;

// navigation

public class LocationOverlay extends AbstractRenderItem implements ActionHandler, RowSource {
   /**
    * Thickness passed to drawFrame's edge segments, in units scaled by AppContext.
    */
   public static final int MARGIN= AppContext.getInstance().scale(3);

   private ViewHandle fixIndicator;
   private ViewHandle compassIndicator;
   /**
    * Set when the bubble is shown, or when a user refresh happens while a cost is known.
    * stopAlerts consumes it to announce string 406 at most once.
    */
   private boolean hasPendingFix;
   private boolean started= false;
   private boolean active= false;
   /**
    * Steps from 0 to 1 in advanceState, to 2 in refreshNavigation, and from 2 to 3 in
    * advanceState.
    */
   private int alertState= 0;
   /**
    * Stays at (0,0); drawCompass paints the button at this point.
    */
   private final Point anchor= new Point(0, 0);
   private final LocationManager2 navigator;
   private final MapController mapView;
   private final MapView projection;
   /**
    * Written by projectToScreen in drawLocation and read by drawIcon, so drawIcon relies on that
    * projection having just run.
    */
   private final Point center= new Point(0, 0);
   private LayoutSource[] children;
   /**
    * Long.MIN_VALUE means no alert is scheduled. refreshNavigation sets it 15000 after the clock
    * sequence, and onTick or a new fix clears it.
    */
   private long nextAlertTime= Long.MIN_VALUE;


   public LocationOverlay(LocationManager2 n, MapController map, MapView v) {
      navigator= n;
      mapView= map;
      projection= v;
      // The overlay serves as its own single row for getCells.
      children= new LayoutSource[] { this };
   }


   private int availableHeight() {
      UiHelper u= UiHelper.getInstance();
      // Screen height minus the vertical offset and the title bar; used as the compass button's
      // height.
      return u.getHeight() - (u.getVerticalOffset() + u.getTitleBarHeight());
   }


   private boolean isGpsFixed() {
      // Reads the GPS_FIX flag, which showFixIndicator stores once the bubble has been shown.
      return PersistentStore.getBoolean("GPS_FIX", false);
   }


   /**
    * Picks the bubble text: when online, the rounded distance in template 838, or string 856 if no
    * distance is known; when offline, string 411. It then binds the text as a view and records
    * GPS_FIX, so shouldRefresh stops showing it.
    */
   private void showFixIndicator() {
      boolean hasTraffic= AppContext.getInstance().isOnline();

      String splash= null;
      if (hasTraffic) {
         int dist= getDistanceValue();
         if (dist >= 0) {
            String fmt= StringTable.getString(838);
            splash= TextUtil.format(fmt, String.valueOf(dist));
         } else {
            splash= StringTable.getString(856);
         }
      } else {
         splash= StringTable.getString(411);
      }

      // Only the first newline splits the text; any later newlines stay inside the secondary item.
      int idx= splash.indexOf('\n');
      Vector items= new Vector();
      if (idx == -1) {
         items.addElement(NamedKey.createHidden(splash, TypeTag.PRIMARY));
      } else {
         items.addElement(NamedKey.createHidden(splash.substring(0, idx), TypeTag.PRIMARY));
         items.addElement(NamedKey.createHidden(splash.substring(idx + 1), TypeTag.SECONDARY));
      }

      fixIndicator=
            ViewFactory.getInstance().bindTemplate(
                  new ComponentBuilder().setItems(items).build(), this, false);
      hasPendingFix= true;
      PersistentStore.putBoolean("GPS_FIX", true);
   }


   private void hideFixIndicator() {
      if (fixIndicator != null) {
         fixIndicator.dispose();
         fixIndicator= null;
      }
   }


   private boolean shouldRequestFix() {
      long start= mapView.getSessionStart();
      // True only if the previous session began more than 10800000 ms (three hours) before this
      // one and this session began less than 8000 ms ago.
      boolean old= mapView.getPreviousSessionStart() + 10800000L < start;
      boolean inTime= start + 8000L > AppContext.getInstance().getClock().now();
      return old && inTime;
   }


   /**
    * Opens a focused marker layer at the current location with the same lines as getLines.
    */
   private ResultListScreen createBubble() {
      ResultListScreen dlg= mapView.getMapDisplay().addMarkerLayer(getLocation(), null, true, getLines());
      dlg.setFocusMode(true);
      return dlg;
   }


   private void resetAlertTimer() {
      nextAlertTime= Long.MIN_VALUE;
   }


   /**
    * Takes the best cost, adds LocationOffsetStore.sourceTypeC when the shift applies and the
    * location lies within the longitude span, and then truncates the result. Above 100 it drops to
    * the hundred (247 becomes 200); above 10 it drops to the ten (47 becomes 40). Values up to 10
    * and negatives (no cost) pass through unchanged.
    */
   private int getDistanceValue() {
      int dist= navigator.getBestCost();
      if (dist >= 0) {
         if (LocationOffsetStore.shouldApplyShift(navigator.getBestProviderLocation())
               && LocationOffsetStore.getInstance().isWithinLongitudeSpan(navigator.getBestProviderLocation())) {
            dist += LocationOffsetStore.sourceTypeC;
         }
         if (dist > 100) {
            dist -= dist % 100;
         } else if (dist > 10) {
            dist -= dist % 10;
         }
      }
      return dist;
   }


   private String getExtraText() {
      return null;
   }


   /**
    * A circle is drawn only when a cost exists, the cost is above 30, and the cost scales to more
    * than 8 pixels. The same test makes getSpacing, getMinimum, getRank and getPadding return
    * their "hidden" values.
    */
   private boolean canShowOverlay() {
      return navigator.hasBestCost() && navigator.getBestCost() > 30 && getPixelRadius() > 8;
   }


   private int getPixelRadius() {
      return projection.getZoomScale(navigator.getBestCost());
   }


   /**
    * Only modal calls reach mapView.openKey; with modal false, the call does nothing.
    */
   private void announce(String splash, boolean modal) {
      if (modal) {
         mapView.openKey(splash);
      }
   }


   private void drawIcon(Canvas2 g, int frame, int accuracy) {
      Image[] icons= UiHelper.getGpsChevronIcons();
      // frame cycles through the icons; the icon is turned to accuracy, which holds the heading.
      Image icon= icons[frame % icons.length].rotate(accuracy);
      // Centres the rotated icon on the point that drawLocation projected.
      int originX= center.x - icon.getWidth() / 2;
      int originY= center.y - icon.getHeight() / 2;
      g.drawImage(icon, originX, originY);
   }


   private static boolean zoomOutOnce(MapView v) {
      // Returns false at the coarsest level, which ends the zoom-out loop in fitToScreen.
      ZoomLevel next= v.getZoom().getPrevious();
      if (next == null) {
         return false;
      } else {
         v.setZoom(next);
         return true;
      }
   }


   private static long square(long x) {
      return x * x;
   }


   private void drawAccuracyCircle(CanvasBounds b) {
      if (!NavSettings.getInstance().isWalkable()) {
         Point pt= projection.toScreenPoint(getLocation());
         // getHeight is twice the cost, so r is the scaled diameter. Shifting the point by r/2
         // centres the ellipse's box on the location.
         int r= projection.getZoomScale(getHeight());
         projection.getWidth();
         projection.getHeight();

         // Uses the getRank value when the circle covers the whole view (isInsideView), and
         // getMinimum otherwise.
         int color= isInsideView() ? getRank() : getMinimum();
         pt.x -= r / 2;
         pt.y -= r / 2;
         UiHelper.getInstance().drawEllipse(b.getOverlay(), pt, r, r, getSpacing(), color);
      }
   }


   private void drawFrame(CanvasBounds b) {
      if (!NavSettings.getInstance().isWalkable()) {
         Canvas2 g= b.getOverlay();
         int w= projection.getInsetLeft();
         int h= projection.getInsetTop();

         // Top, bottom, left and right strips of MARGIN thickness. The side strips start at MARGIN
         // and are 2*MARGIN shorter, so they do not overlap the corners.
         ListRenderer.drawSegment(g, getSpacing(), 0, 0, LocationOverlay.MARGIN, w, false);
         ListRenderer.drawSegment(g, getSpacing(), 0, h - LocationOverlay.MARGIN, LocationOverlay.MARGIN, w, false);
         ListRenderer.drawSegment(g, getSpacing(), 0, LocationOverlay.MARGIN, LocationOverlay.MARGIN, h
               - LocationOverlay.MARGIN * 2, true);
         ListRenderer.drawSegment(g, getSpacing(), w - LocationOverlay.MARGIN, LocationOverlay.MARGIN, LocationOverlay.MARGIN, h
               - LocationOverlay.MARGIN * 2, true);
      }
   }


   private int getContentWidth() {
      UiHelper u= UiHelper.getInstance();
      // Screen width minus one icon unit; used as the compass button's width.
      return u.getWidth() - u.getIconUnit();
   }


   @Override
   public LayoutSource[] getCells() {
      return children;
   }


   public void updateIndicator() {
      // When the lab is inactive, the button is disposed and nulled, which also disables
      // drawCompass, handleTouch and resetCompassState. Otherwise it is rebuilt on each call, and
      // the old one is disposed first so that only one exists.
      if (!MyLocationLab.INSTANCE.isActive()) {
         if (compassIndicator != null) {
            compassIndicator.dispose();
            compassIndicator= null;
         }
      } else {
         if (compassIndicator != null) {
            compassIndicator.dispose();
         }
         compassIndicator=
               ViewFactory.getInstance().createTouchscreenButton(getContentWidth(), availableHeight(), 8, this);
      }
   }


   public void onTick(long time) {
      // Fires once after the deadline has passed: announces string 870 modally if there is still
      // no cost, then clears the timer in either case.
      if (nextAlertTime != Long.MIN_VALUE && nextAlertTime < time) {
         if (!navigator.hasBestCost()) {
            announce(StringTable.getString(870), true);
         }
         resetAlertTimer();
      }
   }


   public void drawOverlay(CanvasBounds bounds) {
      if (canShowOverlay()) {
         drawAccuracyCircle(bounds);
      }
   }


   public void drawLocation(CanvasBounds bounds, int frame) {
      if (isReady()) {
         Canvas2 g= bounds.getOverlay();
         projection.projectToScreen(getLocation(), center);
         int accuracy;
         // The rotation comes from the navigator when at least one source exists, otherwise from
         // the sensor heading when CompassLab is active. A value of -1 selects the plain,
         // non-rotated location icon animated by frame.
         if (navigator.getBestSources() >= 1) {
            accuracy= navigator.getBestSatellites();
         } else if (CompassLab.INSTANCE.isActive()) {
            SensorSource sources= SensorSource.getInstance();
            accuracy= sources != null ? sources.getHeading() : -1;
         } else {
            accuracy= -1;
         }

         if (accuracy == -1) {
            Image[] icons= UiHelper.getLocationIcons();
            Image icon= icons[frame % icons.length];
            int side= icon.getHeight();
            g.drawImage(icon, center.x - side / 2, center.y - side / 2);
         } else {
            drawIcon(g, frame, accuracy);
         }
      } else {
         // With no provider or no cost, the fix bubble is removed.
         hideFixIndicator();
      }

      if (hasFixIndicator()) {
         Point pt= fixIndicator.isScreenAnchored() ? projection.toScreenPoint(getLocation()) : projection.toCenteredScreenPoint(getLocation());

         // The bubble is painted 6 pixels above the projected point, shifted by the bounds offset.
         pt= new Point(pt.x + 0 + bounds.getOffsetX(), pt.y - 6 + bounds.getOffsetY());
         fixIndicator.paint(pt, bounds);
      }
   }


   public void fitToScreen(boolean reset) {
      if (navigator.hasBestCost()) {
         if (reset) {
            // A reset starts at zoom 15, or 19 in a mid-density region. Zooming out then continues
            // while the scaled radius exceeds half the screen height or width; for example, a 500
            // px radius on a 480x800 screen keeps zooming out until it is 240 px or less.
            projection.setZoom(ZoomLevel.of(15));
            if (MapView.isMidDensityRegion(navigator.getBestProviderLocation())) {
               projection.setZoom(ZoomLevel.of(19));
            }
         }

         int r= getPixelRadius();
         while ((r > UiHelper.getInstance().getHeight() / 2 || r > UiHelper.getInstance().getWidth() / 2)
               && zoomOutOnce(projection)) {
            r= getPixelRadius();
         }
      }
   }


   public void refreshNavigation(boolean reset, boolean center) {
      if (navigator.hasBestCost()) {
         // With a cost known, the overlay becomes active, rewinds the map, fits the zoom, and
         // animates to the fix.
         active= true;
         mapView.rewind();

         fitToScreen(reset);
         GeoPoint loc= getLocation();
         mapView.animateTo(loc, true);

         // For every alertState value this class assigns (0 to 3), the condition holds, so this
         // block always runs and sets alertState to 2.
         if (alertState == 0
               || (alertState == 1 || alertState == 2)
               || (navigator.isBestPassive() || alertState == 3 && !navigator.isBestPassive())) {
            int v= getDistanceValue();
            if (v >= 0) {
               String text= TextUtil.format(StringTable.getString(408), String.valueOf(v));

               if (NavSettings.getInstance().isTrafficEnabled()) {
                  String keys= getExtraText();
                  if (!TextUtil.isEmpty(keys)) {
                     text += " " + keys;
                  }

               }
               announce(text, false);
            }

            alertState= 2;
         }

         // Clears the soft keys of the first transit layer when layers B and A are on and no route
         // is active.
         if (NavSettings.getInstance().hasLayerB() && NavSettings.getInstance().hasLayerA() && !mapView.isRouting()) {
            FriendsLayer layer= mapView.getMapDisplay().getFirstTransitLayer();
            if (layer != null)
               layer.clearSoftKeys();
         }
         resetAlertTimer();
      } else if (navigator.hasBestProvider()) {
         active= true;

         // A provider without a cost: a passive provider only rewinds; otherwise string 506 is
         // announced (modal when center is true) and a 15000 alert is scheduled, unless one is
         // already pending.
         if (navigator.isBestPassive()) {
            mapView.rewind();
         } else {
            String keys= null;
            if (NavSettings.getInstance().isTrafficEnabled()) {
               keys= getExtraText();
            }
            announce(TextUtil.isEmpty(keys) ? StringTable.getString(506) : keys, center);
            if (nextAlertTime == Long.MIN_VALUE) {
               nextAlertTime= AppContext.getInstance().getClock().getSequence() + 15000L;
            }
         }
      } else if (!HelpPageController.isLocationDisabled()) {
         announce(StringTable.getString(505), false);
      }

      // A passive provider is reset after every refresh.
      if (navigator.isBestPassive()) {
         navigator.resetAll();
      }
   }


   public boolean handleKey(KeyPress input) {
      // While navigating with the bubble shown, any key dismisses the bubble and is consumed; a
      // repeat count of exactly 7 also switches to route mode 1.
      if (mapView.isNavigating() && hasFixIndicator()) {
         if (input.getRepeatCount() == 7) {
            mapView.setRouteMode(1);
         }

         hideFixIndicator();
         return true;
      }

      // The '0' key recenters as a non-user refresh.
      if (input.asChar() == '0') {
         refreshPosition(false);
         return true;
      }

      return false;
   }


   public boolean handleTouch(MotionSample stroke) {
      if (compassIndicator != null) {
         if (mapView.isNavigating() && hasFixIndicator()) {

         }
         // The button is enabled only while a provider exists. A motion it consumes while no
         // provider exists triggers a refresh.
         compassIndicator.setEnabled(navigator.hasBestProvider());
         if (compassIndicator.handleMotion(stroke)) {
            if (!navigator.hasBestProvider()) {
               refreshPosition(false);
            }
            return true;
         }
      }
      return false;
   }


   @Override
   public boolean onAction(ActionArgs info) {
      // An action from the compass button logs the lab id when MyLocationLab is active and then
      // recenters as a user refresh. Any other action opens the location bubble with priority 2.
      if (compassIndicator != null && info == compassIndicator) {
         if (MyLocationLab.INSTANCE.isActive()) {
            Logger.log((short) 71, "u", "" + MyLocationLab.INSTANCE.getId());
         }
         refreshPosition(true);
      } else {
         ResultListScreen dlg= createBubble();
         dlg.getModel().setPriority((byte) 2);
      }

      return true;
   }


   @Override
   public boolean onSecondaryAction(ActionArgs actionArgs) {
      return false;
   }


   public void drawFrameIfVisible(CanvasBounds bounds) {
      if (isInsideView()) {
         drawFrame(bounds);
      }
   }


   public void refreshPosition(boolean user) {
      // Does nothing more when handleOffRoute has announced string 407.
      if (!handleOffRoute()) {
         if (user && (navigator.hasBestCost())) {
            hasPendingFix= true;
         }
         // The zoom is reset only when the current level is 10 or lower.
         boolean best= projection.getZoom().getLevel() <= 10;
         refreshNavigation(best, true);
      }
   }


   public boolean isNavigating() {
      // True while the best provider runs and is either passive or still waiting for a cost.
      return navigator.isBestRunning()
            && (navigator.isBestPassive() || (!navigator.hasBestCost() && navigator.hasBestProvider()));
   }


   public void drawCompass(CanvasBounds bounds) {
      if (compassIndicator != null) {
         compassIndicator.setEnabled(navigator.hasBestProvider());
         compassIndicator.paint(anchor, bounds);
      }
   }


   public boolean shouldRefresh() {
      // Allows the recenter and bubble only before the first updatePosition with a cost, when
      // layers can be shown, and when no bubble has been recorded or shouldRequestFix says to show
      // it again.
      return !started && mapView.canShowLayers() && (!isGpsFixed() || shouldRequestFix());
   }


   /**
    * On the first fix with a cost, recenters with a zoom reset and shows the bubble if GPS_FIX is
    * unset. After that it follows the fix while active and the fix differs from the map centre,
    * and marks search as used when more than 5 sources report. Each fix with a cost cancels any
    * pending no-fix alert.
    */
   public void updatePosition() {
      if (navigator.hasBestCost()) {
         GeoPoint loc= getLocation();
         if (shouldRefresh()) {
            refreshNavigation(true, true);

            if (!isGpsFixed()) {
               showFixIndicator();
            }
         }
         started= true;

         if (active && !loc.equals(projection.getCenter())) {
            mapView.animateTo(loc, true);

            if (navigator.getBestSources() > 5L) {
               mapView.markSearchUsed();
            }
         }
         resetAlertTimer();
      }
   }


   public String[] getLines() {
      int value= getDistanceValue();
      String splash= value >= 0 ? TextUtil.format(StringTable.getString(838), String.valueOf(value))
            : StringTable.getString(856);

      // Splits the text on every newline, unlike showFixIndicator, which splits only at the first.
      return TextUtil.split(splash, "\n");
   }


   boolean hasFixIndicator() {
      return fixIndicator != null;
   }


   @Override
   public int getPadding() {
      if (canShowOverlay()) {
         // Combines the location's hash with the cost, so the value changes when either changes;
         // it is 0 when no circle is shown.
         return (getBounds().hashCode() * 29 + navigator.getBestCost());
      }
      return 0;
   }


   public boolean isReady() {
      return navigator.hasBestProvider() && navigator.hasBestCost();
   }


   @Override
   public int getSpacing() {
      // -1 when no circle is shown, otherwise a fixed value that drawAccuracyCircle and drawFrame
      // pass to their drawing calls.
      return !canShowOverlay() ? -1 : 1931574222;
   }


   @Override
   public int getMinimum() {
      return !canShowOverlay() ? -1 : 864863983;
   }


   public GeoPoint getLocation() {
      return navigator.getBestLocation();
   }


   public boolean isOverlayActive() {
      return active;
   }


   @Override
   public int getWidth() {
      // The diameter, twice the cost; 0 without a cost.
      return navigator.hasBestCost() ? (navigator.getBestCost() * 2) : 0;
   }


   @Override
   public int getHeight() {
      return navigator.hasBestCost() ? (navigator.getBestCost() * 2) : 0;
   }


   @Override
   public GeoPoint getBounds() {
      return getLocation();
   }


   public int getRank() {
      return canShowOverlay() ? 546096879 : -1;
   }


   public ZoomLevel findBestZoom() {
      if (navigator.hasBestCost()) {
         // Starts at level 22 and steps back until the scaled cost fits within half the screen
         // height and width. Returns null when there is no cost, or when even the coarsest level
         // is too large, because the loop leaves level null.
         ZoomLevel level= ZoomLevel.of(22);
         int size= level.scaleFor(navigator.getBestCost());
         while (size > UiHelper.getInstance().getHeight() / 2 || size > UiHelper.getInstance().getWidth() / 2) {
            level= level.getPrevious();
            if (level == null) {
               break;
            }
            size= level.scaleFor(navigator.getBestCost());
         }
         return level;
      } else {
         return null;
      }
   }


   public boolean handleOffRoute() {
      boolean handled= false;
      // When the navigator reports all satisfied, string 407 is shown modally and true makes
      // refreshPosition skip recentering.
      if (navigator.allSatisfied()) {
         announce(StringTable.getString(407), true);
         handled= true;
      }
      return handled;
   }


   public boolean advanceState() {
      // Needs a cost and a prior updatePosition. It moves from 0 to 1 when inactive, navigating
      // and offline, and from 2 to 3 when the provider is passive, the platform is not ready and
      // navigating; it returns true only when a step was taken.
      if (navigator.hasBestCost() && started) {
         if (alertState == 0 && !active && mapView.isNavigating()
               && !AppContext.getInstance().isOnline()) {
            announce(StringTable.getString(406), false);
            alertState= 1;
            return true;
         } else if (alertState == 2 && navigator.isBestPassive() && !mapView.isPlatformReady()
               && mapView.isNavigating()) {
            alertState= 3;

            if (!AppContext.getInstance().isOnline()) {
               announce(StringTable.getString(393), false);
            }
            return true;
         }
      }
      return false;
   }


   public void stopAlerts() {
      active= false;
      hideFixIndicator();
      // Announces string 406 once for a pending fix while navigating offline, then clears the
      // pending flag.
      if (hasPendingFix && mapView.isNavigating() && !AppContext.getInstance().isOnline()) {
         announce(StringTable.getString(406), false);
         hasPendingFix= false;
      }
   }


   boolean isInsideView() {
      if (navigator.hasBestCost()) {
         // Tests whether all four corners of the inset area, (0,0), (w,0), (0,h) and (w,h), lie
         // within the pixel radius of the location, comparing squared long distances to avoid
         // square roots. For example, with the location at (200,150) in a 400x300 view and a
         // radius of 300, each corner is 250 away, so the result is true.
         Point pt= projection.toCenteredScreenPoint(getLocation());
         int w= projection.getInsetLeft(), h= projection.getInsetTop();
         long r= square(getPixelRadius());
         for (int x= 0; x < 2; x++) {
            for (int y= 0; y < 2; y++) {
               if (square(x * w - pt.x) + square(y * h - pt.y) > r) {
                  return false;
               }
            }
         }
         return true;
      } else {
         return false;
      }
   }


   public void resetCompassState() {
      if (compassIndicator != null) {
         // Resets the compass button's state to 0 if the button exists.
         compassIndicator.update(0);
      }
   }


   public LocationManager2 getNavigator() {
      return navigator;
   }
}
