/*
 * Bridges one PanelModel and its Callback to a single Android dialog chosen from the model's type
 * and subtype. Dialogs report user actions through dispatchEvent, which calls the callback and
 * then moves to the next screen if the callback's screen has finished. The manager dismisses the
 * dialog if there is no callback or the callback throws. showDialog redisplays the dialog, and
 * refresh reruns its content refresh on the UI thread. A message code and text set by setMessage
 * are served back as the selected index and message.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.app.Dialog;
import android.view.Window;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.DialogHelper;
import com.google.googlenav.ui.android.ViewHostAdapter;

import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui4.Callback;
import app.ui4.CanvasBounds;
import app.panel.PanelModel;
import app.text.Canvas2;
import app.input.KeyPress;
import app.input.MotionSample;
import logging.Logger;

public class DialogManager extends BaseDialogManager {
  private final PanelModel dialogState;
  protected final AbstractMapsDialog dialog;
  private final ViewHostAdapter menuHelper;
  private final Callback listener;
  /**
   * Stays -1 until setMessage is called, and is returned by getSelectedIndex.
   */
  private int messageCode = -1;
  private String messageText;
  
  public DialogManager(PanelModel dialogState, Callback listener, BaseMapsActivity activity) {
    super(activity);
    this.listener = listener;
    this.dialogState = dialogState;
    this.menuHelper = new ViewHostAdapter(activity);
    // Created last, after the state and listener are assigned, because createDialog reads the
    // state. The dialog constructors receive this manager while its dialog field is still unset.
    this.dialog = createDialog();    
  }
  
  private AbstractMapsDialog createDialog() {
    AbstractMapsDialog dialog = null;
    // Cases match by label, not by position, so types 6, 7, 8 and 13 still match even though they
    // follow default. Unlisted types get PanelDialog.
    switch (dialogState.type) {
      case 1:
        // Subtypes 2 and 13 share ChoiceDialog, and unlisted subtypes of type 1 get PanelDialog.
        switch (dialogState.subtype) {
          case 2: // fall through
          case 13:
            dialog = new ChoiceDialog(activity, this);
            break;
          case 4:
            dialog = new PhotoPickerView(activity, this);
            break;
          case 9:
            dialog = new PlaceListView(activity, this);
            break;  
          case 3:
            dialog = new TableDetailView(activity, this);
            break;
          case 16:
            dialog = new PanelDialog(activity, this);
            break;
          case 6:
            dialog = new MenuActionView(activity, this);
            break;
          case 7: 
            dialog = new ChoiceMenuDialog(activity, this);
            break;
          case 10:
            dialog = new ListMenuView(activity, this, false, true);
            break;
          case 8:
            dialog = new ListMenuView(activity, this, true, false);
            break;
          case 12:
            dialog = new HeaderChoiceDialog(activity, this);
            break;
          default:
            dialog = new PanelDialog(activity, this);
            break;
        }
        break;
      case 2:
        // Only subtype 2 of type 2 gets the list menu; other subtypes fall through to PanelDialog.
        if (2 == dialogState.subtype){
          dialog = new ListMenuView(activity, this, true, true);
          break;
          
        }
        // fall through...
      default:
        dialog = new PanelDialog(activity, this);
        break;

      case 6:
        dialog = new DateTimeDialog(activity, this);
        break;
      case 7:
        dialog = new RouteEditDialog(activity, this);
        break;
      case 8:
        dialog = new FormDialog(activity, this);
        break;
      case 13:
        // Subtype 1 passes false as the last argument, and every other subtype passes true.
        switch (dialogState.subtype) {
          case 1:
            dialog = new SimpleListView(activity, this, android.R.style.Theme, false);
            break;
          default:
            dialog = new SimpleListView(activity, this, android.R.style.Theme, true);
            break;
        }
        break;
    }
    return dialog;
  }
  
  @Override
  public int handlePointerEvent(MotionSample touch) {
    return -1;
  }
  
  public void setMessage(int messageCode, String messageText) {
    this.messageCode = messageCode;
    this.messageText = messageText;
  }

  @Override
  public void draw(CanvasBounds bounds) {
  }

  @Override
  public void draw(Canvas2 canvas2, int width, int height) {
  }

  /**
   * With no listener, the dialog is dismissed and false is returned. Any Throwable from the
   * listener or from the screen change is logged, the dialog is dismissed, and false is returned.
   * Otherwise the listener's answer is returned after the finished-screen check.
   */
  public boolean dispatchEvent(int actionId, int actionExtra, Object value) {
    if (listener != null) {
      try {
        boolean handled = listener.onResult(actionId, actionExtra, value);
        closeIfFinished();
        return handled;
      } catch (Throwable t) {
        Logger.log("AndroidDialog", t);
        dismissDialog();
      }
    } else {
      dismissDialog();
    }
    return false;
  }

  @Override
  public boolean handleKeyEvent(KeyPress keyPress) {
    return false;
  }

  /**
   * A dialog already showing is dismissed and shown again. The selection is set only after
   * showing, so a first show has already run populateContent through onCreate.
   */
  @Override
  public Dialog showDialog(int id) {
    if (dialog.isShowing()) {
      DialogHelper.dismissSafely(dialog);
    }
    DialogHelper.showSafely(dialog);
    dialog.setSelectedItem(id);
    return dialog;
  }

  /**
   * Reports active only while the dialog window exists and is active. Type 7, and type 1 with
   * subtype 2, 3 or 13, always report inactive.
   */
  @Override
  public boolean isDialogActive() {
    Window window = dialog.getWindow();
    boolean result = window != null && window.isActive();
    if (result) {
      switch (dialogState.type) {
        case 7:
          result = false;
          break;
        case 1:
          switch (dialogState.subtype) {
            case 2:
            case 3:
            case 13:
              result = false;
              break;
          }
          break;
      }
    }
    return result;
  }

  /**
   * With a listener, onDone runs and may finish the screen, which also closes it; the dialog is
   * not dismissed directly here. Without one, the dialog is simply dismissed.
   */
  public void closeDialog() {
    if (listener != null) {
      listener.onDone();
      closeIfFinished();
    } else {
      dismissDialog();
    }
  }

  /**
   * When the event ended the active screen (its isFinished), the screen closes and the one that
   * follows it opens, as the screens' results 1 and 2 ask.
   */
  private void closeIfFinished() {
    if (listener instanceof BaseNavState && ((BaseNavState) listener).isFinished()) {
      MainController screens = dialog.getAppState().getState().getMapController().getNavigator();
      if (listener == screens.getActiveScreen()) {
        screens.getNextScreenState();
      }
    }
  }

  @Override
  public boolean isAccepted(int itemKey) {
    return false;
  }

  @Override
  public String getMessage() {
    // Never returns null; the absence of a message is returned as an empty string.
    return messageText != null ? messageText : "";
  }

  @Override
  public int getSelectedIndex() {
    return messageCode;
  }

  /**
   * Returns the same dialog instance on every call, so it can be shown again later.
   */
  @Override
  public Dialog dismissDialog() {
    // Dismisses the dialog and returns it.
    DialogHelper.dismissSafely(dialog);
    return dialog;
  }

  /**
   * The rows change on the request thread, so the dialog shows them on the UI thread.
   */
  @Override
  public void refresh() {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        dialog.refreshContent();
      }
    });
  }

  @Override
  public PanelModel getModel() {
    return dialogState;
  }
}
