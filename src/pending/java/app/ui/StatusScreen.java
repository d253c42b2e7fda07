/*
 * Shows the device help text in a scrolling block above a two-button bar and records which button
 * the user chose. activate() builds the dialog each time from buildStatusModel(). Command 501 sets
 * `connected` to true and command 502 sets it to false, and both set `initialized`, which
 * isFinished() reports. Callers read isConnected() once the screen is finished.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;
import dialog.ButtonBar;
import app.dialog.DialogModel;
import dialog.TextBlock;

public class StatusScreen extends BaseScreen
{
    /**
     * True only after the accept button's command 501. Command 502 sets it back to false.
     */
    private boolean connected;

    /**
     * Set by either button command and read by isFinished(). Closing with key code 8 leaves it
     * unchanged.
     */
    private boolean initialized;

    public StatusScreen(ScreenContext context) {
        super(context);
    }

    @Override
    public int handleKey(KeyPress event)
    {
        // Only key code 8 is handled: it closes the screen and returns 1. Every other key returns
        // 4 without reaching the dialog.
        if (event.getDisplayIndex() == 8)
        {
            close();
            return 1;
        }
        return 4;
    }

    @Override
    protected void activate() {
        // The dialog is recreated on every activation, so the text and button labels are read
        // again from the resource strings.
        dialog = ComponentFactory.getInstance().createDialog(buildStatusModel(), this);
        dialog.setSelectedIndex(-1);
    }

    @Override
    public int handlePointer(MotionSample event) {
        // Pointer input is ignored, so choices come only through the command buttons.
        return 4;
    }

    @Override
    public boolean handleCommand(int cmd, int ty, Object data) {
        switch (cmd)
        {
            case 502:
            {
                // Both buttons mark the screen initialized, which ends it. isConnected() is
                // meaningful only after isFinished() is true.
                connected = false;
                initialized = true;
                return true;
            }
            case 501:
            {
                connected = true;
                initialized = true;
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public MenuItem2 getLeftItem() {
        return MenuItems.menuEntry11;
    }

    @Override
    public MenuItem2 getRightItem() {
        return MenuItems.menuEntry10;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The cancel button, labelled with string 137, sends 502 and is passed first to the button
     * bar. The accept button, labelled with string 2, sends 501 and is passed second.
     */
    protected DialogModel buildStatusModel()
    {
        MenuItemBuilder cancelLayout = new MenuItemBuilder();
        cancelLayout.setLabel(ItemKey.create(ResourceStrings.getString(137), StyleConstants.BUTTON)).setCommand(502);
        MenuItemBuilder acceptLayout = new MenuItemBuilder();
        acceptLayout.setLabel(ItemKey.create(ResourceStrings.getString(2), StyleConstants.BUTTON)).setCommand(501);

        ButtonBar buttons = new ButtonBar(cancelLayout.build(), acceptLayout.build(), null, null);

        TextBlock scroller = TextBlock.create(DeviceCapabilities.getHelpText(), null,
                       ResourceStrings.getString(906), ResourceStrings.getString(556), 1, true);

        return new DialogModel(2, ResourceStrings.getString(804), null, null, null, scroller, buttons, null, null);
    }

    @Override
    public boolean isFinished()
    {
        return initialized;
    }

}
