package app.ui;

import java.util.Vector;

import app.mapview.ItemKey;
import app.mapview.ItemSpec;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.Styles;
import base.Alarm;
import base.Platform;
import base.TimerListener;
import dialog.MessageConfig;
import dialogs.DialogFactory;
import event.KeyEvent;
import event.ListItem;
import event.PointerEvent;
import net.Task;
import util.StringUtil;

/**
 * Message dialog that can close itself once a set duration has passed since it was shown.
 */
public class InviteScreen extends Screen implements TimerListener {

    private long durationMs;
    private long startedAt;
    private Task source;
    private NavCallback callback;
    private String text;

    public InviteScreen(final ScreenController controller) {
        super(controller);
    }

    private MessageConfig buildMessage() {
        // The first line becomes the title and the rest become body lines. text must have been set
        // by showMessage first.
        String[] lines = StringUtil.split(this.text, "\n");
        Vector items = new Vector();
        items.addElement(ItemKey.createText(lines[0], Styles.TITLE));
        for (int i = 1; i < lines.length; i++) {
            items.addElement(ItemKey.createText(lines[i], Styles.BODY));
        }
        ItemSpec content = new MenuItemBuilder().contents(items).build();
        return new MessageConfig(1, null, content);
    }

    @Override
    public int handleKey(final KeyEvent evt) {
        if (evt.getAction() == 8) {
            onBack();
        }
        return 3;
    }

    @Override
    public int handlePointer(final PointerEvent pevent) {
        return 3;
    }

    @Override
    protected void onShow() {
        this.view = DialogFactory.getInstance().createMessage(buildMessage(), this);
        view.setFocusIndex(-1);
        // A duration of zero or less leaves startedAt unchanged and turns off the timed close.
        if (durationMs > 0) {
            startedAt = Platform.getInstance().getClock().now();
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
        // Cleared so that reopening without showMessage does not start the timer.
        durationMs = 0;
    }

    @Override
    public ListItem getRightCommand() {
        return MenuItems.EXIT;
    }

    @Override
    public void onBack() {
        if (source != null) {
            source.finish();
        }
        controller.endModal();
        // callback must be non-null; showMessage sets it.
        switch (callback.getAction()) {
        case 5:
            controller.showScreen("15");
            break;
        case 11:
            controller.switchTo(16, (KeyEvent) null);
            break;
        default:
            break;
        }

    }

    public void scheduleClose() {
        final long elapsed = Platform.getInstance().getClock().now() - startedAt;
        // Remaining time. For example, a 3000 ms duration shown 1000 ms ago schedules the alarm in
        // 2000 ms. If no time remains it closes at once.
        final long delay = durationMs - elapsed;
        if ((delay) > 0) {
            new Alarm(this).schedule(delay);
        } else {
            close();
        }
    }

}
