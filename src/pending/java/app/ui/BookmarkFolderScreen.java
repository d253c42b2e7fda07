/*
 * Shows a bookmark folder as a navigable dialog list, keeping the path of opened folders on a
 * stack whose top decides what buildItems, buildMenu and the command handlers read. initialize
 * seeds the stack with the root marker and builds the first dialog; command 753 pushes a child
 * folder, goBack pops one, and each change rebuilds the dialog through refreshView. The
 * selectedIndex field doubles as the screen's result code: isFinished reports true for 1 or 2,
 * while 3 keeps the screen active.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MotionSample;
import logging.Logger;
import app.bookmarks.BookmarkFolder;
import app.bookmarks.BookmarkNode;
import app.bookmarks.BookmarkStore;
import app.text.GlyphProvider;
import app.dialog.DialogModel;
import app.layout.ListFooter;
import app.mapview.ItemKey;
import app.mapview.ItemModel;
import app.mapview.MapIcons;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.StyleConstants;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import html.TextUtil;

import java.util.Vector;

public class BookmarkFolderScreen extends BaseScreen {
   public static final char FOLDER_ICON_CHAR = MapIcons.FOLDER_ICON;
   public static final char PAGE_ICON_CHAR   = MapIcons.PAGE_ICON;

   /**
    * Stack of folder paths; after initialize the bottom element is "__ROOT" and the top is the
    * folder being displayed.
    */
   private final Vector        pathStack        = new Vector();
   /**
    * Result code returned from every input handler; 3 keeps the screen open and 1 ends it through
    * isFinished.
    */
   private int                 selectedIndex    = 3;

   private final ConfigProvider      messenger;
   private       GlyphProvider            imageLoader;

   BookmarkStore bookmarkStore;
   private ItemModel dataModel;

   public BookmarkFolderScreen(ScreenHost host, ConfigProvider messenger) {
      super(host);
      this.messenger = messenger;
      this.imageLoader = Images.getInstance();
      this.bookmarkStore = BookmarkStore.getInstance();
      // Root item model that buildItems uses to look up each node's icon by id.
      this.dataModel = this.bookmarkStore.getRoot();
   }

   /**
    * Needs a non-empty stack, so it may only be used after initialize has pushed the root marker;
    * lastElement on an empty Vector throws.
    */
   private String currentPath() {
      return (String)this.pathStack.lastElement();
   }

   /**
    * Each child becomes one row whose index is its position in folder.getChildren(), separators
    * included, so handleCommand can map the index straight back to the same child. A missing
    * folder yields a single placeholder row with no command.
    */
   private Vector buildItems() {
      Vector vector = new Vector();
      BookmarkFolder folder = this.bookmarkStore.getFolder(this.currentPath());
      if (folder == null) {
         vector.addElement((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(569), StyleConstants.EMPTY)).build());
      } else {
         String[] children = folder.getChildren();

         for (int i = 0; i < children.length; ++i) {
            BookmarkNode node = this.bookmarkStore.getNode(children[i]);
            // Separators get layout 2 and no command, so selecting one triggers nothing.
            if (node.isSeparator()) {
               vector.addElement((new MenuItemBuilder()).setLayout(2).build());
            } else {
               // An id of -1 means no icon; otherwise the image comes from the root model at the
               // index for that id. The label is the URL when present, else the title. When the
               // store reports the child as open the row gets command 754 and no badge; otherwise
               // it gets command 753 with the folder glyph as badge.
               int imageId = node.getId();
               boolean open = this.bookmarkStore.isOpen(children[i]);
               vector.addElement((new MenuItemBuilder()).setLabel(ItemKey.create(TextUtil.isEmpty(node.getUrl()) ? node.getTitle() : node.getUrl(), StyleConstants.ITEM)).setIcon(imageId == -1 ? null : this.dataModel.getImage(this.dataModel.indexOf((long)imageId))).setBadge(open ? null : this.imageLoader.getGlyphImage(FOLDER_ICON_CHAR)).setLayout(4).setCommand(open ? 754 : 753).setIndex(i).build());
            }
         }
      }

      return vector;
   }

   /**
    * Single footer button sending command 602, which leaves the folder view for screen "100".
    */
   private ListFooter buildFooter() {
      MenuItem button = (new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(676), StyleConstants.TEXT)).setCommand(602).build();

      return new ListFooter(button, null, null, null);
   }

   /**
    * Dismisses any existing dialog before creating a new one from buildMenu, so only one dialog is
    * shown and it reflects the current stack top.
    */
   private void refreshView() {
      if (this.dialog != null) {
         this.dialog.dismiss();
      }

      this.dialog = ComponentFactory.getInstance().createDialog(this.buildMenu(), this);
      this.dialog.show(-1);
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // With no dialog yet the key is ignored and the current result code is returned.
      if (this.dialog == null) {
         return this.selectedIndex;
      } else if (key.getDisplayIndex() == 8) {
         this.goBack();
         return this.selectedIndex;
      } else {
         this.dialog.handleKey(key);
         return this.selectedIndex;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample pointer) {
      if (this.dialog != null) {
         this.dialog.handlePointer(pointer);
      }

      return this.selectedIndex;
   }

   @Override
   protected void initialize() {
      // Resets the result code and the stack on every start, so a reopened screen begins at the
      // root.
      this.selectedIndex = 3;
      this.pathStack.removeAllElements();
      this.pathStack.addElement("__ROOT");
      this.refreshView();
   }

   @Override
   public boolean handleCommand(int command, int index, Object data) {
      switch (command) {
         case 602:
            // Logs the folder being left, returns to the root screen and opens screen "100"; the
            // result stays 3.
            Logger.log((short)68, "b", this.currentPath());
            this.exitToRoot();
            this.host.openScreen("100");
            this.selectedIndex = 3;
            return true;

         case 753:
            // index is the child position stored by buildItems; pushing the child's path makes the
            // next rebuild list its contents.
            BookmarkFolder currentFolder = this.bookmarkStore.getFolder(this.currentPath());
            BookmarkNode node = this.bookmarkStore.getNode(currentFolder.getChildren()[index]);
            Logger.log((short)68, "p", node.getPath());
            this.pathStack.addElement(node.getPath());
            this.refreshView();
            this.selectedIndex = 3;
            return true;

         case 754:
            BookmarkFolder folder = this.bookmarkStore.getFolder(this.currentPath());
            BookmarkNode leafNode = this.bookmarkStore.getNode(folder.getChildren()[index]);
            Logger.log((short)68, "l", leafNode.getPath());

            // Shows the leaf under its title with a formatted line naming its URL, or its title
            // when the URL is empty, then sets 1 so the screen finishes.
            String label = TextUtil.isEmpty(leafNode.getUrl()) ? leafNode.getTitle() : leafNode.getUrl();
            this.messenger.show(leafNode.getTitle(), 2, 0, -1, null, "100", null, 0, TextUtil.format(ResourceStrings.getString(674), label), null, false);
            this.selectedIndex = 1;
            return true;

         default:
            // Unknown commands keep the screen open and report the command as unhandled.
            this.selectedIndex = 3;
            return false;
      }
   }

   @Override
   protected void release() {
      super.release();
      // Marks the shared store as not loaded once the screen is released, as LayerBrowserScreen
      // also does.
      BookmarkStore.getInstance().setLoaded(false);
   }

   @Override
   public void goBack() {
      // At the root there is nothing to pop, so back finishes the screen with 1; deeper, the top
      // path is dropped and the parent folder is rebuilt.
      if (this.pathStack.size() <= 1) {
         this.selectedIndex = 1;
      } else {
         this.pathStack.removeElementAt(this.pathStack.size() - 1);
         this.refreshView();
         this.selectedIndex = 3;
      }

   }

   protected DialogModel buildMenu() {
      // The root marker, or a path with no node, uses the generic title string 104; other folders
      // use their URL if present, else their title.
      BookmarkNode node = this.bookmarkStore.getNode(this.currentPath());
      String title = node != null && !"__ROOT".equals(this.currentPath()) ? (TextUtil.isEmpty(node.getUrl()) ? node.getTitle() : node.getUrl()) : ResourceStrings.getString(104);

      return new DialogModel(13, title, null, this.buildItems(), null, null, this.buildFooter(), null, null);
   }

   @Override
   public boolean isFinished() {
      return this.selectedIndex == 1 || this.selectedIndex == 2;
   }
}
