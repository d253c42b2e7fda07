/*
 * Shows a dialog built around an XML document from the terms URL, with two softkeys, and records
 * which softkey was pressed. Action 501 sets active2 and action 502 clears it, and both set ready,
 * which isFinished reports. isPendingLoad exposes active2 to the caller after the page ends. Other
 * input never reaches the dialog: a key with repeat count 8 clears the screen and returns 1, and
 * everything else returns 4.
 */
package app.ui3;

import app.dialog.DialogModel;
import app.input.MenuItem2;
import app.input.KeyPress;
import app.input.MotionSample;
import app.panel.XmlDoc;
import app.dialog.MenuModel;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;
import app.factory.ComponentFactory;

public class ToggleItemPage extends BaseNavState {
    private boolean active2;
    private boolean ready;

    public ToggleItemPage(MainController controller) {
        super(controller);
    }

    @Override
    public int handleKeyEvent(KeyPress k) {
        // Only a key with repeat count 8 does anything. It clears the screen and returns 1, while
        // ready stays unchanged.
        if (k.getRepeatCount() == 8) {
            clearScreen();
            return 1;
        } else {
            return 4;
        }
    }

    @Override
    public int handlePointerEvent(MotionSample dragEvent) {
        return 4;
    }

    @Override
    protected void start4() {
        currentScreen = ComponentFactory.getInstance()
                .createDialog(buildMenu(), this);
        currentScreen.setSelectedIndex(-1);
    }

    @Override
    public boolean onResult(int actionKey, int id, Object item) {
        // Only 501 and 502 are handled. Both set ready so isFinished turns true, and they differ
        // only in the value stored in active2.
        boolean b = true;
        switch (actionKey) {
        case 501:
            this.active2 = true;
            this.ready = true;
            break;
        case 502:
            this.active2 = false;
            this.ready = true;
            break;
        default:
            b = false;
            break;
        }
        return b;
    }

    @Override
    public MenuItem2 getDefaultMode() {
        return SettingsKeys.setting07;
    }

    @Override
    public MenuItem2 getCurrentMode() {
        return SettingsKeys.setting03;
    }

    public boolean isPendingLoad() {
        return this.active2;
    }

    protected DialogModel buildMenu() {
        // This first softkey sends 502, which leaves active2 false. The second sends 501, which
        // sets it true.
        final ComponentSpec onCheckMark = new ComponentBuilder()
                .setItems(NamedKey.create(StringTable.getString(135), TypeTag.SOFTKEY))
                .setActionId(502).build();
        ComponentSpec offCheckmark = new ComponentBuilder().setItems(
                NamedKey.create(StringTable.getString(2), TypeTag.SOFTKEY)).setActionId(501)
                .build();
        final MenuModel commands = new MenuModel(onCheckMark, offCheckmark, null, null);
        
        // No list items are given. The body is the XML document built from the terms URL and two
        // string-table texts.
        return new DialogModel(2, StringTable.getString(801), null, null, null,
                XmlDoc.create(HelpPageController.getTermsUrl(), null, StringTable.getString(903),
                        StringTable.getString(554), 1, true), commands, null, null);
    }

    @Override
    public boolean isFinished() {
        return ready;
    }

}
