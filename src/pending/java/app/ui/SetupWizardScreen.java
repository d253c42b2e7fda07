/*
 * Drives a setup wizard page whose state (session, account ids, typed input, pending task and a
 * requested flag) lives in fields shared by the dialog builder, the command handlers and the
 * persistence methods. setup or restoreState supplies the session and layer manager; initialize
 * then shows the page and starts a status load for the stored account id. Command 402 submits a
 * SetupTask through the ChannelBinder, and onComplete reports back, clearing the input and handing
 * the resolved session to the layer manager on success. saveState and restoreState round-trip the
 * fields through storage under one key, and release clears them all.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.io.Storage;
import app.browser.layer.LayerManager;
import app.browser.layer.PublicUpdatesLayer;
import app.core.SessionCodec;
import app.handlers.AccountSetting;
import app.handlers.ChannelBinder;
import app.handlers.ResponseParser;
import app.handlers.StatsEvents;
import app.images.AccountIcon;
import app.images.ResourceLoader;
import app.layout.WizardForm;
import app.mapview.AccountPicture;
import app.mapview.ItemKey;
import app.mapview.MapIcons;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.StyleConstants;
import app.profiles.Loader;
import app.profiles.SessionItem;
import app.tags.ProtoMessage;
import app.protocol.MessageTypes;
import app.session.SessionInfo;
import app.strings.AccountInfo;
import app.strings.CompletionListener;
import app.strings.ConfigProvider;
import app.strings.ResourceStrings;
import app.strings.SetupTask;
import html.TextUtil;

import java.io.IOException;
import java.util.Vector;

public class SetupWizardScreen extends BaseScreen implements CompletionListener {
   private final Loader context;
   private final ResourceLoader resourceLoader;
   private final ConfigProvider messenger;

   private ChannelBinder wizardController;

   /**
    * Session passed to setup; it resolves the wizard message when no profile is set and is encoded
    * by saveState.
    */
   private SessionInfo sessionId;
   private String[]                    accountIds;

   /**
    * When set, it takes precedence over sessionId in startWizard and onComplete, and its field 3
    * supplies the title in resolveTitle.
    */
   ProtoMessage profile;

   String                   lastInput;
   PendingTask              pendingTask;
   /**
    * Result code: 3 keeps the screen open and 1 or 2 finishes it; only initialize, goBack and
    * unknown commands change it here.
    */
   private int                         resultCode = 3;
   /**
    * Layer manager from setup; onComplete dereferences it, so setup must run before a completion
    * arrives.
    */
   private LayerManager    listener;
   /**
    * Becomes true when showSaveDialog runs; saveState persists it so that restoreState can reopen
    * that step.
    */
   boolean                 requested  = false;

   public SetupWizardScreen(ScreenHost host, ConfigProvider messenger, Loader context) {
      super(host, null);
      this.context = context;
      this.resourceLoader = new ResourceLoader(context, null, MapIcons.SETUP_ICON);
      this.messenger = messenger;
      this.wizardController = new ChannelBinder(host);
   }

   private void startWizard() {
      // If there is neither a profile nor a resolvable message, error string 229 is shown, the
      // same string onComplete shows on failure.
      ProtoMessage message = this.profile != null ? this.profile : SetupTask.resolveMessage(this.sessionId);
      if (message == null) {
         this.messenger.showMessage(ResourceStrings.getString(229));
      } else {
         // The task carries the current input, account ids and pending task, with this screen as
         // its completion listener.
         SetupTask task = new SetupTask(lastInput, message, accountIds, pendingTask, this);
         this.wizardController.submit(task);
      }

   }

   private WizardForm buildDialog(String input, String[] ids) {
      // The picture row uses the account id loaded from settings through the UI thread.
      MenuItem picture = (new MenuItemBuilder()).setImage(AccountPicture.create(new AccountIcon(AccountSetting.loadGaiaId(this.uiThread), MapIcons.SETUP_ICON), this.resourceLoader)).build();
      MenuItem heading = (new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(876), StyleConstants.HEADER)).setSelectable(false).build();
      // A null input shows as an empty row.
      MenuItem inputRow = (new MenuItemBuilder()).setLabel(ItemKey.create(input == null ? "" : input, StyleConstants.TEXT)).setSelectable(false).build();
      // The title row shows resolveTitle(ids) and sends 411; the check row carries whether a
      // pending task exists and sends 404; the submit row sends 402.
      MenuItem titleRow = (new MenuItemBuilder()).setLabel(this.resolveTitle(ids)).setTrailing(ItemKey.create(ResourceStrings.getString(217), StyleConstants.TEXT)).setCommand(411).build();
      MenuItem checkRow = (new MenuItemBuilder()).add(new Boolean(this.pendingTask != null)).setCommand(404).build();
      MenuItem submitRow = (new MenuItemBuilder()).setLabel(ItemKey.create(ResourceStrings.getString(227), StyleConstants.ACTION)).setCommand(402).build();
      return new WizardForm(picture, heading, inputRow, titleRow, checkRow, submitRow, 0, true, ResourceStrings.getString(876), true);
   }

   /**
    * Picks the profile's field 3, then data[0], then string 415, skipping empty values. data must
    * be null or hold at least one element, since data[0] is read whenever it is non-null.
    */
   private ItemKey resolveTitle(String[] data) {
      String text = null;
      if (this.profile != null && this.profile.has(3)) {
         text = this.profile.getString(3);
      }

      if (TextUtil.isEmpty(text) && data != null && !TextUtil.isEmpty(data[0])) {
         text = data[0];
      }

      return ItemKey.create(TextUtil.isEmpty(text) ? ResourceStrings.getString(415) : text, StyleConstants.VALUE);
   }

   private void fetchStatus() {
      Vector items = new Vector(1);
      // Loads status for a single session item keyed by the stored account id, with a
      // RefreshListener bound to this screen receiving the result.
      items.addElement(new SessionItem(null, new Long(AccountSetting.loadGaiaId(this.uiThread))));
      this.context.load(items, new RefreshListener(this));
   }

   private void clearState() {
      // Resets every wizard field, including requested, back to its unset value.
      this.accountIds = null; this.sessionId = null; this.lastInput = null;
      this.profile = null; this.pendingTask = null; this.requested = false;
   }

   /**
    * Dismisses the old dialog through dismissDialog before building a fresh page from the current
    * input and ids.
    */
   final void showWizardPage() {
      if (this.dialog != null) {
         this.dismissDialog(this.dialog);
      }

      this.dialog = ComponentFactory.getInstance().create(this.buildDialog(this.lastInput, this.accountIds), this);
      this.dialog.show(-1);
   }

   private void showSaveDialog() {
      StatsEvents.reportPrimary();
      // Sets requested so that saveState records it, then schedules a ViewListener on the host
      // with 0 as the first argument.
      this.requested = true;
      this.host.schedule(0, new ViewListener(this));
   }

   private void submitRequest() {
      StatsEvents.reportQuaternary();
      // Hands the session to the messenger's load with a ValueListener bound to this screen.
      this.messenger.load(this.sessionId, new ValueListener(this));
   }

   @Override
   public int handleKeyEvent(KeyPress key) {
      // Needs the dialog from initialize; back (display index 8) goes through goBack and returns
      // the result that goBack set.
      if (key.getDisplayIndex() == 8) {
         this.goBack();
         return this.resultCode;
      } else {
         this.dialog.handleKey(key);
         return this.resultCode;
      }
   }

   @Override
   public int handlePointerEvent(MotionSample pointer) {
      this.dialog.handlePointer(pointer);
      return this.resultCode;
   }

   @Override
   protected void initialize() {
      this.resultCode = 3;
      // The page is shown first from the current fields; fetchStatus then starts the status load.
      this.showWizardPage();
      this.fetchStatus();
   }

   public void restoreState(LayerManager layerManager) {
      Storage storage = AppContext.getInstance().getStorage();
      ProtoMessage message = new ProtoMessage(MessageTypes.WIZARD_STATE);
      // Missing data leaves the screen untouched; a parse failure returns before any field
      // changes.
      byte[] data = storage.read("POST_UPDATE_WIZARD_STATE");
      if (data != null) {
         try {
            message.parse(data);
         } catch (IOException e) {
            return;
         }

         SessionInfo session = SessionCodec.parse(message.getString(2));
         // Field 3 holds the repeated account ids; zero entries restore as null, matching
         // saveState, which writes none when accountIds is null or empty.
         int count = message.getCount(3);
         String[] ids;
         if (count > 0) {
            ids = new String[count];

            for (int i = 0; i < count; ++i) {
               ids[i] = message.getStringAt(3, i);
            }
         } else {
            ids = null;
         }

         // The input is restored directly, while the session, ids and layer manager go through
         // setup.
         this.lastInput = message.getString(4);
         this.setup(layerManager, session, ids);
         // A stored requested flag reopens the save step, which sets requested again.
         if (message.getBool(1)) {
            this.showSaveDialog();
         }
      }
   }

   public void setup(LayerManager layerManager, SessionInfo session, String[] accountIds) {
      this.sessionId = session;
      this.accountIds = accountIds;
      this.listener = layerManager;
      // refresh runs only after all three fields are set.
      this.refresh();
   }

   @Override
   public void onComplete(boolean success, AccountInfo account) {
      // Progress stops for both outcomes.
      this.messenger.stopProgress();
      if (success) {
         // The input is kept aside before it is cleared, so finishSetup still receives the last
         // value.
         String previousInput = this.lastInput;
         this.lastInput = "";
         this.pendingTask = null;
         PublicUpdatesLayer updatesLayer = this.listener.getUpdatesLayer();
         if (updatesLayer != null) {
            updatesLayer.reset();
         }

         this.host.navigate(1, (KeyPress)null);
         // With a profile the session is parsed from it; otherwise the session given to setup is
         // used.
         SessionInfo session = this.profile != null ? ResponseParser.parse(this.profile) : this.sessionId;
         this.listener.finishSetup(session, previousInput, account, null);
         this.messenger.showMessage(ResourceStrings.getString(231));
      } else {
         this.messenger.showMessage(ResourceStrings.getString(229));
      }

   }

   @Override
   public boolean handleCommand(int command, int index, Object data) {
      switch(command) {
         case 402:
            this.startWizard();
            return true;
         case 404:
            this.showSaveDialog();
            return true;
         case 409:
            // Stores the text delivered with command 409 as the current input without rebuilding
            // the page.
            this.lastInput = (String)data;
            return true;
         case 411:
            this.submitRequest();
            return true;
         default:
            // Only unknown commands reset the result; handled ones leave it as it was.
            this.resultCode = 3;
            return false;
      }
   }

   @Override
   protected void release() {
      super.release();
      this.clearState();
   }

   @Override
   public MenuItem2 getScreenType() {
      return MenuItems.STANDARD_MENU;
   }

   @Override
   public void goBack() {
      // Sets 1 first so the screen finishes whichever branch runs; with no current host screen it
      // returns to the root.
      this.resultCode = 1;
      if (this.host.getCurrentScreen() == null) {
         this.exitToRoot();
      } else {
         super.goBack();
      }

   }

   public void saveState() {
      Storage storage = AppContext.getInstance().getStorage();
      ProtoMessage message = new ProtoMessage(MessageTypes.WIZARD_STATE);
      // Field layout: 1 is the requested flag, 2 the encoded session, 3 the repeated account ids
      // and 4 the input; restoreState reads the same numbers.
      message.setString(2, SessionCodec.encode(this.sessionId));
      if (this.accountIds != null) {
         for (int i = 0; i < this.accountIds.length; ++i) {
            message.addString(3, this.accountIds[i]);
         }
      }

      message.setString(4, this.lastInput);
      message.setBool(1, this.requested);

      try {
         // A write failure is ignored and the method returns normally.
         storage.write(message.toByteArray(), "POST_UPDATE_WIZARD_STATE");
      } catch (IOException e) {
         ;
      }

   }

   @Override
   public boolean isFinished() {
      return this.resultCode == 1 || this.resultCode == 2;
   }
}
