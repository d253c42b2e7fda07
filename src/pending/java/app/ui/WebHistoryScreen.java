/*
 * Shows a short menu of links that open informational alerts or add a help URL to the host's web
 * history, with a fourth link only when the environment reports availability. screenState doubles
 * as the result code: showing an alert or pressing back sets 1, which isFinished treats as done.
 * Commands 120 to 122 show help, about and license text from DeviceCapabilities, and 123 records
 * the history URL.
 */
package app.ui;

import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MotionSample;
import logging.Logger;
import app.layout.Alert;
import app.layout.AlertView;
import app.dialog.DialogModel;
import app.mapview.ItemKey;
import app.mapview.MenuItemBuilder;
import app.mapview.StyleConstants;
import app.strings.DeviceCapabilities;
import app.strings.Environment;
import app.strings.ResourceStrings;

import java.io.IOException;
import java.util.Vector;

public class WebHistoryScreen extends BaseScreen {
   /**
    * Result code: 3 keeps the screen open, while 1 or 2 finishes it.
    */
   private int screenState = 3;

   protected WebHistoryScreen(ScreenHost host) {
      super(host);
   }

   private void showAlert(String text) {
      // Builds an alert panel dialog with no selected index and finishes the screen right after
      // creating it.
      Alert info = Alert.create(text, null, ResourceStrings.getString(906), ResourceStrings.getString(559), 1, false);
      AlertView view = new AlertView(null, 0, info, null);
      ComponentFactory.getInstance().createPanelDialog(view).setSelectedIndex(-1);
      this.screenState = 1;
   }

   private DialogModel buildMenu() {
      Vector vector = new Vector();
      vector.addElement(((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(804), StyleConstants.LINK)).setCommand(120).build()));
      vector.addElement(((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(612), StyleConstants.LINK)).setCommand(121).build()));
      vector.addElement(((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(495), StyleConstants.LINK)).setCommand(122).build()));
      // Item 123 exists only when Environment reports availability, so the menu has three or four
      // rows.
      if (Environment.getInstance().isAvailable()) {
         vector.addElement(((new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(917), StyleConstants.LINK)).setCommand(123).build()));
      }

      return new DialogModel(2, ResourceStrings.getString(602), null, vector, null, null);
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // Back (display index 8) finishes with 1; other keys go to the dialog, which initialize must
      // have created, and reset the state to 3.
      if (key.getDisplayIndex() == 8) {
         this.screenState = 1;
         return this.screenState;
      } else {
         this.dialog.handleKey(key);
         this.screenState = 3;
         return this.screenState;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample pointer) {
      // -3 replays KeyPress.of(7) through handleKeyEvent and stores its result; -2 gives 3; any
      // other pointer result gives 4.
      switch (this.dialog.handlePointer(pointer)) {
         case -3:
            this.screenState = this.handleKeyEvent(KeyPress.of(7));
            return this.screenState;
         case -2:
            this.screenState = 3;
            return this.screenState;
         default:
            this.screenState = 4;
            return 4;
      }
   }

   @Override
   protected void initialize() {
      this.screenState = 3;
      // A new dialog is built from buildMenu on every start.
      this.dialog = ComponentFactory.getInstance().createDialog(this.buildMenu(), this);
      this.dialog.show(-1);
   }

   @Override
   public boolean handleCommand(int command, int index, Object data) {
      switch(command) {
         case 120:
            this.showAlert(DeviceCapabilities.getHelpText());
            return true;
         case 121:
            this.showAlert(DeviceCapabilities.getAboutText());
            return true;
         case 122:
            this.showAlert(DeviceCapabilities.getLicenseText());
            return true;
         case 123:
            try {
               // keeps the checked exception reachable for the catch below
               if (false) {
                  throw (IOException) null;
               }
               // Adds HelpScreen.historyUrl() to the host's web history; an IOException is logged
               // under "webHistoryUrl", and the command still counts as handled.
               this.host.getWebHistory().add(HelpScreen.historyUrl());
            } catch (IOException e) {
               Logger.log("webHistoryUrl", e);
            }

            return true;
         default:
            // Unhandled commands leave screenState unchanged.
            return false;
      }
   }

   @Override
   public boolean isFinished() {
      return this.screenState == 1 || this.screenState == 2;
   }
}
