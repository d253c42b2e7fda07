/*
 * Shows the device location on the map and reacts to it: it draws an accuracy circle, a position
 * or heading icon, a frame when the whole view lies inside the accuracy circle, an optional
 * on-screen GPS button and a fix notice bubble. Position and accuracy come from the
 * LocationSource, the MapView handles projection and zoom, and the MapController gets spoken
 * messages, centering and tracking requests. On the first fix, update recenters and zooms through
 * announceRoute, which sets the state field to 2; maybeAnnounce moves it from 0 to 1 or from 2 to
 * 3. A deadline started while searching for a fix is checked by checkDeadline.
 */
package app.mapview;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MotionSample;
import java.util.Vector;

import app.browser.layer.DirectionsScreen;
import app.browser.layer.LayerScreen;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;
import app.ui.HelpScreen;
import app.geo.GeoPoint;
import app.geo.ZoomLevel;
import geometry.Point;
import app.text.Canvas2;
import app.text.Image;
import location.LocationSource;
import location.ProviderAccuracy;
import app.map.MapView;
import options.CompassOption;
import options.GpsButtonOption;
import logging.Logger;
import platform.Preferences;
import popup.Popup;
import popup.PopupHandle;
import popup.PopupListener;
import popup.PopupManager;
import sensor.Compass;
import html.TextUtil;

public class GpsMarker extends MapOverlay implements PopupListener, MapLayer {
    /**
     * Thickness, in scaled pixels, of each edge that drawFrame paints.
     */
    public static final int markerSize = AppContext.getInstance().scale(3);
    private final Point lastPoint = new Point(0, 0);
    private PopupHandle alertHandle;
    /**
     * Holds only this marker, so getItems exposes it as the overlay's single item.
     */
    private MapItem[] markers;
    /**
     * Set on every fix seen by update; once true, canRecalculate returns false, so automatic
     * recentering happens once per instance.
     */
    private boolean wasFixed = false;
    /**
     * Set by announceRoute and cleared by resetState; while true, update keeps the map centered on
     * new positions.
     */
    private boolean active = false;
    /**
     * 0 initially, 1 after the first hint in maybeAnnounce, 2 after announceRoute handled a fix, 3
     * after maybeAnnounce saw a pending update in state 2.
     */
    private int state = 0;
    private final Point screenPoint = new Point(0, 0);
    /**
     * Long.MIN_VALUE means no deadline; otherwise an uptime value 15 seconds after searching
     * began.
     */
    private long deadline = Long.MIN_VALUE;
    private final LocationSource source;
    private final MapController player;
    private final MapView context;
    /**
     * Set when the fix bubble is shown or when the button recenters with a fix; resetState
     * consumes it by speaking string 408.
     */
    private boolean fixPending;
    /**
     * The on-screen GPS button; alertHandle is the fix bubble, and the two are told apart in
     * onPopupSelected.
     */
    private PopupHandle gpsHandle;

    public GpsMarker(LocationSource source, MapController player, MapView context) {
        this.source = source;
        this.player = player;
        this.context = context;
        this.markers = new MapItem[]{this};
    }

    private int getScreenHeightMargin() {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        int height = metrics.getHeight();
        int bottomBar = metrics.getBottomBarHeight();
        // Vertical space between the top and bottom bars, used as the y argument when the GPS
        // button is shown.
        return height - (metrics.getTopBarHeight() + bottomBar);
    }

    private boolean isGpsFixRequested() {
        // showFixMessage stores true here, so while the preference stays true the bubble is
        // skipped on later first fixes.
        return Preferences.getBoolean("GPS_FIX", false);
    }

    private void showFixMessage() {
        String message;
        // Touch UIs show the rounded accuracy through string 841, or string 859 when accuracy is
        // negative; other UIs use string 413.
        if (AppContext.getInstance().isTouchUi()) {
            int accuracy = this.currentDistance();
            if (accuracy >= 0) {
                message = TextUtil.format(ResourceStrings.getString(841), String.valueOf(accuracy));
            } else {
                message = ResourceStrings.getString(859);
            }
        } else {
            message = ResourceStrings.getString(413);
        }

        // The first line is the title, the rest the body
        int lineBreak = message.indexOf(10);
        Vector lines = new Vector();
        if (lineBreak == -1) {
            lines.addElement(ItemKey.createBold(message, StyleConstants.TITLE));
        } else {
            lines.addElement(ItemKey.createBold(message.substring(0, lineBreak), StyleConstants.TITLE));
            lines.addElement(ItemKey.createBold(message.substring(lineBreak + 1), StyleConstants.BODY));
        }

        // A non-null handle makes hasAlert true, so drawWithIndex anchors the bubble at the
        // position and handleKey sends the next key to it.
        this.alertHandle = PopupManager.getInstance().showBubble((new MenuItemBuilder()).setLabel(lines).build(), this, false);
        this.fixPending = true;
        Preferences.putBoolean("GPS_FIX", true);
    }

    private void cancelAlert() {
        if (this.alertHandle != null) {
            this.alertHandle.dismiss();
            // Nulling the handle is what hasAlert tests, so the bubble is not drawn again.
            this.alertHandle = null;
        }

    }

    // True when the last fix is recent and the fix notice was shown more than three hours before it
    private boolean shouldAutoRecenter() {
        // With the clock at 27,000 ms a fix at 20,000 passes the 8000 ms recency test and one at
        // 18,000 fails; the notice time must also lie more than 10,800,000 ms before the fix.
        long lastFixTime = this.player.getLastFixTime();
        boolean recentFix = 8000L + lastFixTime > AppContext.getInstance().getClock().now();
        return this.player.getLastFixNoticeTime() + 10800000L < lastFixTime && recentFix;
    }

    private DirectionsScreen buildMarkerInfo() {
        DirectionsScreen screen = this.player.getScreens().createPlaceScreen(this.currentPosition(), null, true, this.getLabels());
        screen.setOffline(true);
        return screen;
    }

    private void resetDeadline() {
        // Long.MIN_VALUE is the no-deadline value that checkDeadline and announceRoute test for.
        this.deadline = Long.MIN_VALUE;
    }

    private int currentDistance() {
        // A negative accuracy means none is known and is returned unchanged, without correction or
        // rounding.
        int accuracy = this.source.getAccuracy();
        if (accuracy >= 0) {
            if (ProviderAccuracy.needsCorrection(this.source.getProvider()) && !ProviderAccuracy.getInstance().isCalibrated(this.source.getProvider())) {
                // The correction is added before rounding, so it can move the value into a coarser
                // rounding band.
                accuracy += ProviderAccuracy.correction;
            }

            // Round down to hundreds above 100 and to tens above 10
            if (accuracy > 100) {
                // 347 becomes 300 and 57 becomes 50; exactly 100, exactly 10 and anything below 10
                // stay as they are.
                accuracy -= accuracy % 100;
            } else if (accuracy > 10) {
                accuracy -= accuracy % 10;
            }
        }

        return accuracy;
    }

    private String currentStreetName() {
        return null;
    }

    private boolean isMarkerVisible() {
        // Visible only with a fix, an accuracy above 30 m, and an accuracy radius of more than 8
        // pixels at the current zoom.
        return this.source.hasFix() && this.source.getAccuracy() > 30 && this.currentZoomLevel() > 8;
    }

    private int currentZoomLevel() {
        // Returns the accuracy radius in pixels at the current zoom; the zoom-out loop, isCentered
        // and isMarkerVisible all compare this pixel value.
        return this.context.metersToPixels(this.source.getAccuracy());
    }

    private void speak(String text, boolean announce) {
        this.player.announce(text);

    }

    private void drawMarkerIcon(Canvas2 graphics, int frame, int heading) {
        Image[] icons = ScreenMetrics.getHeadingIcons();
        // Cycles through the frames by index and rotates the chosen one by the heading; frame must
        // be non-negative, or the modulo gives a negative index.
        Image icon = icons[frame % icons.length].rotate(heading);
        graphics.drawImage(icon, this.screenPoint.x - icon.getWidth() / 2, this.screenPoint.y - icon.getHeight() / 2);
    }

    private static boolean advanceIfPossible(MapView mapView) {
        // getPrevious gives the next level outward; false when none remains, which ends the
        // zoom-out loop in announceStep.
        ZoomLevel next = mapView.getZoom().getPrevious();
        if (next == null) {
            return false;
        } else {
            mapView.setZoom(next);
            return true;
        }
    }

    private static long square(long value) {
        // Works in long so squared pixel distances such as 50,000 squared (2.5 billion) do not
        // overflow int.
        return value * value;
    }

    private void drawMarker(MapViewport viewport) {
        if (!DeviceCapabilities.getInstance().isSimpleRendering()) {
            // size is a diameter in pixels because getHeightMeters is twice the accuracy;
            // subtracting half of it turns the center into the top-left corner passed to
            // fillCircle.
            Point point = this.context.toScreenPoint(this.currentPosition());
            int size = this.context.metersToPixels(this.getHeightMeters());
            this.context.getScrollX();
            this.context.getScrollY();
            int strokeColor;
            // The stroke color changes when every view corner lies inside the accuracy circle.
            if (this.isCentered()) {
                strokeColor = this.getCenteredStrokeColor();
            } else {
                strokeColor = this.getStrokeColor();
            }

            point.x -= size / 2;
            point.y -= size / 2;
            ScreenMetrics.getInstance().fillCircle(viewport.getLayerCanvas(), point, size, size, this.getFillColor(), strokeColor);
        }

    }

    private void drawFrame(MapViewport viewport) {
        if (!DeviceCapabilities.getInstance().isSimpleRendering()) {
            Canvas2 graphics = viewport.getLayerCanvas();
            int width = this.context.getWidth();
            int height = this.context.getHeight();
            // Top and bottom edges span the full width; the side edges start below the top edge
            // and are 2*markerSize shorter, so the corners are not painted twice.
            FramePainter.paintEdge(graphics, this.getFillColor(), 0, 0, markerSize, width, false);
            FramePainter.paintEdge(graphics, this.getFillColor(), 0, height - markerSize, markerSize, width, false);
            FramePainter.paintEdge(graphics, this.getFillColor(), 0, markerSize, markerSize, height - markerSize * 2, true);
            FramePainter.paintEdge(graphics, this.getFillColor(), width - markerSize, markerSize, markerSize, height - markerSize * 2, true);
        }

    }

    private int getScreenWidthMargin() {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        // The button's x: screen width minus one button width.
        return metrics.getWidth() - metrics.getButtonWidth();
    }

    @Override
    public MapItem[] getItems() {
        return this.markers;
    }

    public void updateAlert() {
        // With the option off, any existing button is dismissed; with it on, a button is shown at
        // the two margins with 8 passed to showButton.
        if (!GpsButtonOption.current.isEnabled()) {
            if (this.gpsHandle != null) {
                this.gpsHandle.dismiss();
                this.gpsHandle = null;
            }

        } else {
            this.gpsHandle = PopupManager.getInstance().showButton(this.getScreenWidthMargin(), this.getScreenHeightMargin(), 8, this);
        }
    }

    public void checkDeadline(long now) {
        // now must come from the same uptime clock that set the deadline; once it has passed,
        // string 873 is spoken only if there is still no fix, and the deadline is cleared either
        // way.
        if (this.deadline != Long.MIN_VALUE && this.deadline < now) {
            if (!this.source.hasFix()) {
                this.speak(ResourceStrings.getString(873), true);
            }

            this.resetDeadline();
        }

    }

    public void drawAt(MapViewport viewport) {
        // The accuracy circle is drawn only when isMarkerVisible holds.
        if (this.isMarkerVisible()) {
            this.drawMarker(viewport);
        }

    }

    public void drawWithIndex(MapViewport viewport, int frame) {
        // Without a running source and a fix no icon is drawn and the fix bubble is dismissed.
        if (this.isDrawable()) {
            Canvas2 graphics = viewport.getLayerCanvas();
            this.context.projectToScreen(this.currentPosition(), this.screenPoint);
            // Heading comes from the fix while moving, otherwise from the compass if enabled
            int heading;
            // A heading of -1 means none is known and selects the plain location icon.
            if (this.source.getSpeed() >= 1) {
                heading = this.source.getBearing();
            } else if (CompassOption.current.isEnabled()) {
                Compass compass = Compass.getInstance();
                if (compass != null) {
                    heading = compass.getHeading();
                } else {
                    heading = -1;
                }
            } else {
                heading = -1;
            }

            if (heading == -1) {
                Image[] icons = ScreenMetrics.getLocationIcons();
                Image icon = icons[frame % icons.length];
                int size = icon.getHeight();
                graphics.drawImage(icon, this.screenPoint.x - size / 2, this.screenPoint.y - size / 2);
            } else {
                this.drawMarkerIcon(graphics, frame, heading);
            }
        } else {
            this.cancelAlert();
        }

        if (this.hasAlert()) {
            Point anchor;
            // The bubble is anchored at the position in screen or viewport coordinates, as the
            // handle requires, shifted by the viewport offset and 6 pixels up.
            if (this.alertHandle.usesScreenCoordinates()) {
                anchor = this.context.toScreenPoint(this.currentPosition());
            } else {
                anchor = this.context.toViewportPoint(this.currentPosition());
            }

            Point position = new Point(anchor.x + 0 + viewport.getOffsetX(), anchor.y - 6 + viewport.getOffsetY());
            this.alertHandle.draw(position, viewport);
        }

    }

    public void announceStep(boolean zoomIn) {
        if (this.source.hasFix()) {
            // zoomIn first jumps to level 15, or 19 for GPS providers; the loop below then zooms
            // out one level per pass through advanceIfPossible until the circle fits or no outer
            // level exists.
            if (zoomIn) {
                this.context.setZoom(ZoomLevel.of(15));
                if (MapView.isGpsProvider(this.source.getProvider())) {
                    this.context.setZoom(ZoomLevel.of(19));
                }
            }

            // Zoom out until the marker circle fits into half the screen
            for (int radius = this.currentZoomLevel(); (radius > ScreenMetrics.getInstance().getHeight() / 2 || radius > ScreenMetrics.getInstance().getWidth() / 2) && advanceIfPossible(this.context); radius = this.currentZoomLevel()) {
            }

        }
    }

    public void announceRoute(boolean zoomIn, boolean announce) {
        // With a fix: follow the position, zoom, center, speak the rounded accuracy and set state
        // 2; with auto-routing the layer screen is told of the fix, and the deadline is cleared.
        if (this.source.hasFix()) {
            this.active = true;
            this.player.stopFollowing();
            this.announceStep(zoomIn);
            GeoPoint position = this.currentPosition();
            this.player.setCenter(position, true);
            if (this.state == 0 || this.state == 1 || this.state == 2 || this.source.hasPendingUpdate() || this.state == 3 && !this.source.hasPendingUpdate()) {
                int accuracy = this.currentDistance();
                if (accuracy >= 0) {
                    String message = TextUtil.format(ResourceStrings.getString(410), String.valueOf(accuracy));
                    // The street name is appended only when reverse geocoding is supported and the
                    // name is non-empty; currentStreetName returns null, which counts as empty.
                    if (DeviceCapabilities.getInstance().supportsReverseGeocoding()) {
                        String streetName = this.currentStreetName();
                        if (!TextUtil.isEmpty(streetName)) {
                            message = message + " " + streetName;
                        }
                    }

                    this.speak(message, false);
                }

                // State 2 lets maybeAnnounce later move to 3 when an update is pending.
                this.state = 2;
            }

            if (DeviceCapabilities.getInstance().supportsRouting() && DeviceCapabilities.getInstance().isAutoRouting() && !this.player.isRouting()) {
                LayerScreen screen = this.player.getScreens().getLayerScreen();
                if (screen != null) {
                    screen.onLocationFixed();
                }
            }

            this.resetDeadline();
        } else if (this.source.isRunning()) {
            this.active = true;
            if (this.source.hasPendingUpdate()) {
                this.player.stopFollowing();
            } else {
                String message = null;
                if (DeviceCapabilities.getInstance().supportsReverseGeocoding()) {
                    message = this.currentStreetName();
                    if (ResourceStrings.getString(416).equals(message)) {
                        message = ResourceStrings.getString(873) + " " + message;
                    }
                }

                this.speak(TextUtil.isEmpty(message) ? ResourceStrings.getString(508) : message, announce);

                // Only the first call while searching sets the deadline, so repeated calls do not
                // push it back.
                if (this.deadline == Long.MIN_VALUE) {
                    this.deadline = AppContext.getInstance().getClock().uptime() + 15000L;
                }
            }
        } else if (!HelpScreen.isShowing()) {
            this.speak(ResourceStrings.getString(507), false);
        }

        // The pending update is cleared after every branch, so isNavigating and maybeAnnounce see
        // it only until the next announceRoute.
        if (this.source.hasPendingUpdate()) {
            this.source.clearPendingUpdate();
        }

    }

    public boolean handleKey(KeyPress event) {
        boolean handled = true;
        // While the bubble shows on a visible map, any key dismisses it and display index 7 also
        // triggers soft key 1; otherwise the '0' key recenters.
        if (this.player.isMapVisible() && this.hasAlert()) {
            if (event.getDisplayIndex() == 7) {
                this.player.handleSoftKey(1);
            }

            this.cancelAlert();
        } else if (event.asChar() == '0') {
            this.recenter(false);
        } else {
            handled = false;
        }

        return handled;
    }

    public boolean handleTouch(MotionSample event) {
        if (this.gpsHandle != null) {
            if (this.player.isMapVisible() && this.hasAlert()) {
            }

            // The button mirrors the source's running state before hit testing; a hit recenters
            // only when the source is not running, but consumes the event either way.
            this.gpsHandle.setActive(this.source.isRunning());
            if (this.gpsHandle.handlePointer(event)) {
                if (!this.source.isRunning()) {
                    this.recenter(false);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onPopupSelected(Popup popup) {
        // Selecting the GPS button logs the option value when enabled and recenters as a button
        // press; any other popup, such as the fix bubble, opens a place screen for the current
        // position with navigator mode 2.
        if (this.gpsHandle != null && popup == this.gpsHandle) {
            if (GpsButtonOption.current.isEnabled()) {
                Logger.log((short)71, "u", "" + GpsButtonOption.current.getValue());
            }

            this.recenter(true);
        } else {
            this.buildMarkerInfo().getNavigator().open((byte)2);
        }

        return true;
    }

    @Override
    public boolean onPopupHeld(Popup popup) {
        return false;
    }

    public void drawPoint(MapViewport viewport) {
        if (this.gpsHandle != null) {
            this.gpsHandle.setActive(this.source.isRunning());
            // Drawn at lastPoint, which stays at (0,0) in this class.
            this.gpsHandle.draw(this.lastPoint, viewport);
        }

    }

    public void drawOverlay(MapViewport viewport) {
        if (this.isCentered()) {
            this.drawFrame(viewport);
        }

    }

    public void recenter(boolean fromButton) {
        // When location permission is denied, string 409 is spoken and nothing else happens.
        if (!this.handleOffRoute()) {
            if (fromButton && this.source.hasFix()) {
                this.fixPending = true;
            }

            // Zooms in only when the current level is 10 or below.
            this.announceRoute(this.context.getZoom().getLevel() <= 10, true);
        }

    }

    public boolean isNavigating() {
        // True while enabled and either an update is pending or the source is still searching
        // without a fix.
        return this.source.isEnabled() && (this.source.hasPendingUpdate() || !this.source.hasFix() && this.source.isRunning());
    }

    public boolean canRecalculate() {
        // On the first fix with the preference unset this is true; once the preference is set it
        // also needs shouldAutoRecenter.
        return !this.wasFixed && this.player.isGpsEnabled() && (!this.isGpsFixRequested() || this.shouldAutoRecenter());
    }

    public void update() {
        if (this.source.hasFix()) {
            GeoPoint position = this.currentPosition();
            // Runs once per instance, since wasFixed becomes true below; the bubble appears only
            // if the preference was never set.
            if (this.canRecalculate()) {
                this.announceRoute(true, true);
                if (!this.isGpsFixRequested()) {
                    this.showFixMessage();
                }
            }

            this.wasFixed = true;
            // While following, a moved position re-centers the map, and speeds above 5 also start
            // tracking.
            if (this.active && !position.equals(this.context.getCenter())) {
                this.player.setCenter(position, true);
                if (this.source.getSpeed() > 5L) {
                    this.player.startTracking();
                }
            }

            this.resetDeadline();
        }

    }

    public String[] getLabels() {
        String message;
        int accuracy = this.currentDistance();
        if (accuracy >= 0) {
            message = TextUtil.format(ResourceStrings.getString(841), String.valueOf(accuracy));
        } else {
            message = ResourceStrings.getString(859);
        }

        // Same text as the touch-UI bubble, split into lines at each newline.
        return TextUtil.split(message, "\n");
    }

    boolean hasAlert() {
        return this.alertHandle != null;
    }

    @Override
    public int getStateHash() {
        // 0 whenever the marker is hidden; otherwise it changes with position or accuracy.
        return this.isMarkerVisible() ? 29 * this.getGeoPosition().hashCode() + this.source.getAccuracy() : 0;
    }

    public boolean isDrawable() {
        return this.source.isRunning() && this.source.hasFix();
    }

    @Override
    public int getFillColor() {
        // -1 when the marker is hidden; the same applies to the stroke colors.
        return !this.isMarkerVisible() ? -1 : 1931574222;
    }

    @Override
    public int getStrokeColor() {
        return !this.isMarkerVisible() ? -1 : 864863983;
    }

    public GeoPoint currentPosition() {
        return this.source.getPosition();
    }

    public boolean isFixed() {
        return this.active;
    }

    public ZoomLevel findZoomScale() {
        if (this.source.hasFix()) {
            // Starts at level 22 and steps outward until the circle fits in half the screen;
            // returns null without a fix or when even the outermost level is too close, unlike
            // announceStep, which stops at the outermost level.
            ZoomLevel zoom = ZoomLevel.of(22);

            for (int radius = zoom.metersToPixels(this.source.getAccuracy()); radius > ScreenMetrics.getInstance().getHeight() / 2 || radius > ScreenMetrics.getInstance().getWidth() / 2; radius = zoom.metersToPixels(this.source.getAccuracy())) {
                zoom = zoom.getPrevious();
                if (zoom == null) {
                    return zoom;
                }
            }

            return zoom;
        } else {
            return null;
        }
    }

    public boolean handleOffRoute() {
        boolean handled;
        if (this.source.isPermissionDenied()) {
            this.speak(ResourceStrings.getString(409), true);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public boolean maybeAnnounce() {
        boolean announced;
        if (this.source.hasFix() && this.wasFixed) {
            // First hint only: in state 0, not following, map visible and not a touch UI, string
            // 408 is spoken and the state becomes 1.
            if (this.state == 0 && !this.active && this.player.isMapVisible() && !AppContext.getInstance().isTouchUi()) {
                this.speak(ResourceStrings.getString(408), false);
                this.state = 1;
                announced = true;
            } else if (this.state == 2 && this.source.hasPendingUpdate() && !this.player.isNavigationActive() && this.player.isMapVisible()) {
                this.state = 3;
                if (!AppContext.getInstance().isTouchUi()) {
                    this.speak(ResourceStrings.getString(395), false);
                }

                announced = true;
            } else {
                announced = false;
            }
        } else {
            announced = false;
        }

        return announced;
    }

    public void resetState() {
        this.active = false;
        this.cancelAlert();
        // String 408 is spoken once per pending flag, only on a visible map and a non-touch UI; on
        // touch UIs the flag stays set.
        if (this.fixPending && this.player.isMapVisible() && !AppContext.getInstance().isTouchUi()) {
            this.speak(ResourceStrings.getString(408), false);
            this.fixPending = false;
        }

    }

    // True when all four view corners lie inside the marker circle
    boolean isCentered() {
        if (this.source.hasFix()) {
            // Tests corners (0,0), (w,0), (0,h) and (w,h) against the squared radius: with the
            // point at the center of a 100 by 100 view, 50² + 50² = 5000 needs a radius of at
            // least about 71 pixels.
            Point point = this.context.toViewportPoint(this.currentPosition());
            int width = this.context.getWidth();
            int height = this.context.getHeight();
            long radiusSquared = square((long)this.currentZoomLevel());

            for (int column = 0; column < 2; ++column) {
                for (int row = 0; row < 2; ++row) {
                    if (square((long)(column * width - point.x)) + square((long)(row * height - point.y)) > radiusSquared) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getWidthMeters() {
        // Diameter in meters: 25 m accuracy gives 50; 0 without a fix.
        return this.source.hasFix() ? this.source.getAccuracy() * 2 : 0;
    }

    @Override
    public int getHeightMeters() {
        return this.source.hasFix() ? this.source.getAccuracy() * 2 : 0;
    }

    @Override
    public GeoPoint getGeoPosition() {
        return this.currentPosition();
    }

    public int getCenteredStrokeColor() {
        return this.isMarkerVisible() ? 546096879 : -1;
    }

    public void clearHandle() {
        if (this.gpsHandle != null) {
            // Only resets the button's state; the handle is kept.
            this.gpsHandle.setState(0);
        }

    }

    public LocationSource getPositionSource() {
        return this.source;
    }
}
