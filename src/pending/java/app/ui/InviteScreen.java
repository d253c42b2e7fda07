/*
 * Shows a text message in a message dialog, with its first line as the title and the rest as body
 * rows. showMessage stores the text, an optional Task, a NavCallback and a minimum display time,
 * then opens the screen; onShow notes the start time for timed messages. scheduleClose closes at
 * once if that time has passed, or else sets an Alarm for the remainder, and the alarm's onTimer
 * closes the screen. Back finishes the task, ends modal mode and navigates according to the
 * callback's action.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import java.util.Vector;

import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.Styles;
import base.Alarm;
import base.TimerListener;
import dialog.MessageConfig;
import net.Task;
import html.TextUtil;

public class InviteScreen extends Screen implements TimerListener {

    /**
     * Minimum display time in milliseconds; 0 means the message is untimed.
     */
    private long durationMs;
    private long startedAt;
    private Task source;
    private NavCallback callback;
    private String text;

    public InviteScreen(final ScreenController controller) {
        super(controller);
    }

    /**
     * The text is split on newlines into one title row followed by body rows; for example,
     * "Done\nSent to 2" gives the title "Done" and one body row.
     */
    private MessageConfig buildMessage() {
        String[] lines = TextUtil.split(this.text, "\n");
        Vector items = new Vector();
        items.addElement(ItemKey.createText(lines[0], Styles.TITLE));
        for (int i = 1; i < lines.length; i++) {
            items.addElement(ItemKey.createText(lines[i], Styles.BODY));
        }
        MenuItem content = new MenuItemBuilder().setLabel(items).build();
        return new MessageConfig(1, null, content);
    }

    @Override
    public int handleKey(final KeyPress evt) {
        if (evt.getDisplayIndex() == 8) {
            onBack();
        }
        return 3;
    }

    @Override
    public int handlePointer(final MotionSample pevent) {
        return 3;
    }

    @Override
    protected void onShow() {
        this.view = ComponentFactory.getInstance().createMessageDialog(buildMessage(), this);
        view.setFocusIndex(-1);
        // The start time is taken only for a timed message, and scheduleClose measures the elapsed
        // time from it.
        if (durationMs > 0) {
            startedAt = AppContext.getInstance().getClock().now();
        }
    }

    @Override
    public void onTimer(Alarm alarm) {
        alarm.cancel();
        close();
    }

    public void showMessage(String text, Task source, NavCallback nav, long duration) {
        this.text = text;
        this.source = source;
        this.callback = nav;
        this.durationMs = duration;

        open();
    }

    @Override
    public void onHide() {
        super.onHide();
        // With the duration cleared, a later scheduleClose computes a delay of zero or less and
        // closes at once.
        durationMs = 0;
    }

    @Override
    public MenuItem2 getRightCommand() {
        return MenuItems.EXIT;
    }

    @Override
    public void onBack() {
        // The task is finished before navigating. The callback has to be set, since its action is
        // read unconditionally: action 5 shows screen "15", 11 switches to 16, and any other
        // action only ends modal mode.
        if (source != null) {
            source.finish();
        }
        controller.endModal();
        switch (callback.getAction()) {
        case 5:
            controller.showScreen("15");
            break;
        case 11:
            controller.switchTo(16, (KeyPress) null);
            break;
        default:
            break;
        }

    }

    /**
     * Example: a duration of 3000 ms with the message shown 1200 ms ago gives an alarm in 1800 ms;
     * if 3000 ms or more have already passed, the screen closes now.
     */
    public void scheduleClose() {
        final long elapsed = AppContext.getInstance().getClock().now() - startedAt;
        final long delay = durationMs - elapsed;
        if ((delay) > 0) {
            new Alarm(this).schedule(delay);
        } else {
            close();
        }
    }

}
