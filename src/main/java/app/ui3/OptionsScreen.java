/*
 * A small state machine that shows one dialog for each state. State 0 is a prompt with an image, 1
 * and 2 are messages, 3 is a choice list built from choices, 4 is a list with the first route
 * label of selection, and 5 is an error page chosen by pageIndex. changeState records the new
 * state and rebuilds the dialog, and state -1 means inactive and finished. Choices in onResult set
 * pendingFlag and return to -1. clearScreen then stores the selected key in RecentItems and resets
 * all fields when nextResult equals RESULT_SKIN_CHANGED. Each non-null selected key is also passed
 * to CategoryScreen.setSavedPath.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.dialog.MenuDialog;
import app.dialog.MessageModel;
import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.RecentItems;
import app.model.Route;
import app.model.RouteListRequest;
import app.model.StringTable;
import app.text.Image;
import app.ui4.Callback;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import ui.dialog.ChoiceListener;

import java.util.Vector;

public class OptionsScreen extends BaseNavState implements ChoiceListener {
    private static final int STATE_INACTIVE = -1;
    private static final int STATE_PICK_PROFILE = 3;
    private static final int STATE_VIEW_FEATURES = 4;
    private static final int STATE_LOAD_CARD = 5;
    private static final int STATE_MESSAGE = 16;
    private static final int CMD_PROFILE_SELECTED = 100;
    private static final int CMD_FEATURE_SELECTED = 501;
    private static final int RESULT_SKIN_CHANGED = 1;
    private static final int RESULT_PAGE_CHANGED = 2;
    private static final int RESULT_MENU_OPENED = 4;
    /**
     * Has the same value as RESULT_SKIN_CHANGED, which is 1.
     */
    private static final int RESULT_SKIN_PENDING = RESULT_SKIN_CHANGED;
    private static final int RESULT_NONE = 3;

    private static final int RESULT_EXIT = 8;
    private static final int PAGE_NONE = 0;

    /**
     * Starts at -1, so isFinished is true until changeState moves the screen to another state.
     */
    private int state = -1;
    private int pageIndex = PAGE_NONE;
    private int nextResult = RESULT_NONE;
    /**
     * A non-zero value keeps isActive true even after the state has returned to -1.
     */
    private int pendingFlag = PAGE_NONE;
    private String[] choices;
    /**
     * Entry 0 is used by state 0 and entry 1 by state 5.
     */
    private final Image[] buttons = UiHelper.getRecordingIcons();
    private RouteListRequest selection;
    private RecentItems memory;
    private String selectedKey;
    private boolean dirty;

    protected OptionsScreen(MainController controller) {
        super(controller);
        memory = RecentItems.getOrCreate("categoryMemory");
    }

    private static String getSelectedId(RouteListRequest request) {
        // Casts the request's first item to Route, so the request must hold at least one item.
        return ((Route) request.getItem(0)).getLabel();
    }

    private static Vector buildChoiceList(String[] labels, int commandCode) {
        Vector items = new Vector();

        for(int i = 0; i < labels.length; ++i) {
            items.addElement((new ComponentBuilder())
                    .setItems(NamedKey.createHidden(labels[i], TypeTag.CHOICE))
                    .setActionId(commandCode).setActionData(i).setFocusable(true).build());
        }

        return items;
    }

    private static MenuDialog buildMessageDialog(Callback callback, String text) {
        Vector lines = new Vector();
        // The first line of the text becomes the title, and the rest become detail lines. For
        // example, "A\nB\nC" gives title A with details B and C.
        String[] parts = TextUtil.split(text, "\n");
        lines.addElement(NamedKey.createHidden(parts[0], TypeTag.TITLE));

        for(int i = 1; i < parts.length; ++i) {
            lines.addElement(NamedKey.createHidden(parts[i], TypeTag.DETAIL));
        }

        ComponentSpec spec = (new ComponentBuilder()).setItems(lines).build();
        MessageModel model = new MessageModel(1, null, spec);
        return ComponentFactory.getInstance().createMessageDialog(model, callback);
    }

    private static MenuDialog buildListDialog(Callback callback, String title, Vector items) {
        DialogModel model = new DialogModel(0, title, null, items, null, null);
        return ComponentFactory.getInstance().createDialog(model, callback);
    }

    private static MenuDialog buildButtonDialog(Callback callback, String text, Image image) {
        Vector items = new Vector();
        String[] parts = TextUtil.split(text, "\n");

        int i;
        for(i = 0; i < parts.length; ++i) {
            items.addElement((new ComponentBuilder())
                    .setItems(NamedKey.createHidden(parts[i], TypeTag.MESSAGE))
                    .setLayoutMode(STATE_MESSAGE).build());
        }

        // A final row carries the image on its left edge.
        items.addElement((new ComponentBuilder())
                .setLeftEdge(image)
                .setLayoutMode(16).build());
        DialogModel model = new DialogModel(16, null, null, items, null, null);
        model.scrollable = false;
        return ComponentFactory.getInstance().createDialog(model, callback);
    }

    private void setSelectedKey(String key) {
        this.selectedKey = key;
        if (this.selectedKey != null) {
            // A null key is not forwarded, so reset() leaves CategoryScreen's saved path
            // unchanged.
            CategoryScreen.setSavedPath(this.selectedKey);
        }

    }

    private static String getErrorMessage(int code) {
        String message;
        switch(code) {
            case 7:
            case 8:
            case 256:
            case 512:
            case 2816:
            case 3840:
            case 4608:
                // This group of codes shows string 901 when the connection level is 3 or less and
                // not -1, and string 898 otherwise. For example, level 2 gives 901, and level 4 or
                // -1 gives 898. Codes not listed get string 895.
                if (AppContext.getInstance().getConnectionLevel() <= 3 && AppContext.getInstance().getConnectionLevel() != -1) {
                    message = StringTable.getString(901);
                } else {
                    message = StringTable.getString(898);
                }
                break;
            case 5:
            case 9:
                message = StringTable.getString(897);
                break;
            case 6:
                message = StringTable.getString(897);
                break;
            case 768:
                message = StringTable.getString(896);
                break;
            case 1024:
                message = StringTable.getString(894);
                break;
            case 1792:
                message = StringTable.getString(900);
                break;
            case 2304:
            case 2560:
                message = StringTable.getString(899);
                break;
            default:
                message = StringTable.getString(895);
                break;
        }

        return message;
    }

    private int handleBack(KeyPress key) {
        // A key with repeat count 8 ends the screen. changeState(-1) sets nextResult only when
        // leaving another state, so nextResult is also set here to cover a screen that is already
        // inactive.
        if (key.getRepeatCount() == 8) {
            this.changeState(STATE_INACTIVE);
            this.nextResult = RESULT_SKIN_CHANGED;
            this.pendingFlag = RESULT_PAGE_CHANGED;
        } else {
            this.currentScreen.handleKeyEvent(key);
        }
        return this.nextResult;
    }

    private int resolveResult() {
        int result;

        // Reached for keys with repeat count 12. States 3, 4, 5 and -1 become inactive and return
        // 8. States 1 and 2 return nextResult, and state 0 or any other state returns 4.
        switch (this.state) {
            case STATE_PICK_PROFILE:
            case STATE_VIEW_FEATURES:
            case STATE_LOAD_CARD:
            case STATE_INACTIVE:
                this.changeState(-1);
                result = RESULT_EXIT;
                break;
            case 1:
            case 2:
                result = this.nextResult;
                break;
            default:
                result = RESULT_MENU_OPENED;
                break;
        }
        return result;
    }

    private void buildCurrentScreen() {
        switch (this.state) {
            case 0:
                currentScreen = buildButtonDialog(this, StringTable.getString(735), this.buttons[0]);
                return;
            case 1:
                currentScreen = buildMessageDialog(this, StringTable.getString(927));
                return;
            case 2:
                currentScreen = buildMessageDialog(this,
                        TextUtil.format(StringTable.getString(672),
                                this.getSelectedKey()));
                return;
            case 3:
                currentScreen = buildListDialog(this, StringTable.getString(622),
                        buildChoiceList(this.choices, CMD_PROFILE_SELECTED));
                return;
            case 4:
                currentScreen = buildListDialog(this, StringTable.getString(382),
                        buildChoiceList(new String[]{getSelectedId(this.selection)}, CMD_FEATURE_SELECTED));
                return;
            case 5:
                currentScreen = buildButtonDialog(this, getErrorMessage(this.pageIndex),
                        this.buttons[1]);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isActive() {
        return this.state != -1 || this.pendingFlag != 0;
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        int result;
        result = key.getRepeatCount() == 12 ? this.resolveResult() : this.handleBack(key);
        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        this.currentScreen.handlePointerEvent(sample);
        return this.nextResult;
    }

    @Override
    protected void start4() {
        this.buildCurrentScreen();
        // Unlike the other screens, the first row starts selected (index 0).
        this.currentScreen.setSelectedIndex(0);
    }

    protected void changeState(int newState) {
        int previousState = this.state;
        this.state = newState;
        // Entering -1 from another state sets nextResult to 1, which makes clearScreen store the
        // key and reset.
        switch(this.state) {
            case -1:
                if (previousState != -1) {
                    this.nextResult = RESULT_SKIN_CHANGED;
                }
                break;
            case 0:
                // State 0 goes through begin(). States 1 to 5 call start4() directly to swap the
                // dialog.
                this.begin();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                this.start4();
        }

    }

    @Override
    public boolean onResult(int commandCode, int index, Object data) {
        boolean handled = true;
        switch(commandCode) {
            case CMD_PROFILE_SELECTED:
                switch(this.state) {
                    case STATE_PICK_PROFILE:
                        // When there is no selection, or its name differs from the chosen key,
                        // pendingFlag becomes 1, and otherwise 3. The break only leaves the inner
                        // switch, so changeState(-1) runs in both cases.
                        this.setSelectedKey(this.choices[index]);
                        if (this.selection == null || !this.selection.getName().equals(this.selectedKey)) {
                            this.pendingFlag = RESULT_SKIN_PENDING;
                            break;
                        } else {
                            this.pendingFlag = 3;
                        }
                }
                this.changeState(-1);
                break;
            case CMD_FEATURE_SELECTED:
                switch(this.state) {
                    case STATE_VIEW_FEATURES:
                        // pendingFlag is set only if the feature list was showing. The state
                        // returns to -1 either way.
                        this.pendingFlag = 3;
                }

                this.changeState(-1);
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    public int handleUnhandledKey(KeyPress key) {
        int result;
        // In state 0 a key with repeat count 12 returns 8. Every other case returns nextResult.
        if (this.state == 0 && key.getRepeatCount() == 12) {
            result = RESULT_EXIT;
        } else {
            result = this.nextResult;
        }

        return result;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        // Stores the key and resets only when the screen ended through a path that set nextResult
        // to 1.
        if (this.nextResult == RESULT_SKIN_CHANGED) {
            if (this.selectedKey != null) {
                this.memory.addByName(this.selectedKey);
            }
            this.reset();
        }

    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting01;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        MenuItem2 mode;
        if (AppContext.getInstance().isMenuHidden()) {
            mode = null;
        } else {
            // The current mode is setting06 only for the two list states. In every other state it
            // is null.
            switch(this.state) {
                case STATE_PICK_PROFILE:
                case STATE_VIEW_FEATURES:
                    mode = SettingsKeys.setting06;
                    break;
                default:
                    mode = null;
            }
        }

        return mode;
    }

    public String getSelectedKey() {
        return this.selectedKey;
    }

    protected void reset() {
        this.pageIndex = PAGE_NONE;
        this.nextResult = RESULT_NONE;
        this.pendingFlag = PAGE_NONE;
        this.choices = null;
        this.selection = null;
        this.setSelectedKey((String) null);
        this.dirty = false;
    }

    @Override
    public boolean isFinished() {
        return this.state == -1;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
