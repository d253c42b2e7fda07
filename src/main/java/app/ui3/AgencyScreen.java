/*
 * Shows a list of agencies taken from a RouteDirections object, with one block for each distinct
 * segment that the route's legs point to. loadAgencies stores the data and starts the screen, and
 * start4() turns it into a dialog through buildAgencyList. Each block has a heading row with an
 * icon. It can also have a note row tagged with action id 3 and an address row tagged with action
 * id 5, and both carry the segment index. onResult maps those ids back to the same segment: id 3
 * dials the note and id 5 opens the address.
 */
package app.ui3;

import app.dialog.DialogModel;
import logging.Logger;
import app.browser2.DetailView;
import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.Endpoint;
import app.model.RouteDirections;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.StyledStringUtil;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;

import java.io.IOException;
import java.util.Vector;

public class AgencyScreen extends BaseNavState {
    /**
     * Shared by buildAgencyList and onResult. The segment indexes stored on the rows point into
     * this object, so replacing it without rebuilding the list would make onResult act on
     * different segments.
     */
    protected RouteDirections agencyData;
    /**
     * Returned by isFinished. start4() clears it each time the screen starts.
     */
    private boolean busy = false;


    protected AgencyScreen(MainController controller) {
        super(controller, null);
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        byte result;

        // A key with repeat count 8 returns 1 and is not forwarded. Every other key goes to the
        // current dialog and returns 3.
        if (key.getRepeatCount() == 8) {
            result = 1;
        } else {
            this.currentScreen.handleKeyEvent(key);
            result = 3;
        }

        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        int result;
        // A pointer result of -3 is turned into a synthetic KeyPress.of(7) and passed through
        // handleKeyEvent, so it yields 1 or 3 depending on that key. A result of -2 yields 3, and
        // anything else yields 4.
        switch(this.currentScreen.handlePointerEvent(sample)) {
            case -3:
                result = this.handleKeyEvent(KeyPress.of(7));
                break;
            case -2:
                result = 3;
                break;
            default:
                result = 4;
        }

        return result;
    }

    @Override
    protected void start4() {
        this.busy = false;
        // Any dialog already present is pushed before it is replaced, so rebuilding the list does
        // not drop it.
        if (this.currentScreen != null) {
            this.pushScreen(this.currentScreen);
        }

        this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildAgencyList(), this);
        this.currentScreen.setSelectedIndex(-1);
    }

    public void loadAgencies(RouteDirections directions) {
        // The data is set before begin() because start4() builds the list from it.
        this.setAgencyData(directions);
        super.begin();
    }

    protected void loadAgencyUrl(String url) {
        // Logs the tag "al" first. An IOException from viewUri is only logged, so the screen stays
        // open.
        DetailView.logInfo("al");

        try {
            controller.getListenerSettings().viewUri(url);
        } catch (IOException e) {
            Logger.log("loadAgencyUrl", e);
        }

    }

    @Override
    public boolean onResult(int commandCode, int index, Object data) {
        boolean handled = true;
        switch(commandCode) {
            case 3:
                // getSegment(index) expects a segment index, which matches the action data that
                // buildAgencyList sets on the note and address rows.
                this.openAgencyPage(this.agencyData.getSegment(index).getNote());
                break;
            case 5:
                this.loadAgencyUrl(this.agencyData.getSegment(index).getAddress());
                break;
            default:
                handled = false;
        }

        return handled;
    }

    public void setAgencyData(RouteDirections directions) {
        this.agencyData = directions;
    }

    protected void openAgencyPage(String value) {
        DetailView.logInfo("ac");
        // The note is converted with TextUtil.toDialNumber and prefixed with "tel:" before it is
        // handed to the controller.
        controller.sendExternal("tel:" + TextUtil.toDialNumber(value));
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return AppContext.getInstance().isMenuHidden() ? null : SettingsKeys.setting06;
    }

    protected DialogModel buildAgencyList() {
        // Computed once and applied as the column count of every heading row.
        int width = this.agencyData.computeMaxWidth();
        Vector items = new Vector();
        // Indexed by segment index, so a segment that several steps share is listed once. For
        // example, steps leading to segments 2, 0, 2 produce a block for 2 and then one for 0.
        boolean[] seen = new boolean[this.agencyData.getSegmentCount()];

        for(int step = 0; step < this.agencyData.getStepCount(); ++step) {
            // The leg's getCount() gives the segment index. The same leg's timestamp chooses the
            // icon glyph from the search-card glyph set.
            int segmentIndex = this.agencyData.getLegAt(step).getCount();
            Endpoint endpoint = this.agencyData.getSegment(segmentIndex);
            // Null endpoints are skipped without being marked as seen.
            if (endpoint != null && !seen[segmentIndex]) {
                seen[segmentIndex] = true;
                String icon = UiHelper.glyphToString(this.resources.getSearchCards().charForKey(this.agencyData.getLegAt(step).getTimestamp()));
                Vector nameLines = StyledStringUtil.single(NamedKey.create(endpoint.getName(), TypeTag.HEADING));
                items.addElement((new ComponentBuilder())
                        .setItems(nameLines)
                        .setLeftEdge(TextSpan.ofText(icon, this.resources.getSearchCards()))
                        .setColumnCount(width)
                        .setLayoutMode(2).build());
                // The note row appears only when the note is non-empty. It pairs string 96 with
                // the note text.
                if (!TextUtil.isEmpty(endpoint.getNote())) {
                    Vector noteLines = StyledStringUtil.format1(NamedKey.create(StringTable.getString(96), TypeTag.BODY), NamedKey.create(endpoint.getNote(), TypeTag.BODY));
                    ComponentBuilder noteBuilder = (new ComponentBuilder()).setItems(noteLines).setActionId(3).setActionData(segmentIndex).setLayoutMode(4);
                    noteBuilder.setLeftEdge(TextSpan.ofText(String.valueOf(UiHelper.glyphAk), this.resources.getMainLayout()));
                    items.addElement(noteBuilder.build());
                }

                if (!TextUtil.isEmpty(endpoint.getAddress())) {
                    // The row shows a shortened form of the URL, while onResult passes the full
                    // address to loadAgencyUrl.
                    NamedKey address = NamedKey.create(TextUtil.shortUrl(endpoint.getAddress()), TypeTag.BODY);
                    ComponentBuilder addressBuilder = (new ComponentBuilder()).setItems(address).setActionId(5).setActionData(segmentIndex).setLayoutMode(11);
                    addressBuilder.setLeftEdge(TextSpan.ofText(String.valueOf(UiHelper.glyphAUpperO), this.resources.getMainLayout()));
                    items.addElement(addressBuilder.build());
                }
            }
        }

        return new DialogModel(StringTable.getString(9), null, items, null);
    }

    @Override
    public boolean isFinished() {
        return this.busy;
    }
}
