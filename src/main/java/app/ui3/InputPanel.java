package app.ui3;

import logging.Logger;
import app.core.AppContext;
import app.geo.GeoPoint;
import app.favorites.EntryList;
import app.input.Command;
import app.input.ItemListener;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.model.FavoritesManager;
import app.model.LocationInfo;
import app.model.Route;
import app.model.RouteDirections;
import app.model.RouteElement;
import app.model.StringTable;
import app.ui.ListContainer;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.ui4.UiHelper;
import app.widget.TextComponent;
import app.widget.TruncatedLabel;

public class InputPanel extends BasePanel implements ItemListener {
  private int offset;
  private EntryList entries;
  private String message;
  private FavoritesManager favorites;
  private Command inputCommand;
  private int step;
  // 0 browsing, 1 actions for the current entry, 2 moving an entry, 3 picking an entry
  private int mode;
  private String prompt;

  public InputPanel(final MainController parent) {
    super(parent);
    prompt = StringTable.getString(667);
    offset = 0;
    favorites = FavoritesManager.getInstance();
    entries = favorites.getStore();
    inputCommand = AppContext.getInstance().getItemFactory().createItem(this,
        StringTable.getString(864), SettingsKeys.setting09, SettingsKeys.setting01);
  }

  private TextComponent addRow(final String text, boolean disabled) {
    final TextComponent child = UiBuilder.addCheckbox(builder, text, mode == 0,
        TruncatedLabel.measureIndent(focusStyle));
    if (mode == 3 && disabled) {
      child.setEnabled(false);
    }
    return child;
  }

  private String labelFor(int index) {
    final RouteElement item = favorites.findFavorite(index, false);
    return (item instanceof RouteDirections)
        ? new StringBuilder().append("\u0001").append(UiHelper.routeIconGlyph).append(" ")
        .append(item.getLabel()).toString()
        : item.getLabel();
  }

  private boolean isDirectionsAt(int index) {
    return favorites.findFavorite(index, false) instanceof RouteDirections;
  }

  private void setStep(int value) {
    step = value;
  }

  private void resetInput() {
    mode = 2;
    prompt = StringTable.getString(539);
    offset = 2;
    begin();
  }

  @Override
  public int handleKeyEvent(final KeyPress event) {
    if (event.getRepeatCount() == 8) {
      return 2;
    }

    final int key = builder.getEventIndex(event);
    final TextComponent focused = (TextComponent) builder.getFocusedChild();
    if (focused == null) {
      return -1;
    }

    selectedKey = focused.getText();
    selectedIndex = builder.indexOfChild(focused) - offset;

    switch (key) {
      case -4:
        favorites.setIndex(selectedIndex);
        finish();
        startEditing();
        break;

      case -3:
        if (mode == 1) {
          if (selectedKey.equals(StringTable.getString(195))) {
            if (entries.removeAt(favorites.getIndex())) {
              message = StringTable.getString(196);
              favorites.setIndex(-1);
            }
            setStep(1);
          } else if (selectedKey.equals(StringTable.getString(206))) {
            inputCommand.setLabel(favorites.getCurrent().getLabel());
            inputCommand.run();
          } else if (selectedKey.equals(StringTable.getString(202))) {
            finish();
            resetInput();
          }
        } else if (mode == 2) {
          if (entries.moveEntry(favorites.getIndex(), selectedIndex)) {
            favorites.setIndex(selectedIndex);
            message = StringTable.getString(203);
          }
          setStep(1);
        } else {
          if (favorites.getCurrentItem() != null) {
            Logger.log((short) 9,
                ((Route) favorites.getCurrentItem()).getRouteId(),
                String.valueOf(favorites.getIndex()));
          }
          entries.logAction("v", selectedIndex);
          favorites.setIndex(selectedIndex);
          setStep(1);
        }
        break;

      default:
        break;
    }

    return step;
  }

  @Override
  protected void start4() {
    super.start4();
    message = null;
    setStep(3);
  }

  @Override
  public void onItemChanged(final MenuItem2 item, final Object value) {
    if (item.equals(SettingsKeys.setting09)) {
      final String label = inputCommand.getLabel().trim();
      if (label.length() > 0) {
        favorites.getCurrent().setLabel(label);
        if (entries.renameEntry(label, favorites.getIndex())) {
          message = StringTable.getString(207);
        }
        setStep(1);
      }
    }
  }

  public void setInput(final String text) {
    mode = 3;
    prompt = text;
    offset = 1;
    begin();
  }

  public void clearInput() {
    mode = 0;
    prompt = StringTable.getString(667);
    offset = 1;
    begin();
  }

  public String getMessage() {
    return message;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    return entries.count() == 0 ? null : super.getCurrentMode();
  }

  @Override
  protected void buildView() {
    view = UiBuilder.createPanelDefault(true, true);
    builder = (ListContainer) view.getChild();
    UiBuilder.addTextWithFont(builder, prompt, style);

    if (mode == 1) {
      RouteElement current = favorites.getCurrent();
      UiBuilder.addTextWithFont(builder, current.getLabel(),
          focusStyle);
      addButton(StringTable.getString(206), 4);
      addButton(StringTable.getString(202), 4);
      addButton(StringTable.getString(195), 4);
    } else {
      if (mode == 2) {
        UiBuilder.addTextWithFont(builder, StringTable.getString(112), focusStyle);
      }

      if (entries.count() == 0) {
        UiBuilder.addTextWithFont(builder, StringTable.getString(7),
            focusStyle);
        UiBuilder.addTextWithFont(builder, "", focusStyle);

        if (AppContext.getInstance().isCompactMode()) {
          UiBuilder.addTextWithFont(builder, StringTable.getString(194),
              focusStyle);
        } else {
          UiBuilder.addTextWithFont(builder, StringTable.getString(193),
              focusStyle);
        }
      } else {
        for (int i = 0; i < entries.count(); i++) {
          final String text = labelFor(i);
          addRow(text, isDirectionsAt(i));
        }
      }
    }

    builder.focusFirstFocusable();
    builder.shrinkToFit();
  }

  public void startEditing() {
    mode = 1;
    prompt = StringTable.getString(205);
    offset = 2;
    begin();
  }

  @Override
  public boolean isFinished() {
    return step == 1;
  }

  public boolean isListFinished() {
    return isFinished() && mode == 0;
  }

  /** Closes the panel when the map layers open over it. */
  public void stopDialog() {
    if (isActive()) {
      finish();
    }
  }

  /** True while an entry is being acted on or moved. */
  public boolean isEditing() {
    return mode == 1 || mode == 2;
  }

  /** The location of the picked entry, or null when it is no place. */
  public GeoPoint getLocation() {
    final LocationInfo item = favorites.getCurrentItem();
    return item == null ? null : item.getLocation();
  }

  /** True when the panel was left with an entry picked. */
  public boolean isConfirmed() {
    return step == 1 && favorites.getIndex() >= 0;
  }
}
