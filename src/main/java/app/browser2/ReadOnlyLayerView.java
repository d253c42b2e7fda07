/*
 * Displays a single entry as a fixed, non-interactive layer. A collapsed entry gets a layer model
 * built from its level, a labeler and a one-item list selected at index 0. Any other entry goes
 * into a SingleItemList with no labeler, and the view starts disabled. Bulk drawing, labels, keys
 * and clicks do nothing here; only the offset and cursor depend on the withOffset flag.
 */
package app.browser2;

import app.map.MapSession;
import app.map.MapView;
import app.model.ItemList;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.Route;
import app.model.RouteLeg;
import app.model.SingleItemList;
import app.layers.LayerHelper;
import app.layers.LayerModel;
import app.overlay.Overlay;
import app.ui4.MapController;
import app.ui4.NavigationView2;
import app.ui4.CanvasBounds;
import app.input.KeyPress;
import photocache.ImageLoader;
import dialog.ViewHandle;

public class ReadOnlyLayerView extends PlaceActionLayer {
  private final LayerHelper             labeler;
  private boolean           enabled = true;
  private final boolean withOffset;

  /**
   * Every path sets the priority to 2 after the model is chosen. A non-collapsed entry leaves the
   * labeler null, which buildOverlay checks for.
   */
  public ReadOnlyLayerView(MapController host, MapView projection,
      NavigationView2 ui, MapSession rawData, ImageLoader imageLoader,
      Route entry, boolean offset) {
    super(host, projection, ui, imageLoader);
    if (entry.isCollapsed()) {
      RouteLeg m = (RouteLeg)entry;
      LayerModel layerInfo = new LayerModel(m.getLevel());
      this.labeler = new LayerHelper(host, layerInfo);
      ItemList model = new ItemList(layerInfo, rawData, projection);
      model.add(m);
      model.setIndex(0);
      this.model = model;
    } else {
      this.labeler = null;
      this.enabled = false;
      this.model = new SingleItemList(entry);
    }
    this.withOffset = offset;
    this.model.setPriority((byte) 2);
  }

  protected boolean contentHeight() {
    return false;
  }

  public boolean hasSelection() {
    return this.enabled;
  }

  public ItemList getMarkerModel() {
    return (ItemList)this.model;
  }
  
  public int sizeOf(LocationInfo loc) {
    return 0;
  }

  protected void bindModel(ListSelection model) {
    this.model = model;
  }

  protected boolean handleKey(KeyPress kp_) {
    return false;
  }

  public void setEnabled(boolean enable) {
    this.enabled = enable;
  }

  /**
   * Layout always turns selection off before the base class lays out the items.
   */
  protected void layoutItems() {
    this.enabled = false;
    super.layoutItems();
  }

  public int getViewType() {
    return 15;
  }

  /**
   * With the offset flag set, the result is one minus the cached data height, or one minus the
   * icon size when no data is cached; a height of 30 gives -29. Without the flag it is 0.
   */
  public int extentOf(LocationInfo current) {
    int offset;
    if (withOffset) {
      Route source = (Route)current;
      offset = 1
          - (source.hasCachedData() ? source.getCachedData().getHeight()
              : iconSizeOf(current));
    } else
      offset = 0;
    return offset;
  }

  protected Overlay buildOverlay(Route entry) {
    return this.labeler != null ? this.labeler.build(entry) : null;
  }

  public void drawAllItems(CanvasBounds display) {
    // do nothing
  }

  public boolean isVisible3() {
    return false;
  }

  public boolean isSelectable4() {
    return false;
  }

  protected void drawLabel(CanvasBounds g) {
    // do nothing
  }

  /**
   * Reattaches this view to the host, then updates the map state when the host's scrollable is
   * active and collapses the host otherwise.
   */
  public void onDone() {
    this.host.attach(this);
    if (this.host.getScrollable().isActive()) {
      this.host.updateMapState();
    } else {
      this.host.collapse();
    }
  }

  protected boolean isTransparent() {
    return false;
  }

  protected boolean isClipped() {
    return false;
  }

  protected void goToFirst() {
    // nothing
  }
  
  protected void onEnter() {
    // nothing
  }
  
  public void onClick() {
    // nothing
  }
  
  /**
   * A records panel is built only when the offset flag is set; otherwise there is no cursor.
   */
  protected ViewHandle createCursor() {
    return withOffset ? buildRecordsPanel("") : null;
  }
}
