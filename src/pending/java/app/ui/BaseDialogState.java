package app.ui;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.config.ScreenConfig;
import app.text.Font;
import app.mapview.MapViewport;
import app.mapview.MenuItems;
import app.mapview.WidgetFactory;
import app.strings.Fonts;
import ui.TextBox;
import ui.widget.ListWidget;
import ui.widget.StatusWidget;

/**
 * Base class for screens that show a scrolling list of text rows.
 */
public abstract class BaseDialogState extends ScreenState {
    /**
     * One font per text style, created once for each screen instance.
     */
    protected final Font staticText = Fonts.create();
    protected final Font boldText = Fonts.create(true /*bold*/);
    protected final Font dimText = Fonts.createDim(true /*bold*/);
    /**
     * Status content view.
     */
    protected StatusWidget statusView;
    /**
     * List shown as the content of {@link #statusView}.
     */
    protected ListWidget listView;
    /**
     * Text of the row currently under the cursor.
     */
    protected String currentKey;
    /**
     * Index of the row currently under the cursor.
     */
    protected int currentIndex;

    /**
     * Creates state without configuration.
     *
     * @param screen target screen
     */
    public BaseDialogState(ScreenHost screen) {
        this(screen, null /*config*/);
    }

    /**
     * Creates state that uses configuration.
     *
     * @param screen target screen
     * @param config screen configuration, or {@code null}
     */
    public BaseDialogState(ScreenHost screen, ScreenConfig config) {
        super(screen, config);
    }

    @Override
    public void onTick() {
        // Rows are rebuilt on a tick only when isDue() reports true.
        if (this.isDue()) {
            this.populate();
        }
    }

    @Override
    public int handlePointerEvent(MotionSample pointer) {
        int result;

        // -4 and -3 both replay key code 7. -2 keeps the screen (3), and every other result gives
        // 4.
        switch (this.statusView.handlePointer(pointer)) {
            case -4:
            case -3:
                result = this.handleKeyEvent(KeyPress.of(7));
                break;
            case -2:
                result = 3;
                break;
            case -1:
                result = 4;
                break;
            default:
                result = 4;
                break;
        }

        return result;
    }

    /**
     * Create text row.
     *
     * @param text   content
     * @param layout row layout
     * @return text box
     */
    protected TextBox createRow(String text, int layout) {
        // Rows made here are never editable.
        return WidgetFactory.createTextBox(this.listView, text, false /*editable*/,
                layout);
    }

    @Override
    protected void onShow() {
        // Views are built on each show. clearViews nulls them, so populate must run again before
        // paint or pointer handling.
        this.populate();
    }

    @Override
    public void onViewport(MapViewport viewport) {
        this.statusView.paint(viewport.getCanvas(), 0, 0);
    }

    @Override
    public boolean onBack(boolean back) {
        return this.handleBack(this.statusView);
    }

    @Override
    protected void clearViews() {
        this.listView = null;
        this.statusView = null;
    }

    @Override
    public MenuItem2 getTheme() {
        return MenuItems.menuEntry01;
    }

    @Override
    public MenuItem2 getMenuTheme() {
        // Touch devices get no menu theme.
        return (AppContext.getInstance().isTouchUi() ? null : MenuItems.menuEntry03);
    }

    /**
     * Define text views.
     */
    protected abstract void populate();
}
