/*
 * Drives the directions screen, which is either a list of route legs with step summaries (mode 1)
 * or a panel of route options (mode 2). Actions that change the route copy currentRoute into
 * previousRoute and then edit a fresh copy, so revertRoute can restore the earlier one.
 * updateRoute installs a route from outside, resets saved selections and writes the route to
 * storage, and loadSavedRoute reads it back. The mode field picks the screen start4 builds, the
 * menus offered and the result of isFinished. Each list entry, through onResult, either steps the
 * route, switches mode, or reroutes to a leg and finishes.
 */
package app.ui3;

import app.core.AppContext;
import app.core.PersistentStore;
import app.dialog.DialogModel;
import logging.Logger;
import app.browser2.DetailView;
import debug.Assert;
import app.descriptors.DescriptorRegistry;
import app.dialog.HeaderModel;
import dialog.DialogSpec;
import app.factory.ComponentFactory;
import html.TextUtil;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.model.NavSettings;
import app.model.DirectionsOptions;
import app.model.DirectionsRoute;
import app.model.FileEntry;
import app.model.ProtoWrapper;
import app.model.RouteDirections;
import app.model.StringTable;
import app.tags.ProtoMessage;
import timing.TripTime;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.GlyphCache;
import app.ui4.NamedKey;
import app.ui4.RouteLegs;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TimeFormat;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class DirectionsController extends BaseNavState implements Strings.DelayedCallOwner {

    private RouteDirections previousRoute;
    private RouteDirections currentRoute;

    /**
     * Modes 1 and 2 keep this state open; 0, 3, 4, 5, 6 and 7 make isFinished true.
     */
    private int mode;
    /**
     * The key codes for stepping forward and back come from settings, defaulting to 54 and 52.
     */
    private final int nextKey;
    private final int prevKey;
    private final app.model.MainController navigationHost;
    /**
     * Selected row in the mode 1 list; it holds the raw dialog index, which counts the via link
     * row when there is one.
     */
    private int firstSavedIndex;
    /**
     * Selected row in the mode 2 option panel, reset to 0 by updateRoute.
     */
    private int secondSavedIndex;
    private Strings.DelayedCall cleanupTask;
    private static AppContext settings = AppContext.getInstance();
    private static String lastMessage = "";

    public DirectionsController(MainController controller, app.model.MainController mapHost) {
        super(controller, null);
        navigationHost = mapHost;
        nextKey = settings.getInt("NextKey", 54);
        prevKey = settings.getInt("PrevKey", 52);
        setMode(1);
    }

    private void clearSavedDirections() {
        settings.getStorage().delete("PROTO_SAVED_DIRECTIONS_DB");
    }

    private void applyPendingRoute() {
        previousRoute = currentRoute;
        // Keeps the unedited route in previousRoute and edits a copy, as advanceStep does.
        currentRoute = ((FileEntry)previousRoute).copyRoute();
        // The cast requires the current screen to be the option panel built from buildSavedList,
        // whose keys and values line up index by index.
        DialogSpec alternativesPendingData = (DialogSpec) currentScreen.getModel();

        // Check the alternatives and see what changed.
        ProtoMessage[] newAlternatives = new ProtoMessage[alternativesPendingData.values.length];
        for (int i = 0; i < newAlternatives.length; i++)
            newAlternatives[i] = createEntry(alternativesPendingData.keys[i], alternativesPendingData.values[i]);
        // The log compares the route's old option records with the panel's, before the new ones
        // replace them.
        logDifferences(currentRoute.getExtraRecords(), newAlternatives);
        currentRoute.setRecords(newAlternatives);
    }

    private int resolveIndex() {
        switch (mode) {
            // Mode 1 maps to 0 and every other mode to 1; onDone uses this so leaving the list
            // ends the flow while leaving the panel returns to the list.
            case 1:
                return 0;
            case 2:
                // saved directions list
                return 1;
            default:
                return 1;
        }
    }

    public void revertRoute() {
        currentRoute = previousRoute;
        previousRoute = null;
    }

    private void saveCurrentIndex() {
        int curSelectedScreenIndex = currentScreen.getSelectedIndex();
        switch (mode) {
            case 1:
                firstSavedIndex = curSelectedScreenIndex;
                break;
            case 2:
                secondSavedIndex = curSelectedScreenIndex;
                break;
            default:
                break;
        }
    }

    private void restoreSavedIndex() {
        switch (mode) {
            case 1:
                seekTo(firstSavedIndex);
                break;
            case 2:
                seekTo(secondSavedIndex);
                break;
            default:
                break;
        }
    }

    private Vector getSavedRoutes() {
        return DirectionsOptions.getInstance().filterByIds((currentRoute.getFlags2()));
    }

    /**
     * Falls back to field 7 of params when the stored value is missing (-1), above 1 for type 0,
     * or not a choice index for type 1; for example, type 1 with 3 choices and a stored 3 gives
     * field 7.
     */
    private static int resolveAlternative(ProtoMessage params, ProtoMessage[] extraRouteOptions, int paramId) {
        int newValue = lookupValue(extraRouteOptions, paramId);
        int paramType = params.getInt(3);
        if (newValue < 0
                || paramType == 0 && newValue > 1
                || paramType == 1 && newValue >= params.getCount(4))
            newValue = params.getInt(7);
        return newValue;
    }

    private static int lookupValue(ProtoMessage[] extraRouteOptions, int paramId) {
        // Returns the value of the first option whose field 1 matches, or -1 when none does.
        for (int i = 0; i < extraRouteOptions.length; i++) {
            if (extraRouteOptions[i].getInt(1) == paramId)
                return extraRouteOptions[i].getInt(2);
        }
        return -1;
    }

    private static ProtoMessage createEntry(int paramId, int selectedAlternative) {
        ProtoMessage optionMsg = new ProtoMessage(DescriptorRegistry.parameterDescriptor);
        optionMsg.setInt(1, paramId);
        optionMsg.setInt(2, selectedAlternative);
        return optionMsg;
    }

    public DialogSpec buildSavedList() {
        Vector dir = getSavedRoutes();

        // Option ids and the value currently selected for each
        int[] varids = new int[dir.size()];
        int[] values = new int[varids.length];
        Vector entries = new Vector(dir.size());

        ProtoMessage[] extraRouteOptions = currentRoute.getExtraRecords();
        for (int i = 0; i < varids.length; i++) {
            ProtoMessage savedRouteMsg = (ProtoMessage) dir.elementAt(i);
            varids[i] = savedRouteMsg.getInt(1);
            values[i] = resolveAlternative(savedRouteMsg, extraRouteOptions, varids[i]);
            int paramType = savedRouteMsg.getInt(3);
            String title = savedRouteMsg.getString(2);
            // Type 0 gets a single detail row and type 1 a nested list of its choices; other types
            // add no entry, so entries can be shorter than varids.
            if (paramType == 0) {
                entries.addElement(new ComponentBuilder().setItems(NamedKey.create(title, TypeTag.DETAIL)).build());
            } else if (paramType == 1) {
                // A list of choices, each labelled by field 6
                int optionCount = savedRouteMsg.getCount(4);
                Vector options = new Vector(optionCount);
                for (int j = 0; j < optionCount; j++) {
                    ProtoMessage option = savedRouteMsg.getMessageAt(4, j);
                    String newString = option.getString(6);
                    options.addElement(new ComponentBuilder().setItems(NamedKey.create(newString, TypeTag.OPTION)).build());
                }
                entries.addElement(new DialogModel(0, title, null, options, null, null));
            }
        }

        DialogSpec spec = new DialogSpec(
                StringTable.getString(538),
                varids,
                values,
                entries
        );
        return spec;
    }

    private void advanceStep(int direction) {
        // Carries over the timestamp tag and timeout, sets the offset to the step direction (+1 or
        // -1) and stamps the current trip time before the refresh.
        previousRoute = currentRoute;
        currentRoute = ((FileEntry)previousRoute).copyRoute();
        currentRoute.setTimestampTag(previousRoute.getTimestampTagValue());
        currentRoute.setTimeout(previousRoute.getTimeoutValue());
        currentRoute.setOffset(direction);
        currentRoute.setQuality(TripTime.current());
        controller.refresh();
    }

    private void seekTo(int index) {
        // Index 0 selects nothing, so the first row is never highlighted on restore.
        if (index == 0)
            currentScreen.setSelectedIndex(-1);
        else
            currentScreen.setSelectedIndex(index);
    }

    private String getStepLabel(int stepNo) {
        // Changes the route's active index and leaves it changed; buildStepItem restores it
        // afterwards.
        currentRoute.setActiveIndex(stepNo);
        String routeStepLabel = currentRoute.getSummary();
        if (currentRoute.getCurrentLeg().hasRestrictedLeg()) {
            routeStepLabel = UiHelper.glyphToString(UiHelper.alertGlyph) + " " + routeStepLabel;
        }
        return routeStepLabel;
    }

    /**
     * Joins the leg's significant steps with the separator glyph; if none is significant, it uses
     * the first step alone when that step has state 2 and a nonzero timestamp, else returns an
     * empty string.
     */
    String buildSummary(int stepNo) {
        StringBuffer sb = new StringBuffer();
        currentRoute.setActiveIndex(stepNo);
        Vector steps = mergeSteps(currentRoute);
        int maxSteps = steps.size();
        for (int i = 0; i < maxSteps; i++) {
            ProtoWrapper step = (ProtoWrapper) steps.elementAt(i);
            if (isSignificantStep(step)) {
                if (sb.length() != 0) appendSeparator(sb);
                appendStepText(sb, step);
            }
        }
        // No significant step: fall back to the first one
        if (sb.length() == 0 && maxSteps > 0) {
            ProtoWrapper step = (ProtoWrapper) steps.firstElement();
            if (step.getState() == 2 && step.getTimestamp() != 0L) {
                appendStepText(sb, step);
            }
        }
        return sb.toString();
    }

    /**
     * Mode 4 makes isFinished true; the Result with code 2 is pushed before the host is told about
     * the model change, and then this state finishes.
     */
    private void rerouteTo(int legIndex) {
        setMode(4);
        currentRoute.setActiveIndex(legIndex);
        controller.getViewFactory().push(new Result(2, null));
        navigationHost.getInfo(currentRoute).onModelChanged(currentRoute);
        finish();
    }

    private static boolean isSignificantStep(ProtoWrapper step) {
        // A step counts when it has a timestamp and is not state 4; a state 2 step also needs mode
        // above 480 or priority above 666.
        return step.getTimestamp() != 0L
                && step.getState() != 4
                && (step.getState() != 2 || step.getMode() > 480 || step.getPriority() > 666);
    }

    private int offsetIndex(int index) {
        // Adds one when the route has vias, matching the link row buildMenuItems puts before the
        // legs in that case.
        return (currentRoute.hasVias() ? 1 : 0) + index;
    }

    private void logEvent(String event) {
        Logger.log((short) 56, "ir", event);
    }

    private int setMode(int mode) {
        return this.mode = mode;
    }

    private void logChange(String field, String context, String action) {
        Logger.log((short) 4, "o", Logger.format(new String[] {
                "a=" + field, "o=" + context, "v=" + action
        }));
    }

    private void logStatus(String action) {
        Logger.log((short) 4, "sa", action);
    }

    public static String formatDuration(TripTime tt) {
        // A current trip time gives string 137; otherwise the trip type picks the format, and type
        // 2 shows only the date.
        if (tt.isCurrent()) {
            return StringTable.getString(137);
        } else {
            String format = "";
            switch (tt.getType()) {
                case 0:
                    format = StringTable.getString(136);
                    break;
                case 1:
                    format = StringTable.getString(15);
                    break;
                case 2:
                    format = StringTable.getString(474);
                    break;
            }
            return TextUtil.format(format, formatTime(tt, tt.getType() == 2));
        }
    }

    private static String formatTime(TripTime tt, boolean onlyDate) {
        // Today's year, month and day are read before setTime replaces the calendar's date, so the
        // comparison is against now.
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        cal.setTime(tt.getDate());
        boolean sameDay = (y == cal.get(Calendar.YEAR)) && (m == cal.get(Calendar.MONTH)) && (day == cal.get(Calendar.DATE));
        if (onlyDate)
            return TimeFormat.formatMonthDay(cal);
        else
            return !sameDay
                    ? TextUtil.format(StringTable.getString(808), TimeFormat.formatTime(cal), TimeFormat.formatMonthDay(cal))
                    : TimeFormat.formatTime(cal);
    }

    private static void appendSeparator(StringBuffer sb) {
        sb.append(UiHelper.glyphToString(UiHelper.externalWarningGlyph));
    }

    private void appendStepText(StringBuffer sb, ProtoWrapper step) {
        // The glyph comes from the step's timestamp, followed by a space and the name when the
        // name is not empty.
        sb.append(UiHelper.glyphToString(resources.getSearchCards().charForKey(step.getTimestamp())));
        String name = step.getName();
        if (!TextUtil.isEmpty(name)) {
            sb.append(" ");
            sb.append(name);
        }
    }

    private ComponentSpec buildStepItem(int index) {
        // getStepLabel and buildSummary change the active index, so it is saved here and restored
        // before returning.
        int savedIndex = currentRoute.getActiveIndex();
        Vector labels = new Vector();
        String routeStepLabel = getStepLabel(index);
        if (!TextUtil.isEmpty(routeStepLabel))
            labels.addElement(NamedKey.createHidden(routeStepLabel, TypeTag.TITLE));
        labels.addElement(NamedKey.create(buildSummary(index), TypeTag.DETAIL));
        currentRoute.setActiveIndex(index);
        String detail = currentRoute.getDetail();
        NamedKey detailKey = (!TextUtil.isEmpty(detail))
                ? NamedKey.create(detail, TypeTag.TITLE)
                : null;
        currentRoute.setActiveIndex(savedIndex);
        // 217 matches the onResult case that reroutes to the leg given in param2, and index is
        // that leg.
        return new RouteLegs(
                labels,
                detailKey,
                217,
                index
        );
    }

    private static Vector mergeSteps(RouteDirections route) {
        Vector steps = new Vector();
        int routeLegCount = route.getStepCount();
        for (int i = 0; i < routeLegCount; i++) {
            ProtoWrapper routeLeg = route.getLegAt(i);
            // Consecutive state 2 legs collapse into one copy whose priority and mode are the
            // sums; for states 2,2,1,2 the list holds the merged copy, the state 1 leg and a copy
            // of the last leg.
            if (routeLeg.getState() == 2) {
                // Check previous one and merge.
                ProtoWrapper previousStep = steps.size() == 0 ? null : (ProtoWrapper) steps.lastElement();
                if (previousStep != null && previousStep.getState() == 2) {
                    previousStep.setPriority(previousStep.getPriority() + routeLeg.getPriority());
                    previousStep.setMode(previousStep.getMode() + routeLeg.getMode());
                }
                else {
                    // Merging edits the copy, never the route's own leg; legs of other states are
                    // added as the same objects.
                    ProtoWrapper currentStep = copyStep(routeLeg);
                    steps.addElement(currentStep);
                }
            }
            else
                steps.addElement(routeLeg);
        }
        return steps;
    }

    private static ProtoWrapper copyStep(ProtoWrapper step) {
        ProtoWrapper copy = new ProtoWrapper();
        copy.setState(step.getState());
        copy.setTimestamp(step.getTimestamp());
        copy.setName(step.getName());
        copy.setPriority(step.getPriority());
        copy.setMode(step.getMode());
        return copy;
    }

    @Override
    public int handleKeyEvent(KeyPress press) {
        // The selection is saved before any handling, so restoreSavedIndex can come back to it
        // after a rebuild.
        saveCurrentIndex();
        // In mode 2, a press with repeat count 6 applies the panel's options through the same path
        // as action 221.
        if (press.getRepeatCount() == 6 && mode == 2) {
            onResult(221, -1, null);
            return 1;
        }
        int keyCode = press.getKeyCode();
        if ((keyCode == nextKey || keyCode == prevKey)
             && currentRoute.isComplete()) {
            logStatus((keyCode == nextKey ? "l" : "e"));
            advanceStep(keyCode == nextKey ? 1 : -1);
            return 1;
        }
        currentScreen.handleKeyEvent(press);
        return 3;
    }

    @Override
    public int handlePointerEvent(MotionSample event) {
        switch (currentScreen.handlePointerEvent(event)) {
            // -4 from the screen is answered with 4, -3 is handled as a press of key 7, and -2 is
            // answered with 3.
            case -4:
                return 4;
            case -3:
                return handleKeyEvent(KeyPress.of(7));
            case -2:
                return 3;
        }
        return 4;
    }

    @Override
    protected void start4() {
        int cachedIndex = currentRoute.getActiveIndex();
        // A route with a cached active leg, or any DirectionsRoute, skips the list and reroutes at
        // once, which finishes this state.
        if (cachedIndex != -1) {
            // Selecting that leg's row on return needs the via offset, since a via link row comes
            // first.
            firstSavedIndex = offsetIndex(cachedIndex);
            rerouteTo(cachedIndex);
        } else {
            if (currentRoute instanceof DirectionsRoute) {
                rerouteTo(0);
            } else {
                if (mode == 2) {
                    currentScreen = ComponentFactory.getInstance().createPanelDialog(buildSavedList(), this);
                    restoreSavedIndex();
                } else {
                    setMode(1);
                    // The trip time wizard is closed before the list is rebuilt in mode 1.
                    if (controller.getControllers().getToolbar().isActive())
                        controller.getControllers().getToolbar().finish();
                    // The old screen is pushed before a new list replaces it.
                    if (currentScreen != null) pushScreen(currentScreen);
                    currentScreen = ComponentFactory.getInstance().createDialog(buildMenuItems(), this);
                    restoreSavedIndex();
                }
            }
        }
    }

    @Override
    public void handleAction(Strings.DelayedCall tk) {
        tk.finish();
        // The refresh is skipped when the state is inactive or shows the option panel, and it
        // keeps the selected row.
        if (currentScreen != null && isActive() && this.mode != 2) {
            int selIndex = currentScreen.getSelectedIndex();
            currentScreen = ComponentFactory.getInstance().createDialog(buildMenuItems(), this);
            currentScreen.setSelectedIndex(selIndex);
        }
    }

    /** The delayed list refresh calls back only while this state is active. */
    public boolean isEnabled() {
        return isActive();
    }

    public void updateTripTime(TripTime time) {
        // A trip time update needs a route; without one it fails an assertion and changes nothing.
        if (currentRoute == null) {
            Assert.fail();
        } else {
            previousRoute = currentRoute;
            currentRoute = ((FileEntry)previousRoute).copyRoute();
            currentRoute.setQuality(time);
        }
    }

    public void updateRoute(RouteDirections updatedRoute) {
        // The same route object is ignored, so repeated notifications do not reset selections or
        // rewrite storage.
        if (currentRoute == updatedRoute)
            return;

        if (updatedRoute.isUpdated()) {
            navigationHost.removeKey(null);
        }

        int preferredStage = updatedRoute.getStage();
        // In a refresh (stage 6) the previous route stays on screen and is copied into the update;
        // the message says which way it moved by the sign of its offset.
        boolean isRefreshOperation = preferredStage == 6;
        RouteDirections shownRoute;
        if (isRefreshOperation) {
            if (previousRoute != null) {
                updatedRoute.copyFrom(previousRoute);
                shownRoute = previousRoute;
            } else
                shownRoute = updatedRoute;
            if (shownRoute.getOffset() < 0)
                navigationHost.openKey(StringTable.getString(568));
            else
                navigationHost.openKey(StringTable.getString(569));
        } else
            shownRoute = updatedRoute;

        // The route is taken as settled, so revertRoute can no longer go back.
        previousRoute = null;
        currentRoute = shownRoute;

        if (shownRoute.hasExtras())
            DetailView.logInfo("ha");
        if (shownRoute.getOriginVias() != null)
            logEvent("sa");
        if (shownRoute.getDestinationVias() != null)
            logEvent("ea");
        if (shownRoute.getFlags2().length > 0)
            logChange("a", "", "");

        // Selection restarts at the first leg row (after any via row) and the top of the option
        // panel, and the route is saved.
        firstSavedIndex = offsetIndex(0);
        secondSavedIndex = 0;
        saveRoute();
    }

    @Override
    public boolean onResult(int param, int param2, Object param3) {
        switch (param) {
            // 219 and 218 step forward and back, as the next and previous keys do.
            case 219:
                advanceStep(1);
                return true;
            case 218:
                advanceStep(-1);
                return true;
            // 215 opens the route's item in the host; it sets mode 5 and finishes first.
            case 215:
                logEvent("o");
                setMode(5);
                finish();
                navigationHost.focusItem(currentRoute);
                return true;
            // 220 closes the current screen and starts again in mode 2, so start4 builds the
            // option panel.
            case 220:
                logChange("od", "", "");
                setMode(2);
                clearScreen();
                begin();
                return true;
            // 500 starts again in mode 1 without touching the route.
            case 500:
                setMode(1);
                begin();
                return true;
            // 221 copies the panel's chosen options into a new route, returns to mode 1 and
            // refreshes.
            case 221:
                applyPendingRoute();
                setMode(1);
                controller.refresh();
                return true;
            // 217 deletes the stored route before rerouting to the leg in param2.
            case 217:
                clearSavedDirections();
                logStatus(String.valueOf(param2));
                rerouteTo(param2);
                return true;
            // 216 sets mode 6, finishes, and opens the toolbar with the route's current trip time.
            case 216:
                logStatus("t");
                setMode(6);
                finish();
                controller.getControllers().getToolbar().open(currentRoute.getQuality(), null);
                return true;
        }
        return false;
    }

    @Override
    protected void clearScreen() {
        // A pending delayed call, if set, is finished before the screen is cleared.
        if (cleanupTask != null)
            cleanupTask.finish();
        super.clearScreen();
    }

    @Override
    public void onDone() {
        // Leaving the panel is logged as no change and leaving the list as back; resolveIndex then
        // picks the next mode.
        if (mode == 2) {
            // unchanged option
            logChange("nc", "", "");
        } else {
            logStatus("b");
        }
        int modeValue = resolveIndex();
        setMode(modeValue);
        // Mode 0 ends the flow, so the stored route and the view factory's entries are cleared.
        if (modeValue == 0) {
            clearSavedDirections();
            controller.getViewFactory().clear();
        }
    }

    @Override
    public MenuItem2 getDefaultMode() {
        switch (mode) {
            // The list and the panel have a default mode; every other mode has none.
            case 1:
            case 2:
                return SettingsKeys.setting07;
            default:
                return null;
        }
    }

    @Override
    public MenuItem2 getCurrentMode() {
        switch (mode) {
            case 2:
                return SettingsKeys.setting04;
            default:
                return AppContext.getInstance().isKoreanLocale() ? null : SettingsKeys.setting03;
        }
    }

    public int getMode() {
        return mode;
    }

    public RouteDirections getCurrentRoute() {
        return currentRoute;
    }

    @Override
    public boolean isFinished() {
        // Modes 1 and 2 are the only ones that keep this state open.
        return mode == 0 || mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 7;
    }

    public void saveRoute() {
        Storage storage = settings.getStorage();
        if (currentRoute != null) {
            // The route is written whole to one storage record; an IO failure leaves it unsaved
            // and running out of memory is only logged.
            try {
                ByteArrayOutputStream rawLoad = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(rawLoad);
                currentRoute.writeTo(dos);
                byte[] data = rawLoad.toByteArray();
                storage.write(data, "PROTO_SAVED_DIRECTIONS_DB");
            } catch (IOException ioe) {
                // the route is simply not saved
            } catch (OutOfMemoryError ex) {
                Logger.warn("UI-DL save", ex);
            }
        } else {
            // With no current route the stored record is deleted, so loadSavedRoute returns null
            // later.
            clearSavedDirections();
        }
    }

    public boolean isRerouting() {
        return mode == 7 || mode == 3;
    }

    public static RouteDirections loadSavedRoute(GlyphCache iconLibrary) {
        Storage storage = settings.getStorage();
        // Legacy keys are cleared only after an upgrade from a legacy version.
        if (NavSettings.getInstance().isLegacyUpgrade()) {
            storage.put("SAVED_DIRECTIONS", null);
            storage.delete("SAVED_DIRECTIONS_DB");
        }
        DataInput savedDirectionsLoad = PersistentStore.read(storage, "PROTO_SAVED_DIRECTIONS_DB");
        RouteDirections savedDirections;
        if (savedDirectionsLoad == null)
            savedDirections = null;
        else {
            try {
                savedDirections = RouteDirections.read(savedDirectionsLoad, iconLibrary);
                // A loaded DirectionsRoute is marked complete; a read failure is logged and
                // returns null, as no record does.
                if (savedDirections instanceof DirectionsRoute)
                    savedDirections.markComplete();
            }
            catch (IOException ex) {
                Logger.log("UI-TDW", ex);
                savedDirections = null;
            }
        }
        return savedDirections;
    }

    private void logDifferences(ProtoMessage[] oldMessages, ProtoMessage[] newMessages) {
        // Maps each old option id to its value; for a repeated id the last entry wins.
        Hashtable oldDataMap = new Hashtable();
        for (int i = 0; i < oldMessages.length; i++) {
            ProtoMessage oldMessage = oldMessages[i];
            Integer oldDataId = new Integer(oldMessage.getInt(1));
            Integer oldDataValue = new Integer(oldMessage.getInt(2));
            oldDataMap.put(oldDataId, oldDataValue);
        }
        boolean hasChanges = false;
        for (int i = 0; i < newMessages.length; i++) {
            ProtoMessage newMessage = newMessages[i];
            Integer newDataId = new Integer(newMessage.getInt(1));
            Integer newDataValue = new Integer(newMessage.getInt(2));
            // New ids and changed values are each logged as "c" with id and value; ids that are no
            // longer present are not logged.
            if (!oldDataMap.containsKey(newDataId) || !oldDataMap.get(newDataId).equals(newDataValue)) {
                logChange("c", newDataId.toString(), newDataValue.toString());
                hasChanges = true;
            }
        }
        // When nothing differs, one "nc" entry is logged.
        if (!hasChanges)
            logChange("nc", "", "");
    }

    protected DialogModel buildMenuItems() {
        ComponentSpec headerData = DetailView.createNodeCommand(currentRoute, -1);
        ComponentSpec footerData = DetailView.createEditCommand(currentRoute, -1, null);
        HeaderModel directionsHeaderFooterData = new HeaderModel(headerData, footerData);
        Vector gv = new Vector();

        // The via link row comes first; offsetIndex counts it when it maps leg indexes to rows.
        if (currentRoute.hasVias())
            gv.addElement(new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(623), TypeTag.LINK)).setActionId(215).build());

        String label2 = currentRoute.getLabel2();
        if (!TextUtil.isEmpty(label2))
            gv.addElement(new ComponentBuilder().setItems(NamedKey.create(label2, TypeTag.NOTE)).build());

        // The trip time header and row appear only for a complete route, as do the next and
        // previous links.
        if (currentRoute.isComplete()) {
            Vector simpleView = new Vector();
            simpleView.addElement(NamedKey.create(StringTable.getString(809), TypeTag.HEADER));
            gv.addElement(new ComponentBuilder().setItems(simpleView).setLayoutMode(2).build());
            ComponentBuilder routeSelector = new ComponentBuilder().setItems(StyledStringUtil.single(NamedKey.create(formatDuration(currentRoute.getQuality()), TypeTag.LINK))).setLayoutMode(4).setActionId(216);
            // Load the header-specific icon.
            try {
                // The row keeps no icon only if loadImage throws an IOException.
                if (false)
                    throw new IOException();
                routeSelector.setLeftEdge(AppContext.getInstance().getImageFactory().loadImage("ic_maps_clock"));
            } catch (IOException ioe) {
                // the entry is shown without an icon
            }
            Object selector = routeSelector.build();
            gv.addElement(selector);
        }
        gv.addElement(new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(116), TypeTag.HEADER)).setLayoutMode(2).build());

        // Leg rows are listed only at stage 0.
        if (currentRoute.getStage() == 0) {
            for (int leg = 0; leg < currentRoute.getLegCount(); leg++) {
                gv.addElement(buildStepItem(leg));
            }
        }

        if (currentRoute.isComplete()) {
            // Next and previous labels use strings 850 and 849 in the Korean locale, and 829 and
            // 828 elsewhere.
            NamedKey nextKeyLabel = NamedKey.create(settings.isKoreanLocale()
                            ? StringTable.getString(850)
                            : StringTable.getString(829),
                    TypeTag.LINK);
            gv.addElement(new ComponentBuilder().setItems(nextKeyLabel)
                    .setActionId(219)
                    .setLayoutMode(4)
                    .build());
            NamedKey prevKeyLabel = NamedKey.create(settings.isKoreanLocale()
                            ? StringTable.getString(849)
                            : StringTable.getString(828),
                    TypeTag.LINK);
            gv.addElement(new ComponentBuilder().setItems(prevKeyLabel)
                    .setActionId(218)
                    .setLayoutMode(4)
                    .build());
        }

        // The option link appears only when the route has saved options, since the panel would
        // otherwise be empty.
        if (!getSavedRoutes().isEmpty()) {
            gv.addElement(new ComponentBuilder().setItems(NamedKey.create(StringTable.getString(538), TypeTag.LINK))
                    .setActionId(220)
                    .setLayoutMode(4)
                    .build());
        }
        return new DialogModel(null, directionsHeaderFooterData, gv, null);
    }
}
