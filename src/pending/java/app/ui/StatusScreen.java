package app.ui;

import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.strings.DeviceCapabilities;
import app.strings.ResourceStrings;
import dialog.ButtonBar;
import dialog.DialogConfig;
import dialog.TextBlock;
import factory.DialogFactory;
import input.KeyEvent;
import input.ListItem;
import input.PointerEvent;

public class StatusScreen extends BaseScreen
{
    private boolean connected;

    private boolean initialized;

    public StatusScreen(ScreenContext context) {
        super(context);
    }

    @Override
    public int handleKey(KeyEvent event)
    {
        // Only key code 8 is handled: it closes the screen and returns 1. Every other key returns
        // 4 without reaching the dialog.
        if (event.getCode() == 8)
        {
            close();
            return 1;
        }
        return 4;
    }

    @Override
    protected void activate() {
        dialog = DialogFactory.getInstance().createDialog(buildStatusModel(), this);
        dialog.setSelectedIndex(-1);
    }

    @Override
    public int handlePointer(PointerEvent event) {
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
    public ListItem getLeftItem() {
        return MenuItems.menuEntry11;
    }

    @Override
    public ListItem getRightItem() {
        return MenuItems.menuEntry10;
    }

    public boolean isConnected() {
        return connected;
    }

    protected DialogConfig buildStatusModel()
    {
        MenuItemBuilder cancelLayout = new MenuItemBuilder();
        cancelLayout.setLabel(ItemKey.create(ResourceStrings.getString(137), StyleConstants.BUTTON)).setCommand(502);
        MenuItemBuilder acceptLayout = new MenuItemBuilder();
        acceptLayout.setLabel(ItemKey.create(ResourceStrings.getString(2), StyleConstants.BUTTON)).setCommand(501);

        ButtonBar buttons = new ButtonBar(cancelLayout.build(), acceptLayout.build(), null, null);

        TextBlock scroller = TextBlock.create(DeviceCapabilities.getTextFont(), null,
                       ResourceStrings.getString(906), ResourceStrings.getString(556), 1, true);

        return new DialogConfig(2, ResourceStrings.getString(804), null, null, null, scroller, buttons, null, null);
    }

    @Override
    public boolean isFinished()
    {
        return initialized;
    }

}
