/*
 * Shows a dialog of alert rows for the current leg of a route, and opens a link's web address when
 * one of its rows is chosen. showRoute stores the route before calling begin, and start4 builds
 * the dialog from it through buildDialog, so the route must be set before the state starts. Each
 * alert step may yield a label row and a link row, and link rows carry the step's record index.
 * onResult uses that index to read the step's field 3 again and launch its address. isFinished
 * reports ready, which start4 resets to false.
 */
package app.ui3;

import app.core.AppContext;
import app.dialog.DialogModel;
import logging.Logger;
import app.browser2.PlaceActionLayer;
import app.factory.ComponentFactory;
import html.TextUtil;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.RouteData;
import app.model.RouteDirections;
import app.model.RouteItem;
import app.model.StringTable;
import app.tags.ProtoMessage;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;

import java.io.IOException;
import java.util.Vector;

public class AlertRouteState extends BaseNavState {

    /**
     * Reset to false on each start4; it is the value isFinished returns.
     */
    private boolean ready;
    private RouteDirections route;

    public AlertRouteState(MainController controller) {
        super(controller, null);
    }

    /**
     * Returns null for a null or empty address; otherwise returns whatever splitUrl gives back.
     */
    private static String[] splitUrlParts(String url) {
        if (!TextUtil.isEmpty(url)) {
            // splitUrl knows only http, so an https address is split as http and given back its
            // scheme.
            boolean secure = url.toLowerCase().startsWith("https:");
            if (secure)
                url = "http:" + url.substring(6);
            else if (!url.toLowerCase().startsWith("http:"))
                url = "http://" + url;
            String[] parts = PlaceActionLayer.splitUrl(url);
            if (secure && parts[0] != null)
                parts[0] = "https" + parts[0].substring(4);
            return parts;
        } else {
            return null;
        }
    }

    private static String firstSegment(String url) {
        String[] parts = splitUrlParts(url);
        // Both helpers return null when there is no address or the split yields too few parts, so
        // callers only need an emptiness check.
        return (parts == null || parts.length < 1) ? null : parts[0];
    }

    private static String secondSegment(String url) {
        String[] parts = splitUrlParts(url);
        return (parts == null || parts.length < 2) ? null : parts[1];
    }

    @Override
    public int handleKeyEvent(KeyPress press) {
        // A press with repeat count 8 is answered with 1 and not forwarded; every other press goes
        // to the dialog and is answered with 3.
        if (press.getRepeatCount() == 8)
            return 1;
        currentScreen.handleKeyEvent(press);
        return 3;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        switch (currentScreen.handlePointerEvent(sample)) {
            // The dialog's -3 result is handled as a press of key 7, so it takes the same path as
            // that key.
            case -3:
                return handleKeyEvent(KeyPress.of(7));

            case -2:
                return 3;
        }
        return 4;
    }

    @Override
    protected void start4() {
        ready = false;
        DialogModel alertRouteDialogData = buildDialog();
        // Nothing is selected at first, so the first key press does not act on a link row.
        currentScreen = ComponentFactory.getInstance().createDialog(alertRouteDialogData, this);
        currentScreen.setSelectedIndex(-1);
    }

    public void showRoute(RouteDirections route) {
        setRoute(route);
        super.begin();
    }

    @Override
    public boolean onResult(int param, int param2, Object param3) {
        // Tag 5 comes from the link rows built in buildDialog, and param2 is their action data, a record
        // index into route. The URL that is launched is the first segment of field 3, not the
        // second segment shown as the link text.
        switch (param) {
            case 5:
                // The record is looked up by param2, which must be a valid record index in route;
                // an address that splits to nothing launches nothing and returns false.
                String url = firstSegment(route.getRecord(param2).getString(3));
                if (!TextUtil.isEmpty(url)) {
                    try {
                        // The warning branch runs only if viewUri throws an IOException.
                        if (false)
                            throw new IOException();
                        controller.getListenerSettings().viewUri(url);
                    } catch (IOException ex) {
                        Logger.warn("loadAlertUrl", ex);
                    }
                    // True is returned once the address is handed off, even if viewUri threw and
                    // the failure was only logged.
                    return true;
                }
        }
        return false;
    }

    public void setRoute(RouteDirections route) {
        this.route = route;
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return AppContext.getInstance().isKoreanLocale() ? null : SettingsKeys.setting03;
    }

    /**
     * Rows are taken from the current leg only, and only from instructions that are default or
     * primary.
     */
    protected DialogModel buildDialog() {
        Vector gv = new Vector();
        boolean headerAdded = false;
        RouteData routeData = route.getCurrentLeg();
        int groupIndex = 0;
        for (int i = 0; i < routeData.getInstructionCount(); i++) {
            RouteItem walkingRouteItem = routeData.getInstruction(i);
            if (walkingRouteItem.isDefault() || walkingRouteItem.isPrimary()) {
                ProtoMessage leg = walkingRouteItem.getOwner().getMessage();
                // Only instructions whose owner message has repeated field 17 add rows; that field
                // lists record indexes into route.
                if (leg.has(17)) {
                    // The first header keeps group 0 and each later header raises it by one, so
                    // rows under the third such instruction carry row count 2.
                    if (headerAdded) {
                        groupIndex++;
                    } else {
                        headerAdded = true;
                    }
                    // The header is the glyph chosen by the owner's timestamp, then a space, then
                    // the owner's address.
                    String headerText = UiHelper.glyphToString(resources.getSearchCards().charForKey(walkingRouteItem.getOwner().getTimestamp())) + " " + walkingRouteItem.getOwner().getAddress();
                    gv.addElement(new ComponentBuilder().setItems(NamedKey.create(headerText, TypeTag.HEADER)).setLayoutMode(2).setRowCount(groupIndex).build());
                    for (int j = 0; j < leg.getCount(17); j++) {
                        int stepIndex = leg.getIntAt(17, j);
                        ProtoMessage step = route.getRecord(stepIndex);
                        // A label row is added only when field 1 or field 2 is present, holding
                        // the primary text, the secondary text, or both in that order.
                        if (step.has(1) || step.has(2)) {
                            Vector labelItems = new Vector(2);
                            if (step.has(1)) {
                                labelItems.addElement(NamedKey.create(step.getString(1), TypeTag.PRIMARY));
                            }
                            if (step.has(2)) {
                                labelItems.addElement(NamedKey.create(step.getString(2), TypeTag.SECONDARY));
                            }
                            gv.addElement(new ComponentBuilder().setItems(labelItems).setRowCount(groupIndex).build());
                        }
                        if (step.has(3)) {
                            // The link text is the second segment of field 3, while onResult
                            // launches the first segment; a missing second segment means no link
                            // row.
                            String linkText = secondSegment(step.getString(3));
                            if (!TextUtil.isEmpty(linkText)) {
                                NamedKey clickableKey = NamedKey.create(linkText, TypeTag.LINK);
                                // Action id 5 and the record index as action data are what
                                // onResult reads back as param and param2.
                                ComponentBuilder menuItem = new ComponentBuilder().setItems(clickableKey).setActionId(5).setLayoutMode(11).setActionData(stepIndex).setRowCount(groupIndex);
                                menuItem.setLeftEdge(TextSpan.ofText(String.valueOf(String.valueOf(UiHelper.glyphAUpperO)), resources.getMainLayout()));
                                gv.addElement(menuItem.build());
                            }
                        }
                    }
                }
            }
        }
        // The model gets string 12 as its title and the rows collected above.
        return new DialogModel(StringTable.getString(12), null, gv, null);
    }

    @Override
    public boolean isFinished() {
        return ready;
    }
}
