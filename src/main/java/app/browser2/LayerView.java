/*
 * Shows a map layer's items: an ItemList is built from the layer model and either a MapSession or
 * a raw MapSource, and drawing, hit testing and menus read it. refresh() only sets a flag;
 * applyPendingRefresh applies it later, from commitPending, and from collectNear or findIndexAt
 * when the layer is not loaded. isTouchEnabled attaches this view to the session and the
 * projection and registers it with PersistentStore, and dispose undoes those steps. saveState
 * writes the layer model as a tagged message to storage, and loadLayerInfo reads one back and
 * rebuilds the model and item list from it.
 */
package app.browser2;

import app.dialog.DialogModel;
import logging.Logger;
import app.core.AppContext;
import app.core.PersistentStore;
import dialog.ViewHandle;
import app.dialog.HeaderModel;
import app.descriptors.DescriptorRegistry;
import app.geo.GeoPoint;
import app.input.KeyPress;
import app.io.Storage;
import app.layers.LayerHelper;
import app.layers.LayerModel;
import app.map.MapSession;
import app.map.MapSource;
import app.map.MapView;
import app.map.SyncListener;
import app.model.ItemList;
import app.model.ListSelection;
import app.model.LocationInfo;
import app.model.NavSettings;
import app.model.ReportBuilder;
import app.model.Route;
import app.model.RouteLeg;
import app.model.StringTable;
import app.overlay.Overlay;
import app.tags.ProtoMessage;
import app.tags.TagIo;
import app.text.Image;
import app.ui4.CanvasBounds;
import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.MapController;
import app.ui4.NamedKey;
import app.ui4.NavigationView2;
import app.ui4.TextSpan;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import html.TextUtil;
import photocache.ImageLoader;
import photocache.PhotoManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class LayerView extends BrowseScreen implements SyncListener {
  /**
   * Set only by refresh() and cleared only inside applyPendingRefresh, so several refresh() calls
   * between two applies cause just one list refresh.
   */
  private boolean         pendingUpdate = false;
  /**
   * Returned by hasSelection; setEnabled and handleRepeat change it.
   */
  protected boolean       enabled       = true;
  private LayerModel layerInfo;
  /**
   * Stays null when the view is built from a raw MapSource, which is why dispose checks it before
   * detaching.
   */
  private MapSession store;
  private final LayerHelper             labeler;

  public LayerView(MapController host, MapView projection, NavigationView2 ui,
      LayerModel layerInfo, MapSession store, ImageLoader imageLoader,
      PhotoManager photoManager) {
    // The item list is built from the same layer and session that are kept in the fields below.
    super(host, projection, ui, new ItemList(layerInfo, store, projection), photoManager,
        imageLoader);
    this.layerInfo = layerInfo;
    this.store = store;
    this.labeler = new LayerHelper(host, layerInfo);
  }

  /**
   * Feeds the item list from a raw source and leaves store unset.
   */
  protected LayerView(MapController host, MapView projection,
      NavigationView2 ui, LayerModel layerInfo, MapSource rawData, ImageLoader imageLoader,
      PhotoManager photoManager) {
    super(host, projection, ui, new ItemList(layerInfo, rawData, projection),
        photoManager, imageLoader);
    this.layerInfo = layerInfo;
    this.labeler = new LayerHelper(host, layerInfo);
  }

  /**
   * No layer model is given, so layerInfo stays null and the labeler gets a null layer until
   * loadLayerInfo supplies one.
   */
  public LayerView(MapController host, MapView projection, NavigationView2 ui,
      MapSession store, ImageLoader imageLoader, PhotoManager photoManager) {
    super(host, projection, ui, photoManager, imageLoader);
    this.store = store;
    this.labeler = new LayerHelper(host, null);
  }

  /**
   * Returns true only when a refresh flagged by refresh() was applied here. When the refreshed
   * list has no current item, the view moves to the last item so that something stays selected.
   */
  private boolean applyPendingRefresh() {
    boolean changed;
    if (pendingUpdate) {
      ItemList e = getItemList();
      e.refresh();
      pendingUpdate = false;
      if (e.getCurrentItem() == null) {
        goToLast();
      }
      changed = true;
    } else {
      changed = false;
    }
    return changed;
  }

  protected void attachListListener() {
    ItemList model = getItemList();
    model.setListener(new MessageAction(this));
  }

  public String getTitle() {
    return this.layerInfo.getTitle();
  }

  /**
   * Always returns true, and as a side effect wires the view up: the view listens to the session,
   * the projection listens to the session, the list listener is installed and the view is
   * registered for persistence; dispose reverses these.
   */
  public boolean isTouchEnabled() {
    this.store.attach(this);
    this.projection.attach(this.store);
    attachListListener();
    PersistentStore.register(this);
    return true;
  }

  /**
   * Uses the layer's own icon image and falls back to the glyph image when the layer has none for
   * its icon key.
   */
  public Image getBackground() {
    Image image = layerInfo.getImage(layerInfo.getIconKey());
    return image == null 
        ? metrics.getIconSet().getGlyphImage(UiHelper.glyphAUpperI) 
            : image;
  }

  public boolean hasSelection() {
    return enabled;
  }

  public LayerModel getDetails() {
    return this.layerInfo;
  }

  public void refresh() {
    pendingUpdate = true;
  }

  /** @return true while a refresh flagged by refresh() waits to be applied */
  protected boolean isPending() {
    return pendingUpdate;
  }

  public void menuKeyX() {
    this.store.reset();
  }

  /**
   * Soft keys are created for every layer mode except 2.
   */
  protected boolean createSoftKeys() {
    return layerInfo.getMode() != 2;
  }

  public int getPriority(LocationInfo loc) {
    return 0;
  }

  /**
   * Mode 0 uses the base menu, mode 1 gets an empty dialog with no entries, and any other mode
   * gets no menu at all.
   */
  protected DialogModel buildMenu(Route cb, String iconKey, int[] il) {
    LayerModel layerInfo = getDetails();
    return layerInfo.getMode() == 0
        ? super.buildMenu(cb, iconKey, il)
            : layerInfo.getMode() == 1
            ? new DialogModel(null, null, new Vector(), null)
                : null;
  }

  /**
   * The projection is detached from the session only when the session reports that nothing else is
   * attached, so other views sharing it keep their link.
   */
  public void dispose() {
    PersistentStore.unregister(this);
    if (this.store != null) {
      this.store.detach(this);
      if (!this.store.isAttached()) {
        this.projection.detach(this.store);
      }
    }
    ItemList e = getItemList();
    e.clear();
    super.dispose();
  }

  protected void bindModel(ListSelection model) {
    this.model = model;
  }

  /**
   * The base class fills the report first, and then the layer message is set as its payload.
   */
  public void fillReport(ReportBuilder hash, LocationInfo loc, int forPlacemark) {
    super.fillReport(hash, loc, forPlacemark);
    // The layer is set as payload after the base fill.
    hash.setPayload(getDetails().toProto());
  }

  /**
   * Only routes that have details get an extra row. An empty third label falls back to string 685,
   * and the layout mode is 19 in trial-only mode and 4 otherwise. The row fires action 14 with
   * data 1, and its left edge shows the hint character for action 14.
   */
  protected void addExtraRows(Route cfg, Vector rows) {
    RouteLeg last;

    if (cfg.hasDetails()) {
      last = (RouteLeg)cfg;

      String name = last.getLabel3();
      name = TextUtil.isEmpty(name)
          ? StringTable.getString(685)
              : name;
      int width = NavSettings.isTrialOnly() ? 19 : 4;
          ComponentBuilder ui = new ComponentBuilder();
          ui.add(NamedKey.create(name, TypeTag.PLAIN));
          ui.setActionId(14).setActionData(1).setLeftEdge(TextSpan
              .ofText(String.valueOf(hintCharFor(14)), metrics.getMainLayout()))
          .setLayoutMode(width);
          rows.addElement(ui.build());
    }
  }

  /**
   * Messages are applied only when the id equals this layer's name; results for other ids are
   * ignored.
   */
  public void onResult(String id, ProtoMessage[] result) {
    if (id.equals(layerInfo.getName())) {
      layerInfo.applyMessages(result);
    }
  }

  /**
   * Adds a FeatureHit for each entry near the center whose distance is strictly below limit; with
   * limit 50, an entry at distance 50 is left out. A null enumeration adds nothing, and each hit's
   * index is looked up by the entry key.
   */
  public void collectNear(Vector vector, GeoPoint center, int limit) {
    if (!this.layerInfo.isLoaded()) {
      applyPendingRefresh();
    }
    ItemList model = getItemList();
    Enumeration enumeration = model.entriesFor(center);
    if (enumeration != null) {
      while (enumeration.hasMoreElements()) {
        RouteLeg r = (RouteLeg)enumeration.nextElement();
        long distance = distanceTo(r, center);
        if (distance < limit) {
          int index = model.indexOf(r.getKey());
          vector.addElement(new FeatureHit(
              this, r, index, distance));
        }
      }
    }
  }

  /**
   * Draws nothing when the item has no icon key (-1) or no location. Otherwise the image is
   * centered on the projected point and moved down 4 pixels.
   */
  protected void drawIcon(CanvasBounds g, LocationInfo loc) {
    int key = ((RouteLeg)loc).getOrCreateExtra();
    if (key != -1) {
      GeoPoint pt = loc.getLocation();
      if (pt != null) {
        this.projection.projectToScreen(pt, point);
        Image i = this.layerInfo.getImage(key);
        g.getOverlay().drawImage(i, point.x - i.getWidth() / 2, point.y - i.getHeight() / 2 + 4);
      }
    }
  }

  /**
   * Once started, only an existing icon key is used; before that a key may be created. A null
   * canvas or a key of -1 draws nothing.
   */
  protected void drawIconAt(CanvasBounds g, LocationInfo loc, int x, int y,
      int selectedNumber) {
    if (g != null) {
      RouteLeg config = (RouteLeg)loc;
      int key = started ? config.getExtraInfo()
          : config.getOrCreateInfo();
          if (key != -1) {
            Image bi = layerInfo.getImage(key);
            g.getOverlay().drawImage(bi, x - bi.getWidth() / 2, y - bi.getHeight() / 2);
          }
    }
  }

  /**
   * Actions 1 and 2 are disabled on read-only layers; all other codes are decided by the base
   * class.
   */
  public boolean isEnabledAt(int actionCode) {
    boolean supports;
    switch (actionCode) {
      case 1:
      case 2:
        supports = !getDetails().isReadOnly();
        break;
      default:
        supports = super.isEnabledAt(actionCode);
        break;
    }
    return supports;
  }

  /**
   * Action 504 marks the current route live, builds its label and locks the mode. A
   * NullPointerException on the way is logged and the action still counts as handled.
   */
  public boolean onResult(int action, int type, Object data) {
    boolean handled;
    switch (action) {
      case 504:
        RouteLeg route = (RouteLeg)getCurrentItem();
        try {
          route.setLive(true);
          this.labeler.build(route);
          modeLocked = true;
        } catch (NullPointerException e) {
          Logger.warn("UI - null placemark " + route + " at " + getModel().getIndex(),e);
        }
        handled = true;
        break;
      default:
        handled = super.onResult(action, type, data);
        break;
    }
    return handled;
  }

  /**
   * Steps back one item only when the key repeat count is 7 and the selection priority is 1; all
   * other keys are left unhandled.
   */
  protected boolean handleKey(KeyPress kp_) {
    boolean handled;
    if (kp_.getRepeatCount() == 7
        && this.model.getPriority() == 1) {
      logAction(this.model.getIndex(), "s", "k");
      goToPrevious();
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Reads a tagged message with the display-layer descriptor and builds a new layer model from it.
   * A new session is created only when the revision is not -1; otherwise the previous session is
   * kept. Any failure is logged and then rethrown.
   */
  protected boolean loadLayerInfo(DataInput di) throws IOException {
    try {
      ProtoMessage msg = TagIo.readTag(
          DescriptorRegistry.displayLayerDescriptor, di);
      this.layerInfo = new LayerModel(msg);
      if (this.layerInfo.getRevision() != -1) {
        this.store = new MapSession();
      }
      this.model = new ItemList(this.layerInfo, 
          this.store, this.projection);
      return true;
    } catch (Exception e) {
      Logger.log("UI-CL load", e);
      throw e;
    }
  }

  /**
   * Keeps the current index when it is valid and placeItem accepts it for the point. Otherwise it
   * scans the entries near the point and returns the index of the first match, or -1 when nothing
   * matches or there are no entries.
   */
  public int findIndexAt(GeoPoint pt) {
    if (!this.layerInfo.isLoaded()) {
      applyPendingRefresh();
    }
    int idx = this.model.getIndex();
    if (idx < 0 || !placeItem(model.getItem(idx), pt, null)) {
      ItemList model = getItemList();
      Enumeration match_e = model.entriesFor(pt);
      if (match_e != null) {
        while (match_e.hasMoreElements()) {
          RouteLeg r = (RouteLeg)match_e.nextElement();
          if (placeItem(r, pt, null)) {
            return model.indexOf(r.getKey());
          }
        }
        return -1;
      }
      idx = -1;
    }
    return idx;
  }

  /**
   * Drops the cached overlay item so it is rebuilt for the new state.
   */
  public void setEnabled(boolean enable) {
    this.enabled = enable;
    this.overlayItem = null;
  }

  public ItemList getItemList() {
    return (ItemList)this.model;
  }

  public int getViewType() {
    return 6;
  }

  /**
   * Equals one minus half the icon height; an icon 20 high gives 1 - 10 = -9.
   */
  public int getOffset(LocationInfo current) {
    return 1 - getIconHeight(current) / 2;
  }

  protected Overlay buildOverlay(Route entry) {
    return labeler.build(entry);
  }

  /**
   * An item with no icon key (-1) takes its width from getEndLon instead of from an image.
   */
  protected int getIconWidth(LocationInfo loc) {
    RouteLeg config = (RouteLeg)loc;
    int i = config.getExtraInfo();
    return i == -1
        ? config.getEndLon()
            : this.layerInfo.getImage(i).getWidth();
  }

  /**
   * The card has a heading line and, only when shouldShowExtra returns non-empty text, a subtext
   * line under it.
   */
  protected HeaderModel buildCard(Route f) {
    String routeLabel, address;
    int offsetY;
    Vector lines;
    HeaderModel hs;

    routeLabel = f.getLabel();
    address = shouldShowExtra(f);
    offsetY = address.length() > 0 ? 1 : 0;
    lines = new Vector();
    lines.addElement(NamedKey.createHidden(routeLabel, TypeTag.HEADING));
    if (offsetY > 0) {
      lines.addElement(NamedKey.createHidden(address, TypeTag.SUBTEXT));
    }
    ComponentBuilder ui = new ComponentBuilder();
    ui.setItems(lines).setLayoutMode(0).setWrapping(hasBookingUrl(f))
    .setFocusable(isBookingEnabled(f));
    ComponentSpec ci = ui.build();
    hs = new HeaderModel(ci, null);
    return hs;
  }

  public void drawAllItems(CanvasBounds display) {
    if (this.layerInfo.isLoaded()) {
      super.drawAllItems(display);
    }
  }

  /**
   * An item with no icon key (-1) takes its height from getWalkDistance instead of from an image.
   */
  protected int getIconHeight(LocationInfo location) {
    RouteLeg config = (RouteLeg)location;
    int i = config.getExtraInfo();
    return i == -1
        ? config.getWalkDistance()
            : this.layerInfo.getImage(i).getHeight();
  }

  /**
   * The primary label is added when it is non-empty and differs from the label. The secondary
   * label is added when it is non-empty and either differs from the label or a primary label is
   * present. For example, label "A", primary "B" and secondary "A" give "B" followed by a line
   * "A", while label "A", no primary and secondary "A" give "".
   */
  protected String shouldShowExtra(Route cfg) {
    String name = cfg.getLabel();
    StringBuffer buf = new StringBuffer();
    String value = cfg.getPrimaryLabel();
    if (!name.equals(value) && !TextUtil.isEmpty(value)) {
      buf.append(value);
    }
    String desc = cfg.getSecondaryLabel();
    if (!TextUtil.isEmpty(desc) && (!name.equals(desc) || !TextUtil.isEmpty(value))) {
      appendLine(buf, desc);
    }
    return buf.toString();
  }

  public boolean isSelectable2() {
    return true;
  }

  protected void onIdle() {
    if (!hasNext()) {
      goToNext();
    }
  }

  protected void drawCurrent(CanvasBounds g) {
    if (this.layerInfo.isLoaded()) {
      super.drawCurrent(g);
    }
  }

  public boolean isClickable() {
    return true;
  }

  protected boolean needsDetailRow(Route m) {
    return m.hasExtras();
  }

  protected boolean isTransparent() {
    return false;
  }

  protected boolean isClipped() {
    return false;
  }

  protected void goToFirst() {
    // no need
  }

  /**
   * Hit-tests the projection's center. A hit is logged, selected and made the current index; a
   * miss is logged and the priority is reset to 0. In both cases the state is updated afterwards.
   */
  protected void onClick() {
    int idx = findIndexAt(this.projection.getCenter());
    if (idx != -1) {
      logAction(idx, "o", "h");
      onSelect(idx);
      this.model.setIndex(idx);
    } else {
      logAction(idx, "c", "h");
      this.model.setPriority((byte) 0);
    }
    updateState();
  }

  /**
   * For a collapsed current item, logs its level and key and prepares the labeler before the
   * records panel is built; the panel is built in every case.
   */
  protected ViewHandle createCursor() {
    ViewHandle ret;
    Route m = (Route)getModel().getCurrentItem();
    if (m != null && m.isCollapsed()) {
      RouteLeg config = (RouteLeg)m;
      Logger.log((short) 67, "o", Logger.format(new String[] { "l=" + config.getLevel(), 
        "i=" + config.getKey() }));
      labeler.prepare(m);
    }
    ret = buildRecordsPanel("");
    return ret;
  }

  /**
   * String 584 is shown only while the app context is not ready and an overlay exists; otherwise
   * the base hint is used.
   */
  public String getHint() {
    String desc;
    if (AppContext.getInstance().isReady() || !hasOverlay()) {
      desc = super.getHint();
    } else {
      desc = StringTable.getString(584);
      desc = TextUtil.format(desc, " ");
    }

    return desc;
  }

  /**
   * Stores the serialized layer under the key from LayerManager. If the write fails with an
   * IOException or runs out of memory, the stored entry under that key is deleted.
   */
  protected void saveState() {
    super.saveState();

    Storage fs = AppContext.getInstance().getStorage();
    String id = LayerManager.layerStorageKey(this);

    try {
      ProtoMessage msg = layerInfo.toProto();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos;
      dos = new DataOutputStream(baos);

      TagIo.writeTag(dos, msg);

      byte[] data = baos.toByteArray();

      fs.write(data, id);
    } catch (IOException e) {
      Logger.warn("UI-CL Error saving LayerInfo", e);
      fs.delete(id);
    } catch (OutOfMemoryError e) {
      Logger.warn("UI-CL OOME saving LayerInfo", e);
      fs.delete(id);
    }
  }

  protected void onEnter() {
    // no need
  }

  /**
   * A loaded layer applies any pending refresh and reports whether it did. An unloaded layer with
   * priority 1 reselects its group and reports false.
   */
  protected boolean commitPending() {
    boolean done;
    if (this.layerInfo.isLoaded()) {
      done = applyPendingRefresh();
    } else {
      if (this.model.getPriority() == 1) {
        ItemList route = getItemList();
        route.reselectGroup();
      }
      done = false;
    }

    return done;
  }

  /**
   * Turns the view back on before the base class handles the repeat.
   */
  public void handleRepeat() {
    this.enabled = true;
    super.handleRepeat();
  }
}
