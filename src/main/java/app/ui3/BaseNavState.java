/*
 * Base for a navigation state that owns one live dialog in currentScreen and a short list of
 * retired dialogs waiting to be closed. begin marks the state active and lets the subclass build
 * its screen through start4, then tells the controller about it. finish marks the state inactive,
 * retires and closes the screen, and asks the controller to re-resolve. The two update methods
 * measure clock time since the previous call through the shared lastTick field. Most other methods
 * return fixed defaults that subclasses override.
 */
package app.ui3;

import app.dialog.MenuDialog;
import java.util.Vector;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import callbacks.MapCallbacks;
import app.screen.TimedScreen;
import app.ui.Widget;
import app.ui4.CanvasBounds;
import app.ui4.Callback;
import app.ui4.MenuCommandSet;
import app.ui4.UiHelper;

public abstract class BaseNavState implements Callback {
    protected final MainController controller;
    protected final MapCallbacks host;
    /**
     * Clock reading from the last updateTrip or updateTimer call. Both methods share it, so a call
     * to one resets the interval the other measures next.
     */
    private long lastTick;
    protected MenuDialog currentScreen;
    protected final UiHelper resources;
    /**
     * Retired dialogs, oldest first; onDestroy closes and empties it.
     */
    private final Vector screenStack = new Vector(2);
    private boolean active;

    protected abstract void start4();

    public abstract int handleKeyEvent(KeyPress keyPress);

    public abstract int handlePointerEvent(MotionSample motionSample);

    protected BaseNavState(MainController viewFactory) {
        this(viewFactory, null);
    }

    protected BaseNavState(MainController viewFactory, MapCallbacks host) {
        this.controller = viewFactory;
        this.host = host;
        this.resources = UiHelper.getInstance();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Run by MainController.requestPrevious on the active screen; screens that react override it. */
    public void onPause3() {
    }

    /** Run by MainController.requestNext on the active screen, as when the map resumes. */
    public void onResume2() {
    }

    /**
     * Closes each retired dialog and then empties the list, so no closed dialog stays referenced.
     */
    private void onDestroy() {
        for (int i = 0; i < this.screenStack.size(); i++) {
            ((MenuDialog) this.screenStack.elementAt(i)).close();
        }
        this.screenStack.removeAllElements();
    }

    protected void onInit() {
    }

    protected int getPriority() {
        return 0;
    }

    public boolean canSuspend() {
        return false;
    }

    // Keeps at most two retired screens, closing the oldest one
    protected void pushScreen(MenuDialog screen) {
        if (screen != null) {
            if (this.screenStack.size() > 1) {
                ((MenuDialog) this.screenStack.firstElement()).close();
                this.screenStack.removeElementAt(0);
            }
            this.screenStack.addElement(screen);
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public void restart() {
        // The current screen is retired and closed along with the other retired screens, then
        // start() builds a new one.
        pushScreen(this.currentScreen);
        clearScreen();
        start4();
    }

    @Override
    public boolean onResult(int id, int index, Object data) {
        return false;
    }

    public int getTransition(MenuItem2 mode) {
        return 4;
    }

    public void dispatchEvent(CanvasBounds ctx) {
        if (this.currentScreen != null) {
            this.currentScreen.draw(ctx.getCanvas(), 0, 0);
        }
    }

    /**
     * Passes the clock difference since the previous tick to the widget, for example 40 for
     * readings of 1000 then 1040. It returns true when the widget then reports a dirty rect,
     * meaning a redraw is due. A null widget only resets the tick.
     */
    protected boolean updateTrip(Widget wallpaper) {
        long now = AppContext.getInstance().getClock().now();
        if (wallpaper == null) {
            this.lastTick = now;
            return false;
        }
        wallpaper.onIndexChanged((int) (now - this.lastTick));
        this.lastTick = now;
        return wallpaper.takeDirtyRect() != null;
    }

    protected boolean updateTimer(TimedScreen timer) {
        long now = AppContext.getInstance().getClock().now();
        if (timer == null) {
            this.lastTick = now;
            return false;
        }
        // Returns whatever the timer's update reports, after moving the tick forward.
        boolean dismissed = timer.update((int) (now - this.lastTick));
        this.lastTick = now;
        return dismissed;
    }

    public boolean updateFromScreen(boolean forceRedraw) {
        // A null screen passes the cast and only resets the tick; a screen that is not a
        // TimedScreen makes the cast throw ClassCastException.
        return updateTimer((TimedScreen) this.currentScreen);
    }

    public int handleUnhandledKey(KeyPress event) {
        return 3;
    }

    public void onMapEvent(CanvasBounds ctx) {
    }

    public MenuItem2 getDefaultMode() {
        return null;
    }

    public MenuItem2 getCurrentMode() {
        return this.currentScreen != null ? this.currentScreen.getSelectedItem() : null;
    }

    public MenuItem2[] getAllowedModes() {
        return null;
    }

    public MenuCommandSet getOverlay() {
        return null;
    }

    @Override
    public void onDone() {
        // Reports completion to the controller as event 1 with no key.
        this.controller.notifyEventWithKey(1, (KeyPress) null);
    }

    public boolean isFinished() {
        return false;
    }

    public boolean isScreenReady() {
        return this.currentScreen != null && this.currentScreen.isDialogActive();
    }

    public boolean isInterruptible() {
        return false;
    }

    public int getRank() {
        return 0;
    }

    public int getWeight() {
        return 0;
    }

    public int getLevel() {
        return 0;
    }

    public int getOffset() {
        return 0;
    }

    public final void begin() {
        this.active = true;
        // start4 runs before the controller is told, so the subclass has its screen in place when
        // the controller resolves and resets the active screen. A null controller skips the
        // notification.
        start4();
        if (this.controller != null) {
            this.controller.setActiveScreen(this);
            this.controller.resolveActiveScreen();
            this.controller.resetScreen();
        }
    }

    public final void finish() {
        // active drops first, then clearScreen closes the screen along with the retired ones, so
        // the controller re-resolves while this state is already inactive and has no screen.
        this.active = false;
        if (this.currentScreen != null) {
            pushScreen(this.currentScreen);
        }
        clearScreen();
        if (this.controller != null) {
            this.controller.resolveActiveScreen();
        }
    }

    protected void clearScreen() {
        onDestroy();
        this.currentScreen = null;
    }
}
