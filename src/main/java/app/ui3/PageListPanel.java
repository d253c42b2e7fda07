/*
 * Shows a dialog listing every lab from LabManager. Each row has a title, a description, the lab's
 * own button on the left and a check or blank toggle image on the right. A chosen row comes back
 * through onResult, which adds or removes that lab, rebuilds the rows in place and announces the
 * change through the main sink. The state field records how input left the panel, and isFinished
 * is true for 1 or 2.
 */
package app.ui3;

import app.core.AppContext;
import app.dialog.DialogModel;
import app.dialog.HeaderModel;
import app.factory.ComponentFactory;
import app.input.ItemException;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.labs.Lab;
import app.labs.LabManager;
import app.model.StringTable;
import app.text.Image;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;

import java.util.Vector;

public class PageListPanel extends BaseNavState {
  /**
   * 3 while the dialog is open, 1 after a key with repeat count 8, and 4 after an unhandled
   * pointer hit.
   */
  private int state;
  private final app.model.MainController sink;
  private DialogModel model;
  private static final char glyph = UiHelper.checkOnGlyph;

  /**
   * The header is three hidden keys, a title and two subtitles, with the labs glyph as its left
   * edge; the rows come from buildItems.
   */
  private DialogModel buildLayout() {
    NamedKey[] keys = {NamedKey.createHidden(StringTable.getString(470),
        TypeTag.TITLE),
        NamedKey.createHidden(StringTable.getString(468),
            TypeTag.SUBTITLE),
        NamedKey.createHidden(StringTable.getString(469),
            TypeTag.SUBTITLE)};
    TextSpan title = TextSpan.ofText(UiHelper.glyphToString(
        UiHelper.labsGlyph), UiHelper.getInstance().getMainLayout());
    final ComponentSpec config =
        new ComponentBuilder().setItems(keys).setLeftEdge(title).build();
    HeaderModel s1 = new HeaderModel(config, null);

    return new DialogModel(null, s1, buildItems(), null);
  }

  private Vector buildItems() {
    final Vector<ComponentSpec> items = new Vector<ComponentSpec>();
    Lab labs[] = LabManager.getInstance().getLabs();
    Image image = this.resources.getCheckOnImage();
    Image toggleOn = image;
    // The off toggle is a new image the size of the check image, so both states take the same
    // space.
    Image toggleOff = AppContext.getInstance().getImageFactory().createImage(image.getWidth(),
        image.getHeight());

    for (int i = 0; i < labs.length; ++i) {
      Lab lab = labs[i];
      // The action data is the lab's array position, which onResult receives as selection to look
      // the lab up again.
      ComponentBuilder spec = new ComponentBuilder()
          .setItems(new NamedKey[]{
              NamedKey.createHidden(lab.getTitle(), TypeTag.TITLE),
              NamedKey.createHidden(lab.getDescription(),
                  TypeTag.DETAIL)})
          .setLeftEdge(lab.getButton())
          .setActionData(i)
          .setLayoutMode(17);
      // An active lab's row offers deactivation and shows the check image; an inactive lab's row
      // offers activation and shows the blank image.
      if (lab.isActive()) {
        spec.setActionId(MSG_DEACTIVATE_LAB);
        spec.setRightEdge(toggleOn);
      } else {
        spec.setActionId(MSG_ACTIVATE_LAB);
        spec.setRightEdge(toggleOff);
      }
      items.addElement(spec.build());
    }

    return items;
  }

  @Override
  public int handleKeyEvent(final KeyPress event) {
    if (event.getRepeatCount() == 8) {
      return state = 1;
    }

    // Any other key goes to the dialog and keeps the panel open with state 3.
    currentScreen.handleKeyEvent(event);
    return state = 3;
  }

  @Override
  public int handlePointerEvent(final MotionSample event) {
    // A -3 hit replays key 7 through handleKeyEvent, which sets state itself; a -2 hit keeps the
    // panel open.
    switch (currentScreen.handlePointerEvent(event)) {
      case -3:
        state = handleKeyEvent(KeyPress.of(7));
        break;

      case -2:
        state = 3;
        break;

      default:
        state = 4;
    }

    return state;
  }

  @Override
  protected void start4() {
    state = 3;
    model = buildLayout();

    currentScreen =
        ComponentFactory
            .getInstance().createDialog(model, this);
    // The dialog starts with no row selected.
    currentScreen.setSelectedIndex(-1);
  }

  private static final int MSG_ACTIVATE_LAB = 1100;
  private static final int MSG_DEACTIVATE_LAB = 1101;

  @Override
  public boolean onResult(int index, int selection, Object value) {
    final LabManager labManager = LabManager.getInstance();

    // Rejects positions past the current lab array; for example, selection 3 with three labs
    // returns false.
    if (selection >= labManager.getLabs().length) {
      return false;
    }

    final Lab lab = labManager.getLabs()[selection];

    // Example: if the second lab is active, its row sends 1101 with data 1. The lab is then
    // removed, its row is rebuilt with the blank image, and string 472 is shown with the lab's
    // title.
    switch (index) {
      case MSG_ACTIVATE_LAB:
        labManager.addLab(lab);
        refreshItems();
        sink.openKey(TextUtil.format(
            StringTable.getString(471), lab.getTitle()));
        return true;

      case MSG_DEACTIVATE_LAB:
        labManager.removeLab(lab);
        refreshItems();
        sink.openKey(TextUtil.format(StringTable.getString(472),
            lab.getTitle()));
        return true;
    }

    return false;
  }

  private void refreshItems() {
    // Works only after start4 has built the model and the dialog; before that, nothing is rebuilt.
    if (currentScreen != null && model != null) {
      try {
        model.setItems(buildItems());
        currentScreen.refresh();
      } catch (ItemException e) {
        // ignored
      }
    }
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return SettingsKeys.setting02;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    return AppContext.getInstance().isCompactMode() ? null : SettingsKeys.setting03;
  }

  @Override
  public boolean isFinished() {
    return state == 1 || state == 2;
  }

  protected PageListPanel(MainController msController,
                          app.model.MainController mainSink) {
    super(msController);
    sink = mainSink;
    state = 3;
  }
}
