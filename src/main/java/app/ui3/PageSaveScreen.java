/*
 * Collects a post about a place and sends it. setup stores the location, candidate names and layer
 * manager, then begins the screen. start4 shows a save dialog with the user's photo, note, place
 * name and attachment rows, and requests that photo. The save action builds a RouteRequest from
 * the note, the place message or encoded location, the names and the attachment, and hands it to
 * the connection handler with this screen as callback. On success onResult clears the note and
 * attachment, refreshes the first search layer and adds an updates layer at the place; on failure
 * it shows string 227.
 */
package app.ui3;

import app.dialog.SaveDialogModel;
import app.geo.GeoPoint;
import app.render.PhotoImageFactory;
import app.photos.PhotoRef;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.browser2.LayerManager;
import app.browser2.PublicUpdatesLayer;
import app.locationhistory.ConnectionHandler;
import app.locationhistory.AbstractLocationSetting;
import app.locationhistory.ResponseParser;
import app.model.MediaItem;
import app.model.RouteRequest;
import app.model.StringTable;
import photocache.PhotoKey;
import photocache.PhotoManager;
import app.tags.ProtoMessage;
import html.TextUtil;
import app.ui4.ComponentSpec;
import app.ui4.Glyphs;
import app.ui4.NamedKey;
import app.ui4.ComponentBuilder;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;

import java.util.Vector;

public class PageSaveScreen extends BaseNavState implements app.model.ResultCallback {
    private LayerManager layerManager;
    private GeoPoint location;
    /**
     * Candidate place names from setup; the first one names the place when placeProto supplies no
     * name.
     */
    private String[] names;
    String note;
    /**
     * When non-null, it takes priority over location in submit and onResult, and its field 3
     * supplies the place name.
     */
    ProtoMessage placeProto;
    HelpContent attachment;
    /**
     * Handler return value: onDone sets 1 to finish, and unknown actions reset it to 3.
     */
    private int state = 3;
    private final PhotoManager photoManager;
    private final PhotoImageFactory photoCell;
    private final app.model.MainController navigator;
    private ConnectionHandler connection;

    public PageSaveScreen(MainController mainController, app.model.MainController navigator, PhotoManager photoManager) {
        super(mainController, null);
        this.photoManager = photoManager;
        this.photoCell = new PhotoImageFactory(photoManager, null, Glyphs.PHOTO);
        this.navigator = navigator;
        this.connection = new ConnectionHandler(mainController);
    }

    /**
     * Rows in dialog order: user photo, header (string 873), note text (or "" when null), place
     * name with an edit link (action 411), an attachment row tagged with whether one is set (404),
     * and the save button (402).
     */
    private SaveDialogModel buildSaveModel(String text, String[] candidates) {
        ComponentSpec photoRow = (new ComponentBuilder()).setLeftEdge(TextSpan.ofSource(new PhotoRef(AbstractLocationSetting.readGaiaId(), Glyphs.PHOTO), this.photoCell)).build();
        ComponentSpec headerRow = (new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(873), TypeTag.HEADER)).build();
        ComponentSpec noteRow = (new ComponentBuilder()).setItems(NamedKey.create(text == null ? "" : text, TypeTag.LINK)).build();
        NamedKey nameKey = this.buildNameItem(candidates);
        ComponentSpec nameRow = (new ComponentBuilder()).setItems(nameKey).setSecond(NamedKey.create(StringTable.getString(215), TypeTag.LINK)).setActionId(411).build();
        ComponentSpec attachmentRow = (new ComponentBuilder()).setTag(new Boolean(this.attachment != null)).setActionId(404).build();
        ComponentSpec saveRow = (new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(225), TypeTag.BUTTON)).setActionId(402).build();
        return new SaveDialogModel(photoRow, headerRow, noteRow, nameRow, attachmentRow, saveRow, 0, true, StringTable.getString(873), true);
    }

    /**
     * Name priority is field 3 of placeProto, then candidates[0], then string 413. For example, no
     * placeProto with candidates {"Cafe"} gives "Cafe", while candidates {""} gives string 413.
     */
    private NamedKey buildNameItem(String[] candidates) {
        String name = null;
        if (this.placeProto != null && this.placeProto.has(3)) {
            name = this.placeProto.getString(3);
        }

        if (TextUtil.isEmpty(name) && candidates != null && !TextUtil.isEmpty(candidates[0])) {
            name = candidates[0];
        }

        if (TextUtil.isEmpty(name)) {
            name = StringTable.getString(413);
        }

        return NamedKey.create(name, TypeTag.PLACE);
    }

    /**
     * Requests the photo for the id from readGaiaId in a one-element key list; RefreshListener
     * receives the result.
     */
    private void requestUserPhoto() {
        Vector keys = new Vector(1);
        keys.addElement(new PhotoKey(null, new Long(AbstractLocationSetting.readGaiaId())));
        this.photoManager.loadAll(keys, new RefreshListener(this));
    }

    private void resetFields() {
        this.names = null;
        this.location = null;
        this.note = null;
        this.placeProto = null;
        this.attachment = null;
    }

    /**
     * The previous dialog is pushed rather than closed, then a new one is built from the current
     * note and names.
     */
    final void reloadView() {
        if (this.currentScreen != null) {
            this.pushScreen(this.currentScreen);
        }

        this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildSaveModel(this.note, this.names), this);
        this.currentScreen.setSelectedIndex(-1);
    }

    private void editPlace() {
        this.navigator.selectEntryWith(this.location, new SelectionListener(this));
    }

    /**
     * A missing place message combined with a location that fails to encode ends in string 227,
     * and nothing is sent.
     */
    private void submit() {
        ProtoMessage proto;
        if (this.placeProto != null) {
            proto = this.placeProto;
        } else {
            proto = RouteRequest.encodeLatLon(this.location);
        }

        if (proto == null) {
            this.navigator.openKey(StringTable.getString(227));
        } else {
            RouteRequest request = new RouteRequest(this.note, proto, this.names, this.attachment, this);
            this.connection.handleRequest(request);
            // String 381 is shown once the request is handed off; the outcome comes back through
            // onResult(boolean, MediaItem).
            this.controller.addFromSource(StringTable.getString(381), null, BackStack.EMPTY, 0L);
        }

    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        if (key.getRepeatCount() == 8) {
            this.onDone();
            return this.state;
        } else {
            this.currentScreen.handleKeyEvent(key);
            return this.state;
        }
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        this.currentScreen.handlePointerEvent(sample);
        return this.state;
    }

    @Override
    protected void start4() {
        this.state = 3;
        this.reloadView();
        this.requestUserPhoto();
    }

    public void setup(LayerManager manager, GeoPoint location, String[] names) {
        this.location = location;
        this.names = names;
        this.layerManager = manager;
        this.begin();
    }

    @Override
    public void onResult(boolean success, MediaItem media) {
        this.controller.pauseIfNeeded();
        if (success) {
            // The note is copied before being cleared, so the new updates layer still gets the
            // text that was posted.
            String savedNote = this.note;
            this.note = "";
            this.attachment = null;
            PublicUpdatesLayer updatesLayer = this.layerManager.getFirstSearchLayer();
            if (updatesLayer != null) {
                updatesLayer.refresh();
            }

            this.controller.notifyEventWithKey(1, (KeyPress)null);
            // The updates layer is placed at the place message's point when there is one,
            // otherwise at the setup location.
            GeoPoint target = this.placeProto != null ? ResponseParser.getPoint(this.placeProto) : this.location;
            this.layerManager.addUpdatesLayer(target, savedNote, media);
            this.navigator.openKey(StringTable.getString(229));
        } else {
            this.navigator.openKey(StringTable.getString(227));
        }

    }

    @Override
    public boolean onResult(int action, int index, Object data) {
        boolean handled;
        switch(action) {
            case 402:
                this.submit();
                handled = true;
                break;
            case 404:
                this.controller.addDebugEntry(0, new PageContentListener(this));
                handled = true;
                break;
            case 409:
                // Action 409 only stores the passed data as the note; the dialog is not rebuilt
                // here.
                this.note = (String)data;
                handled = true;
                break;
            case 411:
                this.editPlace();
                handled = true;
                break;
            default:
                this.state = 3;
                handled = false;
        }

        return handled;
    }

    @Override
    protected void clearScreen() {
        // After the base cleanup every collected field is reset, so the next setup starts empty.
        super.clearScreen();
        this.resetFields();
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public void onDone() {
        // State is set to 1 before the base onDone, so isFinished reports true from then on.
        this.state = 1;
        super.onDone();
    }

    @Override
    public boolean isFinished() {
        return this.state == 1 || this.state == 2;
    }
}
