/*
 * Base for a modal dialog page with a title row and two buttons. Subclasses supply the dialog
 * model and the command ids for the primary action and for back. setListener stores the
 * PageListener and opens the screen; onShow then begins modal mode, resets state to 3 and builds
 * the view from buildContent. Keys and pointer events go to the view, and handleCommand turns
 * commands into listener callbacks that set state to 1. handleKey and handlePointer return that
 * state, and isModal reports it. The listener has to be set before any key or command arrives,
 * since the callbacks dereference it without a check.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.Styles;
import app.strings.DeviceCapabilities;
import dialog.ButtonBar;
import app.dialog.DialogModel;
import options.ScreenOptions;

public abstract class AbstractPageScreen extends Screen {

    private PageListener listener;

    /**
     * Code handed back from handleKey and handlePointer: 3 while the page waits for input, 1 once
     * the listener has been told of an action or a cancel.
     */
    private int state = 3;

    public AbstractPageScreen(final ScreenController controller) {
        super(controller);
    }
    
    public AbstractPageScreen(final ScreenController controller, ScreenOptions dialog) {
        super(controller, dialog);
    }

    /**
     * Shared by the two link commands: it tells the listener the page was cancelled, marks state 1
     * and closes the screen before the link is opened.
     */
    private void finishAndGoBack() {
        listener.onCancel();
        state = 1;
        close();
    }

    /**
     * Display index 8 runs onBack, so the result is 1. Any other key goes to the view, and state
     * is read only after the view has handled it.
     */
    @Override
    public int handleKey(final KeyPress kevent) {
        int action;
        if (kevent.getDisplayIndex() == 8) {
            onBack();
            action = state;
        } else {
            view.handleKey(kevent);
            action = state;
        }
        return action;
    }

    @Override
    public int handlePointer(final MotionSample pevent) {
        view.handlePointer(pevent);
        return state;
    }

    /**
     * Each id is passed on twice. buildPageFull labels the title and buttons from its last three
     * ids, so those labels are the body and button ids given here.
     */
    protected DialogModel buildPage(final String title,
        final String bodyTextId, final String button1TextId,
        final String button2TextId, final String helpTextId) {
        return buildPageFull(title, bodyTextId, button1TextId, button2TextId,
            helpTextId, bodyTextId, button1TextId, button2TextId);
    }

    /**
     * Builds a title row labelled bodyTextId2 that raises getBackId(), and a button bar with two
     * buttons labelled action1TextId2 and action2TextId2 that raise 501 and 502. handleCommand
     * maps 501 to listener.onAction(getActionId()) and 502 to onSecondaryAction.
     */
    protected DialogModel buildPageFull(final String title,
        final String bodyTextId, final String action1TextId,
        final String action2TextId, final String action3TextId,
        final String bodyTextId2, final String action1TextId2,
        final String action2TextId2) {

        MenuItem backMenu = new MenuItemBuilder()
		        .setLabel(ItemKey.create(bodyTextId2, Styles.TITLE))
		        .setCommand(getBackId()).build();

        MenuItem closeButton = new MenuItemBuilder()
		        .setLabel(ItemKey.create(action1TextId2, Styles.BUTTON))
		        .setCommand(501).build();

        MenuItem secondButton = new MenuItemBuilder()
		        .setLabel(ItemKey.create(action2TextId2, Styles.BUTTON))
		        .setCommand(502).build();

        ButtonBar buttons = new ButtonBar(closeButton, secondButton, null, null);

        return new DialogModel(2, title, null, null,
            backMenu, null, buttons, null, null);
    }

    @Override
    protected void onShow() {
        // State goes back to 3 so that a page shown again does not keep the result of its previous
        // use.
        controller.beginModal();
        state = 3;
        view = ComponentFactory.getInstance().createDialog(buildContent(), this);
        view.setFocusIndex(-1);
    }

    protected abstract DialogModel buildContent();

    protected abstract int getActionId();

    protected abstract int getBackId();

    /**
     * Opening only after the assignment means the listener is in place when onShow runs.
     */
    public void setListener(PageListener l) {
        this.listener = l;
        open();
    }

    @Override
    public boolean handleCommand(int msg, int result, Object info) {
        boolean handled;
        // 322 and 120 cancel the page and then open the secondary or primary link from
        // DeviceCapabilities. 501 and 502 report the chosen button. Any other command sets state
        // back to 3 and is reported as unhandled.
        switch (msg) {
        case 322:
            finishAndGoBack();
            controller.openUrl(DeviceCapabilities.secondaryLink());
            handled = true;
            break;
        case 120:
            finishAndGoBack();
            controller.openUrl(DeviceCapabilities.primaryLink());
            handled = true;
            break;
        case 501:
            listener.onAction(getActionId());
            state = 1;
            handled = true;
            break;
        case 502:
            listener.onSecondaryAction();
            state = 1;
            handled = true;
            break;
        default:
            state = 3;
            handled = false;
        }
        return handled;
    }

    @Override
    public MenuItem2 getRightCommand() {
        return MenuItems.EXIT;
    }

    @Override
    public MenuItem2 getLeftCommand() {
        return MenuItems.SELECT;
    }

    @Override
    public void onBack() {
        listener.onCancel();
        state = 1;
    }

    @Override
    public boolean isModal() {
        // True once a button, a link or back has set state to 1.
        return ((state == 1) ||
                (state == 2));
    }

}
