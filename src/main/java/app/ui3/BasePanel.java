/*
 * Base for list panels that rebuild their whole view from scratch. Subclasses fill view and
 * builder in buildView, which runs on start4 and again on restart while the panel is active.
 * Painting draws view at the canvas origin, pointer hits on view become return codes, and
 * clearScreen drops both references. The three fonts are fetched once, at construction.
 */
package app.ui3;

import app.core.AppContext;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import callbacks.MapCallbacks;
import app.model.FontPool;
import app.text.Font;
import app.ui.DropdownButton;
import app.ui.ListContainer;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.widget.TextComponent;

public abstract class BasePanel extends BaseNavState {
  protected final Font style;
  protected final Font focusStyle;
  protected final Font titleStyle;
  protected ListContainer builder;
  protected DropdownButton view;
  protected int selectedIndex;
  protected String selectedKey;

  @Override
  public void restart() {
    // An inactive panel is not rebuilt here; its view is built when start4 runs.
    if (isActive()) {
      buildView();
    }
  }

  public BasePanel(final MainController parent) {
    this(parent, null);
  }

  @Override
  public int handlePointerEvent(final MotionSample event) {
    final int transition;
    // Maps the hit index to a return code: -4 and -3 replay key 7 through handleKeyEvent, -2 gives
    // 3, and -1 or any other index gives 4.
    switch (view.getIndexAt(event)) {
      case -4:
      case -3:
        transition = handleKeyEvent(KeyPress.of(7));
        break;
      case -2:
        transition = 3;
        break;
      case -1:
      default:
        transition = 4;
        break;
    }

    return transition;
  }

  protected TextComponent addButton(final String key, int type) {
    return UiBuilder.addCheckbox(builder, key, false, type);
  }

  public BasePanel(final MainController parent, final MapCallbacks callbacks) {
    super(parent, callbacks);

    style = FontPool.getDefaultFont();
    focusStyle = FontPool.boldFont(true);
    titleStyle = FontPool.getLargeFont(true);
  }

  @Override
  protected void start4() {
    buildView();
  }

  @Override
  public void dispatchEvent(final CanvasBounds view) {
    this.view.paint(view.getCanvas(), 0, 0);
  }

  @Override
  public boolean updateFromScreen(final boolean compact) {
    return updateTrip(view);
  }

  @Override
  protected void clearScreen() {
    // Painting, pointer handling and updateFromScreen all read view, so buildView has to run again
    // before any of them is used.
    builder = null;
    view = null;
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return SettingsKeys.setting01;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    return AppContext.getInstance().isCompactMode() ? null : SettingsKeys.setting03;
  }

  protected abstract void buildView();
}
