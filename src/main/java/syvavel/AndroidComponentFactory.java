/*
 * Supplies the Android versions of the app's dialogs and wizards, with each factory method
 * wrapping the given model and callback in a view tied to the activity passed to the constructor.
 * Callers get back the shared MenuDialog or LocationWizard types, so they never refer to the
 * Android classes directly. Most panel-style models become DialogManager instances, while plain
 * dialogs, message dialogs, option dialogs and menu groups each get their own view class.
 * List-screen dialogs are not supported and throw.
 */
package syvavel;


import app.dialog.DialogModel;
import app.dialog.ListScreenModel;
import app.dialog.LoadingModel;
import app.dialog.MenuDialog;
import app.dialog.MessageModel;
import app.dialog.OptionsDialog;
import app.model.LoadMode;
import app.ui3.MainController;
import app.settings.LocationManager2;

import app.panel.MenuGroup;
import app.panel.PanelModel;

import app.factory.ComponentFactory;

import app.locationhistory.MessageItem;

import app.map.MapView;

import callbacks.MapCallbacks;

import app.model.ExternalServices;
import app.model.StringTable;

import app.ui3.LocationWizard;

import app.ui4.Callback;
import app.ui4.ComponentBuilder;
import app.ui4.LocationOverlay;
import app.ui4.NamedKey;
import app.ui4.TypeTag;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.view.android.RouteEditDialogManager;
import com.google.googlenav.ui.view.android.BasicDialog;
import com.google.googlenav.ui.view.android.DialogListView;
import com.google.googlenav.ui.view.android.DialogManager;
import com.google.googlenav.ui.view.android.ProgressDialogView;
import com.google.googlenav.ui.wizard.android.AddressStep;

/**
 * Android implementation of the {@link ComponentFactory}.
 * 
 */
public class AndroidComponentFactory extends ComponentFactory {
  /**
   * Every dialog created here is bound to this activity, and the location wizard also receives the
   * activity's current state.
   */
  final private BaseMapsActivity activity;

  public AndroidComponentFactory(BaseMapsActivity activity) {
    this.activity = activity;
  }

  @Override
  public LocationWizard createLocationWizard(
      MainController scroller,
      MapCallbacks mapCallbacks,
      MapView mapView,
      LocationManager2 locationManager, 
      ExternalServices contentSink,
      app.model.MainController tasks,
      LocationOverlay locationOverlay) {
    // The activity's state is read at the moment of creation, not when the wizard later runs.
    return
        new AddressStep(scroller, mapCallbacks, mapView,locationManager, 
            contentSink, tasks, locationOverlay, activity.getState());
  }

  @Override
  public MenuDialog createListScreenDialog(ListScreenModel model, Callback callback) {
    // Callers must not request this dialog on Android; doing so throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public MenuDialog createPanelDialog(PanelModel model, Callback callback) {
    return new DialogManager(model, callback, activity);
  }

  @Override
  public MenuDialog createDialog(
      DialogModel model, MessageItem messageView, Callback callback) {
    // The messageView argument is not passed on, so this overload builds the same DialogManager as
    // the panel variant.
    return new DialogManager(model, callback, activity);
  }

  @Override
  public MenuDialog createDialog(DialogModel model, Callback callback) {
    return new BasicDialog(model, callback, activity);
  }

  @Override
  public MenuDialog createMessageDialog(MessageModel model, Callback callback) {
    return new ProgressDialogView(model, callback, activity);
  }

  @Override
  public MenuDialog createPanelDialog(PanelModel model) {
    // Passes a null callback, so the resulting dialog is built with no listener.
    return new DialogManager(model, null, activity);
  }

  @Override
  public MenuDialog createOptionsDialog(OptionsDialog model, Callback callback) {
    return new RouteEditDialogManager(model, callback, activity);
  }

  @Override
  public MenuDialog createLoadingDialog(LoadingModel model, Callback callback, LoadMode mode) {
    // Both row tags take their labels from the string table by index and are marked with the OTHER
    // type.
    NamedKey puck = NamedKey.create(StringTable.getString(17), TypeTag.OTHER);
    NamedKey button = NamedKey.create(StringTable.getString(18), TypeTag.OTHER);

    // Modifies the caller's model before wrapping it: a two-column row, then a one-column row.
    // Calling this twice with the same model appends the rows again.
    model.addRow(new ComponentBuilder().setTag(puck).setColumnCount(2).build());
    model.addRow(new ComponentBuilder().setTag(button).setColumnCount(1).build());

    return new DialogManager(model, callback, activity);
  }

  @Override
  public MenuDialog createMenuGroupDialog(MenuGroup model, int x, int[] y, Callback callback) {
    return new DialogListView(model, x, y, callback, activity);
  }
}
