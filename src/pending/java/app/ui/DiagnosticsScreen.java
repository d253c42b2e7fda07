/*
 * Builds a read-only dialog of diagnostic rows: product and user identifiers, carrier, traffic and
 * cache sizes, heap use, request failure rate, start time and location, tracker position, network
 * state and optional experiment and labs summaries. initialize creates the dialog only when none
 * exists, so the rows reflect the first start and later starts just show it again. release records
 * that a first run has happened, which changes the tag initialize logs. The back key, or the
 * pointer's back result, ends the screen with 1; other input keeps it at 3 or 4.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import logging.Logger;
import app.core.Info;
import app.core.Telemetry;
import app.experiments.Experiments;
import app.format.Format;
import app.labs.Labs;
import app.dialog.DialogModel;
import app.menu.MenuHeader;
import app.location.Tracker;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.network.NetworkInfo;
import app.session.SessionInfo;
import app.settings.ScreenSettings;
import app.strings.AppText;
import app.strings.DeviceCapabilities;
import app.strings.ProcessStats;
import app.strings.ResourceStrings;
import html.TextUtil;

import java.util.Vector;

public class DiagnosticsScreen extends BaseScreen {
   /**
    * True until the first release; initialize logs "i" while it is true and "a" afterwards.
    */
   private boolean             firstRun = true;
   private final Info          info;
   protected final String      userId;
   protected final String      productCode;

   public DiagnosticsScreen(ScreenHost host, String userId, String productCode, Info info, ScreenSettings settings) {
      super(host, settings);
      this.info = info;
      this.userId = userId;
      this.productCode = productCode;
   }

   private MenuItem textRow(String text) {
      return (new MenuItemBuilder()).setLabel(ItemKey.create(text, StyleConstants.SMALL_TEXT)).build();
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // Needs the dialog created by initialize, since it is used without a null check. Display
      // index 8 finishes with 1 without passing the key on; every other key goes to the dialog and
      // keeps the screen at 3.
      if (key.getDisplayIndex() == 8) {
         return 1;
      }

      this.dialog.handleKey(key);
      return 3;
   }

   @Override
   public int handlePointerEvent(MotionSample pointer) {
      // -3 is replayed as a back key press and so gives 1; -2 gives 3; every other pointer result
      // gives 4.
      switch(this.dialog.handlePointer(pointer)) {
         case -3:
            return this.handleKeyEvent(KeyPress.of(8));
         case -2:
            return 3;
         default:
            return 4;
      }
   }

   @Override
   protected void initialize() {
      Logger.log((short)8, this.firstRun ? "i" : "a");
      // The dialog is built once and reused, so the rows are not recomputed when the screen is
      // shown again.
      if (this.dialog == null) {
         this.dialog = ComponentFactory.getInstance().createDialog(this.buildMenu(), this);
      }

      this.dialog.show(-1);
   }

   @Override
   protected void release() {
      super.release();
      this.firstRun = false;
   }

   @Override
   public MenuItem2 getScreenType() {
      return MenuItems.STANDARD_MENU;
   }

   @Override
   public MenuItem2 getNextScreen() {
      return null;
   }

   protected DialogModel buildMenu() {
      Vector rows = new Vector();
      NetworkInfo network = NetworkInfo.getInstance();

      // The first row fills three placeholders: the product code, the fixed "4046" literal and the
      // current language.
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(893), new String[]{this.productCode, "4046", AppContext.getLanguage()})));
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(598), this.userId)));

      String carrier = AppContext.getCarrier();
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(506), carrier)));

      if (AppContext.isChina()) {
         rows.addElement(this.textRow("China"));
      }

      ProcessStats stats = ProcessStats.getInstance();

      // Traffic rows add the process byte counters to the network's extra counters and convert the
      // sum with Format.toKb.
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(818), String.valueOf(Format.toKb(stats.getBytesIn() + network.getExtraIn())))));
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(817), String.valueOf(Format.toKb(stats.getBytesOut() + network.getExtraOut())))));

      // Cache sizes are kept in locals because they are also logged at the end of buildMenu.
      int cacheKb = Format.toKb(Format.cacheSize());
      int cacheLimitKb = Format.toKb(Format.cacheLimit());
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(215), String.valueOf(cacheKb), String.valueOf(cacheLimitKb))));

      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(615), String.valueOf(Format.toKb(this.info.getFreeHeap())))));

      int failed = stats.getFailed();
      int succeeded = stats.getSucceeded();
      // failure rate in percent
      if (failed != 0) {
         // Integer division truncates: 3 failed and 97 succeeded give 300 / 100 = 3, while 1
         // failed out of 300 gives 0. With no failures the value stays 0 and no division runs,
         // which also avoids dividing by zero when both counts are 0.
         failed = failed * 100 / (succeeded + failed);
      }

      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(212), String.valueOf(Format.toKb(this.info.getUsedHeap())))));
      // The used-heap row is added before this one, so the percentage appears after it in the
      // list.
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(213), String.valueOf(failed))));
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(527), this.info.getStartTime().toString())));
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(529), SessionInfo.format(this.info.getLatitude(), this.info.getLongitude()))));
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(531), String.valueOf(this.info.getSettings().getValue()))));

      Tracker tracker = Tracker.getInstance();
      // With an active tracker the row lists latitude, longitude, speed and altitude separated by
      // colons; with no tracker or an inactive one it reads N/A.
      if (tracker != null && tracker.isActive()) {
         rows.addElement(this.textRow("myl: " +
            tracker.getLat() + ":" +
            tracker.getLng() + ":" +
            tracker.getSpeed() + ":" +
            tracker.getAltitude()
         ));
      } else {
         rows.addElement(this.textRow("myl: N/A"));
      }

      if (DeviceCapabilities.hasDebugInfo()) {
      }

      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(700), network.getSummary())));
      // Experiment and labs rows appear only when their singletons exist; experiments also need
      // the capability flag.
      if (DeviceCapabilities.getInstance().isExperimentsEnabled() && Experiments.getInstance() != null) {
         rows.addElement(this.textRow("Experiments: " + Experiments.getInstance().getSummary()));
      }

      if (Labs.getInstance() != null) {
         rows.addElement(this.textRow("Labs: " + Labs.getInstance().getSummary()));
      }

      // The second value is the fixed "240" or "160" literal chosen by Images.isLargeScreen.
      rows.addElement(this.textRow(TextUtil.format(ResourceStrings.getString(165), String.valueOf(AppContext.getInstance().getFreeMemory()), Images.isLargeScreen() ? "240" : "160", String.valueOf(Telemetry.getUptime()))));

      // With network debugging on, a recorded network error replaces the OK text with its message
      // and class.
      if (DeviceCapabilities.getInstance().isNetworkDebugEnabled()) {
         String networkStatus = "Network: OK";
         if (NetworkInfo.getInstance().getError() != null) {
            Throwable error = NetworkInfo.getInstance().getError();
            networkStatus = "Network: Error - " + error.getMessage() + " " + String.valueOf(error.getClass());
         }

         rows.addElement(this.textRow(networkStatus));
      }

      // Logs the same cache sizes shown above under the tags "fm" and "tm".
      String logValue = "" + cacheKb;
      Logger.log((short)22, "fm", logValue);
      logValue = "" + cacheLimitKb;
      Logger.log((short)22, "tm", logValue);

      // The header holds a single title row, while the dialog title comes from string 717.
      MenuHeader header = new MenuHeader(((new MenuItemBuilder()).setLabel(ItemKey.create(AppText.TITLE, StyleConstants.SMALL_TEXT)).build()), null);
      return new DialogModel(ResourceStrings.getString(717), header, rows, null);
   }
}
