/*
 * Shows a "what's new" dialog once and records in storage that it has been seen.
 * shouldShowWhatsNew compares the byte stored under "whatsnew" with 5. clearScreen writes 5
 * through markSeen, so after one full clear the check returns false. The list holds a header icon
 * row, then bullet rows whose icons cycle through four glyphs, then a button with action 501 that
 * onResult turns into isFinished returning true.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.model.NavSettings;
import app.model.StateManager;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.dialog.MenuModel;

import java.util.Vector;

public class WhatsNewScreen extends BaseNavState {
    private int iconIndex = 0;
    /**
     * nextIcon takes these in turn, so bullets alternate among the four glyphs.
     */
    private char[] iconChars = {UiHelper.whatsNewGlyphV, UiHelper.whatsNewGlyphW, UiHelper.whatsNewGlyphX, UiHelper.whatsNewGlyphY};
    private boolean dismissed;

    public WhatsNewScreen(MainController controller) {
        super(controller);
    }

    public static boolean shouldShowWhatsNew() {
        return isEnabled() && loadVersion() < 5;
    }

    private ComponentSpec buildItem(String text) {
        return new ComponentBuilder()
                .setItems(NamedKey.create(text, TypeTag.BULLET))
                .setLeftEdge(this.nextIcon()).setLayoutMode(7).build();
    }

    static void saveVersion(int version) {
        Storage storage = AppContext.getInstance().getStorage();
        // The version is stored as a single byte and written to storage immediately.
        byte[] data = new byte[]{(byte) version};
        storage.put("whatsnew", data);
        storage.save();
    }

    public static boolean isEnabled() {
        return true;
    }

    static int loadVersion() {
        Storage storage = AppContext.getInstance().getStorage();
        byte[] data = storage.get("whatsnew");
        // A missing or empty entry reads as 0. For example, on first run 0 < 5, so the screen is
        // shown.
        return data != null && data.length != 0 ? data[0] : 0;
    }

    static void markSeen() {
        int version = 5;
        saveVersion(version);
    }

    private TextSpan nextIcon() {
        // cycle through the bullet glyphs
        if (iconIndex >= iconChars.length) {
            iconIndex = 0;
        }
        return TextSpan.ofText(String.valueOf(this.iconChars[this.iconIndex++]), this.resources.getWhatsNewDots());
    }

    @Override
    public void onPause() {
        pushScreen(this.currentScreen);
        // Pausing drops the dialog, and onResume() rebuilds it through start4().
        super.clearScreen();
    }

    @Override
    public void onResume() {
        this.start4();
    }

    @Override
    public int handleKeyEvent(KeyPress key) {
        byte result;
        // A key with repeat count 8 finishes the screen and returns 1. Other keys go to the dialog
        // and return 4.
        if (key.getRepeatCount() == 8) {
            this.finish();
            result = 1;
        } else {
            this.currentScreen.handleKeyEvent(key);
            result = 4;
        }

        return result;
    }

    @Override
    public int handlePointerEvent(MotionSample sample) {
        // Pointer input is not forwarded and always returns 4.
        return 4;
    }

    @Override
    protected void start4() {
        // An existing dialog is reused, and a new one is built only when none is present.
        if (this.currentScreen == null) {
            this.currentScreen = ComponentFactory.getInstance().createDialog(this.buildWhatsNewList(), this);
        }

        this.currentScreen.setSelectedIndex(-1);
    }

    @Override
    public boolean onResult(int commandCode, int index, Object data) {
        boolean handled = true;
        switch(commandCode) {
            case 501:
                this.dismissed = true;
                break;
            default:
                handled = false;
        }

        return handled;
    }

    @Override
    protected void clearScreen() {
        super.clearScreen();
        markSeen();
        // After the version is saved, the StateManager is shut down if it reports that it is
        // unavailable.
        if (!StateManager.getInstance().isAvailable()) {
            StateManager.getInstance().shutdown();
        }

    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting08;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return null;
    }

    @Override
    public boolean isFinished() {
        return this.dismissed;
    }

    protected DialogModel buildWhatsNewList() {
        Vector items = new Vector();
        // Resetting the counter makes every rebuild start its bullets at the first glyph.
        this.iconIndex = 0;
        items.addElement((new ComponentBuilder())
                .setLeftEdge(UiHelper.getInstance().loadIcon("whats_new"))
                .setLayoutMode(6).build());
        // Without extra features the list shows strings 921 and 922. With them, string 917 comes
        // first.
        if (!NavSettings.getInstance().hasExtraFeatures()) {
            items.addElement(this.buildItem(StringTable.getString(921)));
            items.addElement(this.buildItem(StringTable.getString(922)));

        } else {
            items.addElement(this.buildItem(StringTable.getString(917)));
            items.addElement(this.buildItem(StringTable.getString(921)));
            items.addElement(this.buildItem(StringTable.getString(922)));
        }
        MenuModel menu = new MenuModel((new ComponentBuilder()).setItems(NamedKey.create(StringTable.getString(581), TypeTag.BUTTON)).setActionId(501).build(), null, null, null);
        DialogModel dialog = new DialogModel(3, StringTable.getString(924), null, items, menu, null);
        dialog.initialFocus = 1;
        return dialog;
    }
}
