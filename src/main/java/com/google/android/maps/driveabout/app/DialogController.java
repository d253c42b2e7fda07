/*
 * Owns the app's dialogs and keeps them from piling up. showCheckBoxAlert, showConfirm,
 * showRouteDialog and showOptions first dismiss their own earlier dialog, and every show method
 * does nothing while an alert dialog exists. The progress dialog is created once and reused,
 * tracked by the message id it shows. showAlert clears every other dialog before it appears.
 * isCheckBoxChecked reads the box from the latest check-box dialog. Cancel and key listeners set
 * through setListeners reach the progress dialog the next time its message changes.
 */
package com.google.android.maps.driveabout.app;

import com.google.android.apps.maps.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import navigation2.StopInfo;

/**
 * Controller for various dialogs.
 */
public class DialogController {
  private final ProgressDialog progressDialog;
  /**
   * -1 means the progress dialog is not showing; any other value is the string id of the message
   * on screen.
   */
  private int progressMessageId = -1;
  private Context context;
  private MapOptionsDialog routeDialog;
  private Dialog optionsDialog;
  private Dialog errorDialog;
  private Dialog alertDialog;

  private Dialog confirmDialog;
  private Dialog checkBoxDialog;
  /**
   * Both listeners serve only the progress dialog; they are set through setListeners and applied
   * only when showProgress changes the message.
   */
  private DialogInterface.OnCancelListener cancelListener;
  private DialogInterface.OnKeyListener keyListener;
  private CheckBox checkBox;

  public DialogController(Context context) {
    this.context = context;
    progressDialog = new ProgressDialog(context);
  }

  // Whether no alert dialog is showing.
  private boolean isNoAlertShowing() {
    return alertDialog == null;
  }

  /**
   * Clears every dialog kind except the alert itself; each dismiss call does nothing when its
   * dialog is absent.
   */
  public void dismissAll() {
    dismissProgress();
    dismissOptions();
    dismissRoute();
    dismissError();
    dismissCheckBox();
    dismissConfirm();
  }

  public void showProgress(int messageId) {
    if (isNoAlertShowing()) {
      // Asking again for the message already shown does nothing, so repeated calls neither re-show
      // the dialog nor reset its listeners; a different id swaps the text on the same dialog.
      if (progressMessageId != messageId) {
        progressMessageId = messageId;
        progressDialog.setMessage(
            RouteTextFormatter.styleTextMedium(context, messageId));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (cancelListener != null) {
          progressDialog.setOnCancelListener(cancelListener);
        }
        if (keyListener != null) {
          progressDialog.setOnKeyListener(keyListener);
        }
        progressDialog.show();
      }
    }
  }

  /**
   * Shows an alert with a single button.
   * @param title The string id of the title.
   * @param message The string id of message to show in alert.
   * @param buttonText The string id of the text of the button to show.
   * @param clickListener The onClickListener to notify when button is clicked.
   * @param cancelListener If non-null, the dialog is cancellable and this listener is
   *   notified when it is cancelled; otherwise the dialog cannot be cancelled.
   */
  public void showAlert(int title, int message, int buttonText,
      DialogInterface.OnClickListener clickListener,
      DialogInterface.OnCancelListener cancelListener) {
    if (alertDialog == null) {
      // Any other dialog is dismissed so the alert is the only one on screen.
      dismissAll();
      AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonText, clickListener);
      // Without a cancel listener the alert cannot be cancelled, for example by the back key.
      if (cancelListener != null) {
        builder.setOnCancelListener(cancelListener);
       } else {
         builder.setCancelable(false);
       }
      alertDialog = builder.create();
      alertDialog.show();
    }
  }

  void setListeners(DialogInterface.OnCancelListener cancelListener,
      DialogInterface.OnKeyListener keyListener) {
    this.cancelListener = cancelListener;
    this.keyListener = keyListener;
  }

  public void showCheckBoxAlert(DialogInterface.OnClickListener yesListener,
      DialogInterface.OnCancelListener cancelListener) {
    if (isNoAlertShowing()) {
      // Drops the previous check-box dialog and its box so isCheckBoxChecked reads only the new
      // one.
      dismissCheckBox();

      // inflate checkbox view.
      View checkboxView = LayoutInflater.from(context)
          .inflate(R.layout.alert_checkbox, null);
      checkBox = (CheckBox) checkboxView.findViewById(R.id.alert_checkbox);

      checkBoxDialog = new AlertDialog.Builder(context)
          .setView(checkboxView)
          .setTitle(R.string.checkbox_title)
          .setPositiveButton(R.string.yes, yesListener)
          .setNegativeButton(R.string.no, new CancelDelegateClickListener(this, cancelListener))
          .setOnCancelListener(cancelListener)
          .create();
      checkBoxDialog.show();
    }
  }

  public void showConfirm(DialogInterface.OnClickListener yesListener,
      DialogInterface.OnCancelListener cancelListener,
      DialogInterface.OnClickListener retryListener) {
    if (isNoAlertShowing()) {
      dismissConfirm();

      AlertDialog.Builder builder = new AlertDialog.Builder(context)
          .setMessage(R.string.confirm_message)
          .setTitle(R.string.confirm_title)
          .setPositiveButton(R.string.discard_changes, yesListener)
          .setOnCancelListener(cancelListener);
      // The Retry button appears only when a retry listener is given; otherwise the dialog has
      // just the discard button.
      if (retryListener != null) {
        builder.setNegativeButton(R.string.retry, retryListener);
      }
      confirmDialog = builder.create();
      confirmDialog.show();
    }
  }

  public void showRouteDialog(NamedTreeNode start, NamedTreeNode end, boolean showHomeOption,
      boolean showWorkOption, NavigationStateListener listener) {
    if (isNoAlertShowing()) {
      dismissRoute();
      routeDialog = new MapOptionsDialog(context, start, end,
          showHomeOption, showWorkOption, listener);
      routeDialog.show();
    }
  }

  public void showOptions(StopInfo[] options,
                          boolean canSkip,
                          NavigationCallbacks callback) {
    if (isNoAlertShowing()) {
      dismissOptions();
      final AlertDialog.Builder builder =
          new AlertDialog.Builder(context);
      final int numOptions;
      // When the user may skip, the title is two styled lines, a large heading and a small grey
      // description, and every option is listed; otherwise a plain title is used and the adapter
      // is given a count of 4.
      if (canSkip) {
        Resources resources = context.getResources();
        SpannableStringBuilder titleBuilder =
            new SpannableStringBuilder(resources.getString(R.string.options_title_choose_route));
        titleBuilder.setSpan(
            new TextAppearanceSpan(context,
              android.R.style.TextAppearance_Large),
              0, titleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.append("\n");
        // Records where the second line begins so its span covers only the description, not the
        // newline or the heading.
        int secondLineStart = titleBuilder.length();
        titleBuilder.append(resources.getString(R.string.options_title_description));
        titleBuilder.setSpan(
            new TextAppearanceSpan(context,
              R.style.TextAppearanceSmallGrey),
              secondLineStart,
              titleBuilder.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleBuilder);
        numOptions = options.length;
      } else {
        builder.setTitle(R.string.options_title);
        numOptions = 4;
      }
      final PlaceListAdapter adapter =
          new PlaceListAdapter(context, options, numOptions,
              !canSkip,
              !canSkip);
      builder.setIcon(R.drawable.ic_dialog_settings);
      builder.setOnCancelListener(new OptionCancelListener(this, callback));
      // Taps go to OptionClickListener, which maps the row to a search request or the chosen
      // StopInfo; cancelling goes to OptionCancelListener.
      builder.setAdapter(adapter,
          new OptionClickListener(this, adapter, callback, options));
      optionsDialog = builder.create();
      optionsDialog.show();
    }
  }

  public void dismissProgress() {
    // Resetting to -1 lets the next showProgress show the dialog again, even with the same
    // message.
    if (progressMessageId != -1) {
      progressDialog.dismiss();
      progressMessageId = -1;
    }
  }

  public void dismissOptions() {
    if (optionsDialog != null) {
      optionsDialog.dismiss();
      optionsDialog = null;
    }
  }

  public void dismissRoute() {
    if (routeDialog != null) {
      routeDialog.dismiss();
      routeDialog = null;
    }
  }

  public void ensureNoAlert() {
    if (isNoAlertShowing()) {
    }
  }

  public void dismissError() {
    if (errorDialog != null) {
      errorDialog.dismiss();
      errorDialog = null;
    }
  }

  public void dismissConfirm() {
    if (confirmDialog != null) {
      confirmDialog.dismiss();
      confirmDialog = null;
    }
  }

  public void dismissCheckBox() {
    if (checkBoxDialog != null) {
      checkBoxDialog.dismiss();
      checkBoxDialog = null;
      // The box is cleared along with its dialog, so isCheckBoxChecked then returns false.
      checkBox = null;
    }
  }

  public boolean isCheckBoxChecked() {
    return checkBox != null && checkBox.isChecked();
  }
}
