/*
 * Presents a browsable tree of map layers held in the bookmark store, tracking opened folders on
 * layerStack, whose top selects what addLayerItems lists. Every navigation rebuilds the dialog
 * through refreshLayerView, which also recomputes pendingLayerId so the optional restart row can
 * be recognized on key press. Layer entries either open through the messenger, show a warning or
 * do nothing, depending on the messenger's enabled check and their alternate title, while folders
 * push onto the stack. Lifecycle callbacks forward to the host's layer manager, and a dirty flag
 * set by onEnter makes the next onShow leave through exitOrReturn.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import logging.Logger;
import app.bookmarks.BookmarkEntry;
import app.bookmarks.BookmarkFolder;
import app.bookmarks.BookmarkNode;
import app.bookmarks.BookmarkStore;
import app.browser.layer.LayerManager;
import app.text.Image;
import app.dialog.DialogModel;
import app.mapview.ItemKey;
import app.mapview.MapIcons;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.settings.ScreenSettings;
import app.strings.ConfigProvider;
import app.strings.DeviceCapabilities;
import app.strings.Environment;
import app.strings.ResourceStrings;
import app.strings.ScreenLifecycle;
import app.strings.ScreenParent;
import html.TextUtil;

import java.util.Vector;

public class LayerBrowserScreen extends BaseScreen implements ScreenParent, ScreenLifecycle {
   public static final char DEFAULT_LAYER_CHAR = MapIcons.LAYER_ICON;
   public static final char DEFAULT_ICON_CHAR  = MapIcons.DEFAULT_ICON;

   /**
    * Stack of layer folder ids; after initialize "__LAYERS" sits at the bottom, and isRootLayer
    * checks for exactly that one element.
    */
   private Vector              layerStack;
   /**
    * Compare value for the restart row, or -1 when buildMenuModel did not add it; handleKeyEvent
    * compares it with the dialog's selected id.
    */
   private int                 pendingLayerId;

   /**
    * Result code returned by the input handlers: 3 keeps the screen open, while 1 or 2 finishes it
    * through isFinished.
    */
   private int                 resultCode = 3;
   private     LayerManager    listener;
   /**
    * Set by onEnter; the next onShow or onHide clears it and dismisses the host menu, and only
    * onShow then goes on to exit.
    */
   private     boolean         dirty    = false;

   private final ConfigProvider messenger;

   public LayerBrowserScreen(ScreenHost host, ScreenSettings context, ConfigProvider messenger) {
      super(host, context);
      this.messenger = messenger;
   }

   private String currentTitle() {
      // At the root the title is string 538; deeper, it is the title of the node for the current
      // layer id.
      return this.isRootLayer() ? ResourceStrings.getString(538) : BookmarkStore.getInstance().getNode(this.currentLayerId()).getTitle();
   }

   /**
    * index is a child position, matching the index each row received in addLayerItems.
    */
   private String layerIdAt(int index) {
      BookmarkFolder folder = BookmarkStore.getInstance().getFolder(this.currentLayerId());
      return folder.getChildren()[index];
   }

   private void showWarning(String title, String body) {
      messenger.show(title, 9, 3, -1, null, "100", null, 5, TextUtil.format(ResourceStrings.getString(504), body), null, false);
   }

   /**
    * Rows keep their child position as index even when entries are skipped, so layerIdAt maps them
    * back to the right child. A missing folder gives an empty list.
    */
   private void addLayerItems(Vector vector) {
      BookmarkStore store = BookmarkStore.getInstance();
      BookmarkFolder folder = store.getFolder(this.currentLayerId());
      String[] children = folder != null ? folder.getChildren() : new String[0];

      for (int i = 0; i < children.length; ++i) {
         BookmarkNode node = store.getNode(children[i]);
         if (node.isEntry()) {
            BookmarkEntry entry = node.getEntry();
            // Entries with an empty title or the hidden flag are left out.
            if (!TextUtil.isEmpty(entry.getTitle()) && !entry.isHidden()) {
               // The entry's own image for its type is used; without one, a default glyph is
               // picked by whether the alternate title is empty.
               Image img = entry.getImage(entry.getType());
               if (img == null) {
                  img = Images.getInstance().getImage(TextUtil.isEmpty(entry.getAltTitle()) ? DEFAULT_ICON_CHAR : DEFAULT_LAYER_CHAR);
               }

               // When messenger.isEnabled returns false the row gets ITEM style and command 1005
               // (no alternate title) or 1015 (with one); when it returns true the row gets the
               // inactive style and command -1.
               boolean disabled = !this.messenger.isEnabled(entry.getUrl());
               vector.addElement((new MenuItemBuilder()).setLabel(ItemKey.create(entry.getTitle(), disabled ? StyleConstants.ITEM : StyleConstants.ITEM_INACTIVE)).setIcon(img).setLayout(4).setCommand(disabled ? (TextUtil.isEmpty(entry.getAltTitle()) ? 1005 : 1015) : -1).setIndex(i).build());
            }
         } else {
            // Non-entry nodes act as folders: an icon from the root model by node id, falling back
            // to the default glyph, an arrow badge and command 1014 to descend.
            Image nodeImg = store.getRoot().getImage(store.getRoot().indexOf((long) node.getId()));
            if (nodeImg == null) {
               nodeImg = Images.getInstance().getImage(DEFAULT_ICON_CHAR);
            }

            vector.addElement((new MenuItemBuilder()).setLabel(ItemKey.create(node.getTitle(), StyleConstants.ITEM)).setIcon(nodeImg).setBadge(Images.getInstance().getImage(UiIcons.ARROW)).setLayout(4).setCommand(1014).setIndex(i).build());
         }
      }

   }

   private void addRestartItem(Vector vector) {
      // Added only at the root and only when restart and a session are both supported;
      // pendingLayerId becomes 0, which handleKeyEvent compares with the dialog's selected id.
      if (this.isRootLayer() && DeviceCapabilities.getInstance().supportsRestart() && DeviceCapabilities.getInstance().hasSession()) {
         pendingLayerId = 0;
         vector.addElement((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(548), StyleConstants.ITEM)).setIcon(Images.getInstance().getImage(DEFAULT_LAYER_CHAR)).setBadge(Images.getInstance().getImage(UiIcons.ARROW)).setLayout(4).setCommand(1006).build());
      }

   }

   /**
    * Replaces any shown dialog with a fresh one for the current stack top.
    */
   private void refreshLayerView() {
      if (this.dialog != null) {
         this.dialog.dismiss();
      }

      this.dialog = ComponentFactory.getInstance().createDialog(this.buildMenuModel(), this);
      this.dialog.show(-1);
   }

   private String currentLayerId() {
      return (String)this.layerStack.elementAt(this.layerStack.size() - 1);
   }

   private boolean isRootLayer() {
      return this.layerStack.size() == 1;
   }

   /**
    * pendingLayerId is reset before addRestartItem may set it, so no earlier value carries over
    * into a rebuild; when the restart row is present it comes before the layer rows.
    */
   private DialogModel buildMenuModel() {
      Vector vector = new Vector();
      this.pendingLayerId = -1;
      this.addRestartItem(vector);
      this.addLayerItems(vector);
      return new DialogModel(2, this.currentTitle(), null, vector, null, null);
   }

   @Override
   public void onShow() {
      // An exit left pending by onEnter runs once, when the screen is shown again.
      if (this.dirty) {
         this.dirty = false;
         this.host.dismissMenu();
         this.exitOrReturn();
      }

   }

   @Override
   public void onHide() {
      if (this.dirty) {
         this.dirty = false;
         this.host.dismissMenu();
      }

      // Forwarded to the layer manager whether or not the flag was set.
      this.host.getLayers().getManager().onHide();
   }

   @Override
   public void onPause() {
      this.host.getLayers().getManager().onPause();
   }

   @Override
   public void onEnter() {
      // Marks an exit as pending and asks the host for a dialog built from strings 550 and 379,
      // with an ExitListener bound to this screen.
      this.dirty = true;
      this.host.showDialog(ResourceStrings.getString(550), ResourceStrings.getString(379), this, new ExitListener(this));
   }

   @Override
   public boolean canClose() {
      return false;
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // With no dialog there is nothing to route, so the current code is returned unchanged.
      if (dialog == null) return resultCode;
      if (key.getDisplayIndex() == 8) {
         this.goBack();
         return resultCode;
      } else if (key.getDisplayIndex() == 4 && this.pendingLayerId >= 0 && dialog.getSelectedId() == this.pendingLayerId) {
         this.handleCommand(1006, -1, null);
         return resultCode;
      } else {
         this.dialog.handleKey(key);
         return resultCode;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample pointer) {
      if (this.dialog != null) {
         this.dialog.handlePointer(pointer);
      }

      return this.resultCode;
   }

   @Override
   protected void initialize() {
      // Every start resets the result, clears the restart marker and rebuilds the stack with only
      // the root id.
      this.resultCode = 3;
      this.pendingLayerId = -1;
      this.layerStack = new Vector();
      this.layerStack.addElement("__LAYERS");
      this.refreshLayerView();
   }

   @Override
   public void setParent(ScreenParent parent) {
   }

   /**
    * Must be called before stop, which calls select(0) on this listener.
    */
   protected void setListener(LayerManager listener) {
      this.listener = listener;
      this.refresh();
   }

   @Override
   public boolean handleCommand(int command, int index, Object data) {
      switch (command) {
         case 1005:
            // Logs the entry's URL, opens the entry through the messenger, then finishes with 1.
            BookmarkEntry entry = BookmarkStore.getInstance().getNode(this.layerIdAt(index)).getEntry();
            Logger.log((short) 67, "m", entry.getUrl());
            this.messenger.open(entry, false);
            this.resultCode = 1;
            return true;
         case 1014:
            // Descends into the folder at index and rebuilds; the result stays 3.
            this.layerStack.addElement(this.layerIdAt(index));
            this.resultCode = 3;
            this.refreshLayerView();
            return true;
         case 1006:
            // The restart row runs exitOrReturn and finishes with 1.
            this.exitOrReturn();
            this.resultCode = 1;
            return true;
         case 1015:
            // Shows a warning titled with the alternate title and naming the entry title, then
            // finishes with 1.
            BookmarkNode node = BookmarkStore.getInstance().getNode(this.layerIdAt(index));
            BookmarkEntry node_entry = node.getEntry();
            this.showWarning(node_entry.getAltTitle(), node_entry.getTitle());
            this.resultCode = 1;
            return true;
         default:
            this.resultCode = 3;
            return false;
      }
   }

   @Override
   protected void release() {
      super.release();
      // Clears the shared store's loaded flag, as BookmarkFolderScreen also does on release.
      BookmarkStore.getInstance().setLoaded(false);
   }

   @Override
   public void stop() {
      this.host.getLayers().getManager().stop();
      this.listener.select(0);
   }

   @Override
   public MenuItem2 getScreenType() {
      return MenuItems.STANDARD_MENU;
   }

   @Override
   public void goBack() {
      // At the root, back asks the host to navigate with code 15 and finishes; deeper, it pops one
      // level and rebuilds.
      if (this.layerStack.size() <= 1) {
         this.host.navigate(15, (KeyPress)null);
         this.resultCode = 1;
      } else {
         this.layerStack.removeElementAt(this.layerStack.size() - 1);
         this.refreshLayerView();
         this.resultCode = 3;
      }

   }

   @Override
   public void onCancel() {
      this.host.getLayers().getManager().onCancel();
   }

   protected void exitOrReturn() {
      // When the environment reports availability the app exits; otherwise a SuggestMovementMethod
      // for this screen is posted to the UI thread.
      if (Environment.getInstance().isAvailable()) {
         this.host.exitApp();
      } else {
         this.uiThread.post(new SuggestMovementMethod(this));
      }

   }

   @Override
   public boolean isFinished() {
      return this.resultCode == 1 || this.resultCode == 2;
   }
}
