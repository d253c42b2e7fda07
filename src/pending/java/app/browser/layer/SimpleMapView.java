package app.browser.layer;

import config.MapConfig;
import dialog.Action;
import dialog.Command;
import app.input.KeyPress;
import model.ItemList;
import app.browser.layer.Layer;
import model.MapItem;
import app.strings.ResourceStrings;
import model.ResultList;
import place.PlaceTranslator;
import ui.Screen;
import html.TextUtil;
import view.AppContext;
import app.ui4.Glyphs;
import app.mapview.NavigationPanel;

public class SimpleMapView extends BrowserLayer {
  @Override
  protected Action createSelectAction() {
    return createDoneAction("");
  }

  public SimpleMapView(
      AppContext dash,
      MapConfig config,
      NavigationPanel view,
      PlaceTranslator placeTranslator) {
    super(dash, config, view,
        ResultList.getInstance(), placeTranslator);

    ResultList.getInstance().attach(dash);
  }

  @Override
  public int getLayerType() {
    return 2;
  }

  @Override
  protected void setItemList(ItemList itemList) {
    this.itemList = itemList;
    setCursor(-1); // remove cursor
  }

  @Override
  protected boolean supportsDetails() {
    return false;
  }

  @Override
  protected boolean supportsSave() {
    return false;
  }

  @Override
  protected boolean onCommand(Command action) {
    return false;
  }

  @Override
  public boolean isCommandEnabled(int arg) {
    switch (arg) {
    case 1:
    case 2:
      return false;

    default:
      return super.isCommandEnabled(arg);
    }
  }

  @Override
  public int getItemOffsetY(MapItem item) {
    return 2 - getItemHeight(item);
  }

  @Override
  public int getItemOffsetX(MapItem item) { return 0; }

  @Override
  protected String getLayerSubtitle(Layer layer) {
    return null;
  }

  @Override
  protected String getLayerTitle(Layer layer) {
    return super.getLayerTitle(layer) + " " +
        '\u0001' + Glyphs.ARROW;
  }

  @Override
  public String getTitle() {
    return app.core.AppContext.getInstance().isLargeScreen() || !hasResults() ?
        super.getTitle() :
        TextUtil.format(
            ResourceStrings.getString(586), " ");
  }

  @Override
  protected void updateCursor() {
    int curPoiFeature =
        findItemAt(mapState.getCursor());

    if (curPoiFeature == itemList.getFocusIndex()) {
      setCursor(curPoiFeature);

    } else {
      setCursor(-1);
    }
  }

  public boolean selectCurrentTile() {
    int currentPoiFeature =
        findItemAt(mapState.getCursor());

    if (currentPoiFeature >= 0) {
      setCursor(currentPoiFeature);
      return true;

    } else {
      return false;
    }
  }

  @Override
  protected boolean isSimple() {
    return true;
  }

  @Override
  protected boolean handleKey(KeyPress event) {
    int eventKey = event.getKeyCode();

    if ((eventKey == 8 ||
         event.asChar() == '#') &&
        itemList.getState() == 2) {

      showLayerList();
      return true;

    } else if (itemList.getState() != 0 &&
        event.getKeyCode() == 7 &&
        itemList.getState() == 1) {

      resetSelection();
      return true;
    }

    return false;
  }

  @Override
  protected void onLayoutChanged() { }

  @Override
  public void onScreenShown(Screen screen) {
    screen.hide();
  }
}
