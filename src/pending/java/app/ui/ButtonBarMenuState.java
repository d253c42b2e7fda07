/*
 * Supplies a page screen built from four fixed resource strings and a null fifth argument to
 * buildPage, and gives the base page class the fixed action id 1 and back id 120.
 */
package app.ui;

import app.config.ScreenConfig;
import app.dialog.DialogModel;
import app.strings.ResourceStrings;

/**
 * Page screen built from fixed string resources.
 */
public class ButtonBarMenuState extends AbstractPageScreen {
    public ButtonBarMenuState(ScreenHost screen) {
        super(screen);
    }

    public ButtonBarMenuState(ScreenHost screen, ScreenConfig config) {
        super(screen, config);
    }

    @Override
    protected DialogModel buildContent() {
        return this.buildPage(
                ResourceStrings.getString(92),
                ResourceStrings.getString(91),
                ResourceStrings.getString(77),
                ResourceStrings.getString(82), null);
    }

    @Override
    protected int getActionId() {
        return 1;
    }

    @Override
    protected int getBackId() {
        return 120;
    }
}
