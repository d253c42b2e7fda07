/*
 * Shows a dialog of options for one Route and passes the choice to a RouteDispatcher. The caller
 * sets the target and calls prepare, which dispatches the route and enters the main list (state
 * 0). Entries either open one of two sub-lists (states 1 and 2) or, for actions 1302 to 1311, open
 * a string key on the platform, dispatch with an OwnerNotifier listener and end in state -1. Every
 * setState rebuilds the dialog through refresh and buildList. Back navigation steps from a
 * sub-list to the main list and from the main list out.
 */
package app.ui3;

import callbacks.MapCallbacks;
import logging.Logger;
import app.dialog.DialogModel;
import app.dialog.HeaderModel;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.model.Action;
import app.model.Route;
import app.model.RouteDispatcher;
import app.model.StringTable;
import app.ui4.ComponentBuilder;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;

import java.util.Vector;

public class OptionsWizard extends BaseNavState {
   private int state;
   private final Action listener;
   private Route target;
   private RouteDispatcher navigator;
   app.model.MainController platform;

   public OptionsWizard(RouteDispatcher navigator, MainController host, MapCallbacks callbacks, app.model.MainController platform) {
      super(host, callbacks);
      this.state = -1;
      this.listener = new OwnerNotifier(this);
      this.navigator = navigator;
      this.platform = platform;
   }

   /**
    * Returns null when neither line is given, so the dialog has no header. Otherwise it adds one
    * caption per non-null line.
    */
   private static HeaderModel buildHeader(String title, String subtitle) {
      if (title == null && subtitle == null) {
         return null;
      } else {
         Vector items = new Vector();
         if (title != null) {
            items.addElement(NamedKey.createHidden(title, TypeTag.CAPTION));
         }

         if (subtitle != null) {
            items.addElement(NamedKey.createHidden(subtitle, TypeTag.CAPTION));
         }

         return new HeaderModel((new ComponentBuilder().setItems(items)).build(), null);
      }
   }

   private void setState(int target) {
      this.state = target;
      this.refresh();
   }

   /**
    * 1303 to 1306 call dispatchIndexed with 1, 2, 6 and 7. 1307 to 1311 call dispatchIndexedAlt
    * with 3, 2, 0, 1 and 4. Any other id, such as 1302, calls dispatchAlt.
    */
   private void dispatchAction(int actionId, Action listener) {
      switch(actionId) {
      case 1303:
         this.navigator.dispatchIndexed(this.target, 1, this.host, listener);
         break;
      case 1304:
         this.navigator.dispatchIndexed(this.target, 2, this.host, listener);
         break;
      case 1305:
         this.navigator.dispatchIndexed(this.target, 6, this.host, listener);
         break;
      case 1306:
         this.navigator.dispatchIndexed(this.target, 7, this.host, listener);
         break;
      case 1307:
         this.navigator.dispatchIndexedAlt(this.target, 3, this.host, listener);
         break;
      case 1308:
         this.navigator.dispatchIndexedAlt(this.target, 2, this.host, listener);
         break;
      case 1309:
         this.navigator.dispatchIndexedAlt(this.target, 0, this.host, listener);
         break;
      case 1310:
         this.navigator.dispatchIndexedAlt(this.target, 1, this.host, listener);
         break;
      case 1311:
         this.navigator.dispatchIndexedAlt(this.target, 4, this.host, listener);
         break;
      default:
         this.navigator.dispatchAlt(this.target, this.host, listener);
      }

   }

   private static void addOption(Vector dst, int key, int command) {
      dst.addElement((new ComponentBuilder()
         .setItems(NamedKey.create(StringTable.getString(key), TypeTag.LIST_ITEM)))
         .setLayoutMode(4)
         .setActionId(command)
         .build());
   }

   /**
    * Back step. From the main list it logs, sets -1 and returns 2. From a sub-list it rebuilds the
    * main list and returns 3. Otherwise it returns 3.
    */
   private int advance() {
      switch(this.state) {
      case 0:
         Logger.log((short)75, "b");
         this.state = -1;
         return 2;
      case 1:
      case 2:
         this.setState(0);
         return 3;
      default:
         return 3;
      }
   }

   private void refresh() {
      // The old screen is pushed before replacement. In state -1 buildList gives null, so
      // currentScreen stays null.
      if (this.currentScreen != null) {
         this.pushScreen(this.currentScreen);
         this.currentScreen = null;
      }

      DialogModel actions = this.buildList();
      if (actions != null) {
         this.currentScreen = ComponentFactory.getInstance().createDialog(actions, this);
         this.currentScreen.setSelectedIndex(-1);
      }

   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      if (key.getRepeatCount() == 8) {
         return this.advance();
      } else {
         this.currentScreen.handleKeyEvent(key);
         return 3;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample touch) {
      int status = this.currentScreen.handlePointerEvent(touch);
      switch(status) {
      // Status -3 is replayed as KeyPress.of(7) through handleKeyEvent. -2 returns 3, and any
      // other status returns 4.
      case -3:
         return this.handleKeyEvent(KeyPress.of(7));
      case -2:
         return 3;
      default:
         return 4;
      }
   }

   @Override
   protected void start4() {
      this.refresh();
   }

   public void setTarget(Route target) {
      this.target = target;
   }

   @Override
   public boolean onResult(int actionId, int customState, Object value) {
      switch(actionId) {
      case 1300:
         this.setState(2);
         return true;
      case 1301:
         // dispatchCombined runs before sub-list 1 opens.
         this.navigator.dispatchCombined(this.target, null, null);
         this.setState(1);
         return true;
      case 1302:
      case 1303:
      case 1304:
      case 1305:
      case 1306:
      case 1307:
      case 1308:
      case 1309:
      case 1310:
      case 1311:
         this.platform.openKey(StringTable.getString(694));
         // The key is opened on the platform before dispatching. setState(-1) then leaves no
         // dialog and finishes the wizard.
         this.dispatchAction(actionId, this.listener);
         this.setState(-1);
         return true;
      default:
         // Unknown actions also end the wizard, but report false.
         this.setState(-1);
         return false;
      }
   }

   @Override
   public MenuItem2 getDefaultMode() {
      switch(this.state) {
      case 0:
         return SettingsKeys.setting11;
      default:
         return SettingsKeys.setting07;
      }
   }

   @Override
   public void onDone() {
      // Only leaving the main list (advance returning 2) finishes through the base class.
      if (this.advance() == 2) {
         super.onDone();
      }

   }

   /**
    * setTarget must come first, because buildList reads the target's label. The main list appears
    * when start4 calls refresh.
    */
   public void prepare() {
      this.navigator.dispatch(this.target, null, null);
      this.state = 0;
   }

   protected DialogModel buildList() {
      if (this.state == -1) {
         return null;
      } else {
         Vector items = new Vector();
         String header = null;
         // Each list ends with string 705 bound to a different action, and 1307 appears in both
         // sub-lists.
         switch(this.state) {
         case 0:
            header = StringTable.getString(712);
            addOption(items, 710, 1300);
            addOption(items, 713, 1301);
            addOption(items, 709, 1303);
            addOption(items, 705, 1302);
            break;
         case 1:
            header = StringTable.getString(714);
            addOption(items, 704, 1308);
            addOption(items, 700, 1309);
            addOption(items, 706, 1310);
            addOption(items, 702, 1307);
            addOption(items, 705, 1311);
            break;
         case 2:
            header = StringTable.getString(703);
            addOption(items, 708, 1304);
            addOption(items, 707, 1305);
            addOption(items, 701, 1307);
            addOption(items, 705, 1306);
         }

         HeaderModel section = buildHeader(header, null);
         String title = this.target.getLabel();
         return new DialogModel(title, section, items, null);
      }
   }

   @Override
   public boolean isFinished() {
      return this.state == -1;
   }
}
