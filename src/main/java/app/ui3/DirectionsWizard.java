/*
 * Drives a multi-step route request: an options dialog shows the start place, end place and travel
 * mode. Steps 1 and 2 leave it for a place picker, whose answer returns into the shared
 * EndpointPair. setStep moves between steps and calls begin or finish from the base class; begin
 * runs start4, which rebuilds the options dialog and preselects the row of the step just left.
 * onResult copies the dialog's edits back and maps command ids to steps, and finishFlow checks
 * both places before handing the request to the controller. The travel mode is stored as a single
 * byte under DIRECTIONS_MODE.
 */
package app.ui3;

import app.dialog.MenuDialog;
import app.dialog.OptionsDialog;
import logging.Logger;
import app.core.AppContext;
import app.net.EventBus;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.factory.ComponentFactory;
import app.io.Storage;
import app.model.DirectionsOptions;
import app.model.DirectionsRoute;
import app.model.DriveSegment;
import app.model.EndpointPair;
import app.model.FileEntry;
import app.model.MainController;
import app.model.NavSettings;
import app.model.RecentList;
import app.model.RouteDirections;
import app.model.StringTable;
import app.model.Waypoint;
import app.model.WalkSegment;
import app.settings.LocationManager2;
import app.tags.ProtoMessage;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;

public class DirectionsWizard extends BaseNavState implements ValueListener {
    protected EndpointPair request;
    /**
     * Chooses the route class built by getRequest: 1 FileEntry, 2 DriveSegment, 3 WalkSegment,
     * anything else DirectionsRoute. setRequest maps back the same way.
     */
    protected int travelMode = 0;
    /**
     * Returned from the key and pointer handlers; 3 keeps the flow going, while 1 or 2 make
     * isFinished true.
     */
    protected int resultCode = 3;
    /**
     * -1 closed, 0 the options dialog, 1 picking the start, 2 picking the end, 3 the options
     * dialog built with 1 as its first argument, 4 after finishFlow has handed the request off.
     */
    protected int step = -1;
    /**
     * Step before the last setStep; start4 uses it to choose the preselected row.
     */
    protected int previousStep = -1;
    private OptionsDialog optionsScreen;
    /**
     * Enabled travel modes in the fixed order 0 to 3, built by initModeTable; its first entry is
     * the default outside single mode.
     */
    public static int[] directionsModes;
    protected MainController notifier;
    private final LocationManager2 options;
    private boolean hadRequest;
    private RecentList locationMemoryKey;

    public DirectionsWizard(app.ui3.MainController viewFactory, LocationManager2 options, MainController notifier) {
        super(viewFactory);
        this.options = options;
        this.notifier = notifier;
        this.locationMemoryKey = RecentList.open("locationMemory");
        resetState();
    }

    public static int loadTravelMode() {
        // The default is computed first even when a stored mode exists, which builds the mode
        // table if needed. A stored value counts only when it is exactly one byte; anything else
        // is erased, saved and replaced by the default.
        int defaultMode = defaultTravelMode();
        Storage storage = AppContext.getInstance().getStorage();
        byte[] direction = storage.get("DIRECTIONS_MODE");
        if (direction != null && direction.length == 1) {
            return direction[0];
        }
        storage.put("DIRECTIONS_MODE", null);
        storage.save();
        return defaultMode;
    }

    private void selectFirstOption() {
        getOptionsScreen().setSelectedIndex(0);
    }

    private void selectSecondOption() {
        getOptionsScreen().setSelectedIndex(1);
    }

    private MenuDialog getOptionsScreen() {
        return this.currentScreen;
    }

    protected void setStep(int newStep) {
        // previousStep is recorded before the switch, so start4, running inside begin, already
        // sees the step that was left. Step 4 and other values only change the two fields.
        this.previousStep = this.step;
        this.step = newStep;
        switch (this.step) {
            case -1:
                finish();
                return;
            case 0:
                begin();
                this.resultCode = 3;
                return;
            // Steps 1 and 2 close this state and open the place picker. The chosen place comes
            // back through onValueChanged.
            case 1:
                logEvent("s");
                finish();
                showDirectionsDialog();
                return;
            case 2:
                logEvent("e");
                finish();
                showDirectionsDialog();
                return;
            case 3:
                logEvent("m");
                begin();
                this.resultCode = 3;
                return;
            default:
                return;
        }
    }

    public void showDirectionsDialog() {
        int i;
        // i is 1 only while picking the start. It picks between the two sets of strings, the icon
        // id, and which place the point check reads.
        if (this.step == 1) {
            i = 1;
        } else {
            i = 0;
        }
        String title = i != 0 ? StringTable.getString(114) : StringTable.getString(111);
        int defaultFlags = DialogFlags.getDefaultFlags();
        // Flag 0x8 flips when the chosen place already holds a point; flag 0x10 always flips
        int flags = ((i != 0 && getEndPlace() != null && getEndPlace().isPoint()) || (i == 0 && getStartPlace() != null && getStartPlace().isPoint()) ? defaultFlags ^ 8 : defaultFlags) ^ 0x10;
        String msg = i != 0 ? StringTable.getString(769) : StringTable.getString(178);
        byte iconId = i != 0 ? (byte) 4 : (byte) 5;
        // Offline and online each have their own not-found message.
        String notFound = !AppContext.getInstance().isOnline() ? StringTable.getString(i != 0 ? 848 : 847) : StringTable.getString(i != 0 ? 606 : 605);
        // The "locationMemory" key names the same recent list that the constructor opens and
        // releaseLocations writes to.
        this.controller.dispatchRoute(title, flags, false, null, null, this, 1, StringTable.getString(179), StringTable.getString(179), StringTable.getString(619), StringTable.getString(617), "locationMemory", notFound, msg, iconId);
    }

    // My location without a fix (the empty waypoint) is no place yet
    protected boolean hasOrigin() {
        return getStartPlace() != null && getStartPlace() != Waypoint.getEmpty();
    }

    protected boolean hasDestination() {
        return getEndPlace() != null && getEndPlace() != Waypoint.getEmpty();
    }

    protected Waypoint getStartPlace() {
        return this.request.getHead();
    }

    protected Waypoint getEndPlace() {
        return this.request.getTail();
    }

    protected void swapPlaces() {
        // Swaps head and tail, then rebuilds or refreshes the dialog keeping its selected index.
        // Both currentScreen and optionsScreen must already exist.
        Waypoint orig = this.request.getHead();
        this.request.setHead(this.request.getTail());
        this.request.setTail(orig);
        showScreen(this.currentScreen.getSelectedIndex());
    }

    private void buildOptions() {
        ComponentSpec options1Btn = new ComponentBuilder().setActionId(212).build();
        ComponentSpec options2Btn = new ComponentBuilder().setActionId(213).build();
        ComponentSpec options3Btn = new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(405), TypeTag.SOFTKEY)).setActionId(214).build();
        // The dialog receives the current request and mode; onResult reads its request and
        // travelMode fields back, so edits made in the dialog take effect there.
        this.optionsScreen = new OptionsDialog(this.step == 3 ? 1 : 0, StringTable.getString(150), getAllowedModes(), this.request, this.travelMode, options1Btn, options2Btn, options3Btn);
    }

    public void reloadMode() {
        this.travelMode = loadTravelMode();
    }

    public void setRequest(RouteDirections route) {
        int selectedType = 0;
        // Reverse of getRequest; any other route class gets mode 0.
        if (route instanceof FileEntry) {
            selectedType = 1;
        } else if (route instanceof DriveSegment) {
            selectedType = 2;
        } else if (route instanceof WalkSegment) {
            selectedType = 3;
        }
        setRequestForMode(route.createSnapshot(), selectedType);
    }

    public void setRouteQuery(EndpointPair request) {
        // submitRequest fills missing places from location data before begin builds the dialog
        // that shows them.
        this.request = request;
        submitRequest();
        begin();
    }

    public void setRequestForMode(EndpointPair request, int mode) {
        // A wizard that finishFlow left at step 4 goes back to the options step, so begin shows
        // the dialog again.
        if (this.step == 4) {
            this.step = 0;
        }
        this.travelMode = mode;
        setRouteQuery(request);
    }

    public void setPlace(ProtoMessage place) {
        EndpointPair request = new EndpointPair();
        request.setExtra(place);
        resetWithRequest(request);
    }

    private static void initModeTable() {
        // Counts the enabled modes first, then fills the array in the same order, so both passes
        // must test the same flags in the same order. For example, with only the base feature and
        // legacy mode enabled the table is {1, 3}.
        int modeCount = 0;
        if (NavSettings.isNonKoreanLocale()) {
            modeCount = 0 + 1;
        }
        if (NavSettings.isBaseFeature()) {
            modeCount++;
        }
        if (NavSettings.isNonKoreanRegion()) {
            modeCount++;
        }
        if (NavSettings.isLegacyMode()) {
            modeCount++;
        }
        directionsModes = new int[modeCount];
        int i = 0;
        if (NavSettings.isNonKoreanLocale()) {
            directionsModes[0] = 0;
            i = 0 + 1;
        }
        if (NavSettings.isBaseFeature()) {
            directionsModes[i] = 1;
            i++;
        }
        if (NavSettings.isNonKoreanRegion()) {
            directionsModes[i] = 2;
            i++;
        }
        if (NavSettings.isLegacyMode()) {
            directionsModes[i] = 3;
            i++;
        }
    }

    @Override
    public void onValueChanged(Waypoint point, Long accuracy, ProtoMessage extra) {
        // Only steps 1 and 2 take the value, and accuracy and extra are ignored. setStep has
        // already run finish by then, so the dialog is rebuilt from the updated request when the
        // flow begins again.
        switch (this.step) {
            case 1:
                this.request.setHead(point);
                return;
            case 2:
                this.request.setTail(point);
                return;
            default:
                return;
        }
    }

    protected void logEvent(String str) {
        Logger.log((short) 4, "q", str);
    }

    @Override
    public int handleKeyEvent(KeyPress event) {
        // A repeat count of 8 goes to onDone instead of the dialog, and the resultCode that onDone
        // leaves is returned.
        if (event.getRepeatCount() == 8) {
            logEvent("b");
            onDone();
            return this.resultCode;
        }
        // The dialog was created with this wizard as its callback, so resultCode is read after
        // anything that call changed.
        this.currentScreen.handleKeyEvent(event);
        return this.resultCode;
    }

    @Override
    public int handlePointerEvent(MotionSample event) {
        this.currentScreen.handlePointerEvent(event);
        return this.resultCode;
    }

    @Override
    protected void start4() {
        DirectionsOptions.getInstance().requestIfMissing();
        this.resultCode = 3;
        this.hadRequest = hasDestination();
        // Row to preselect: 0 after picking the start, 1 after picking the end, 2 after step 3,
        // and -1 otherwise.
        int selectedOption = -1;
        switch (this.previousStep) {
            case 1:
                selectedOption = 0;
                break;
            case 2:
                selectedOption = 1;
                break;
            case 3:
                selectedOption = 2;
                break;
        }
        // Any other step is first moved to 0, whose begin runs start4 again and builds the dialog
        // there.
        if (this.step == 0 || this.step == 3) {
            buildOptions();
            showScreen(selectedOption);
        } else {
            setStep(0);
        }
        if (this.step == 0) {
            EventBus.getInstance().post("route");
        }
    }

    private static int defaultTravelMode() {
        // Builds the table on first use; single mode forces mode 1, otherwise the first enabled
        // mode is used.
        if (directionsModes == null) {
            initModeTable();
        }
        return AppContext.isSingleMode() ? 1 : directionsModes[0];
    }

    private void saveCurrentMode() {
        saveDirectionsMode(this.travelMode);
    }

    public static void saveDirectionsMode(int mode) {
        Storage storage = AppContext.getInstance().getStorage();
        storage.put("DIRECTIONS_MODE", new byte[]{(byte) mode});
        storage.save();
    }

    private void showScreen(int selected) {
        // A new dialog is made only when there is none or its model type differs from the options
        // model, and the old one is retired rather than closed at once. Otherwise the existing
        // dialog refreshes in place.
        if (this.currentScreen == null || this.currentScreen.getModel().type != this.optionsScreen.type) {
            if (this.currentScreen != null) {
                pushScreen(this.currentScreen);
            }
            this.currentScreen = ComponentFactory.getInstance().createOptionsDialog(this.optionsScreen, this);
            this.currentScreen.setSelectedIndex(selected);
            return;
        }
        try {
            this.currentScreen.refresh();
        } catch (ItemException e) {
            // the screen stays as it was
        }
    }

    @Override
    public boolean onResult(int index, int score, Object response) {
        // The dialog's edits are copied back before the switch, so each command sees the current
        // places and mode, including ids that return false.
        this.request = this.optionsScreen.request;
        this.travelMode = this.optionsScreen.travelMode;
        switch (index) {
            case 212:
                setStep(1);
                return true;
            case 213:
                setStep(2);
                return true;
            case 214:
                finishFlow();
                return true;
            case 222:
                setStep(3);
                return true;
            case 223:
                setStep(0);
                return true;
            case 228:
                swapPlaces();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public int getTransition(MenuItem2 mode) {
        if (SettingsKeys.setting15.equals(mode)) {
            swapPlaces();
            return 3;
        }
        return 4;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        saveCurrentMode();
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return this.step == 0 ? SettingsKeys.setting01 : SettingsKeys.setting07;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        // Ignores the selection: online gives setting03, offline gives null.
        return !AppContext.getInstance().isOnline() ? null : SettingsKeys.setting03;
    }

    @Override
    public void onDone() {
        // From the options step, back ends the whole flow, remembers generic places and reports
        // result 2 to the controller. From a picker or step 3 it returns to the options step. Any
        // other step, including 4 and -1, closes and reports 2.
        switch (this.step) {
            case 0:
                logEvent("b");
                releaseLocations();
                setStep(-1);
                this.resultCode = 2;
                this.controller.notifyEventWithKey(this.resultCode, (KeyPress) null);
                return;
            case 1:
            case 2:
            case 3:
                setStep(0);
                this.resultCode = 3;
                return;
            default:
                setStep(-1);
                this.resultCode = 2;
                this.controller.notifyEventWithKey(this.resultCode, (KeyPress) null);
                return;
        }
    }

    public RouteDirections getRequest() {
        // Both places must be set and not the empty waypoint. Mode 1 also takes the search cards
        // from the UI helper.
        if (!hasOrigin() || !hasDestination()) {
            throw new IllegalStateException("DirectionsWizard.getRequest() called too early!");
        }
        if (this.travelMode == 1) {
            return new FileEntry(this.request, this.resources.getSearchCards());
        }
        if (this.travelMode == 2) {
            return new DriveSegment(this.request);
        }
        if (this.travelMode == 3) {
            return new WalkSegment(this.request);
        }
        return new DirectionsRoute(this.request);
    }

    public void releaseLocations() {
        // Only places whose isGeneric is true are remembered; a null end is skipped.
        if (getStartPlace() != null && getStartPlace().isGeneric()) {
            this.locationMemoryKey.add(getStartPlace());
        }
        if (getEndPlace() != null && getEndPlace().isGeneric()) {
            this.locationMemoryKey.add(getEndPlace());
        }
    }

    @Override
    public MenuItem2[] getAllowedModes() {
        if (this.step == 0) {
            return new MenuItem2[]{SettingsKeys.setting15};
        }
        return null;
    }

    @Override
    public boolean isFinished() {
        // True once the flow is closed or a final result of 1 or 2 is set.
        return this.step == -1 || this.resultCode == 1 || this.resultCode == 2;
    }

    protected void resetState() {
        // Rebuilds the mode table and reloads the stored mode, so each reset sees the current
        // NavSettings and the saved mode.
        this.request = new EndpointPair();
        this.step = -1;
        this.previousStep = -1;
        initModeTable();
        reloadMode();
    }

    public void resetWithRequest(EndpointPair request) {
        resetState();
        this.request = request;
        submitRequest();
        begin();
    }

    protected void finishFlow() {
        // A missing start or end selects that row and shows a message through notifier, keeping
        // the options dialog open. With both set, the view stack is cleared, a Result with code 1
        // pushed, places remembered and playback continued. Step is set to 4 directly, without
        // setStep, so finish does not run and the state stays active.
        if (!hasOrigin()) {
            selectFirstOption();
            this.notifier.openKey(StringTable.getString(598));
            this.resultCode = 3;
        } else if (!hasDestination()) {
            selectSecondOption();
            this.notifier.openKey(StringTable.getString(597));
            this.resultCode = 3;
        } else {
            this.controller.getViewFactory().clear();
            this.controller.getViewFactory().push(new Result(1, null));
            releaseLocations();
            this.controller.continueMainPlayback();
            this.resultCode = 3;
            this.step = 4;
        }
    }

    // Prefills the start with the current location when no start has been chosen yet, and my
    // location as the end with it once known
    private void submitRequest() {
        if (getEndPlace() == Waypoint.getEmpty() && this.options.hasBestCost()) {
            this.request.setTail(Waypoint.ofPoint(this.options.getBestLocation()));
        }
        // The start is filled only when the best provider is running, no start is set, and the end
        // is not already a point. Without a cost the start becomes the empty waypoint, which
        // hasOrigin still treats as unset.
        if (this.options.hasBestProvider() && this.options.isBestRunning() && !hasOrigin() && (!hasDestination() || !getEndPlace().isPoint())) {
            this.request.setHead(this.options.hasBestCost() ? Waypoint.ofPoint(this.options.getBestLocation()) : Waypoint.getEmpty());
        }
    }

    public void acceptRequest(RouteDirections request) {
        // setRequest already begins the flow, and finishFlow then hands a complete route off at
        // once without further input.
        setRequest(request);
        finishFlow();
    }

    public void showOptionFor(RouteDirections route) {
        // Stage 3 routes select the row of the detour: the start for an origin detour, the end for
        // a destination detour, neither otherwise. Any other stage selects the start row.
        switch (route.getStage()) {
            case 3:
                if (route.isOriginDetour()) {
                    selectFirstOption();
                    return;
                } else if (route.isDestinationDetour()) {
                    selectSecondOption();
                    return;
                } else {
                    return;
                }
            default:
                selectFirstOption();
                return;
        }
    }
}
