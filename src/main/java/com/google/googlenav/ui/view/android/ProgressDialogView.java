/*
 * Shows a MessageModel as an indeterminate spinner dialog or as a plain alert without buttons,
 * depending on dialogType. The platform dialog is built on the first showDialog and reused until
 * dismissDialog clears it, so showing again after a dismiss builds a fresh one. A Back press calls
 * the controller's onDone and is consumed. The base manager's drawing and input hooks are no-ops
 * or return fixed values.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.MessageModel;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.maps.MapsActivity;
import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.DialogHelper;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.input.KeyPress;
import app.input.MotionSample;
import app.text.Canvas2;
import app.ui4.Callback;
import app.ui4.CanvasBounds;

import app.panel.PanelModel;

/**
 * Progress or message dialog box, without buttons.
 */
public class ProgressDialogView extends BaseDialogManager implements
    DialogInterface.OnKeyListener {

  /**
   * Created lazily in showDialog and cleared in dismissDialog, so the next show builds a new
   * dialog.
   */
  private AlertDialog dialog;
  private final Callback controller;

  private final MessageModel model;

  public ProgressDialogView(MessageModel model,
      Callback controller, BaseMapsActivity activity) {
    super(activity);
    this.controller = controller;
    this.model = model;
  }

  private void createDialog() {
    // dialogType 1 gives a spinning ProgressDialog; any other value gives an AlertDialog with the
    // same title and message but no buttons.
    if (model.dialogType == 1) {
      dialog = new ProgressDialog(activity);
      ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
      ((ProgressDialog) dialog).setIndeterminate(true);
      dialog.setTitle(model.title);
      dialog.setMessage(StyledTextBuilder.buildText(model.content.items));
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(model.title);
      builder.setMessage(StyledTextBuilder.buildText(model.content.items));
      dialog = builder.create();
    }
    // Both kinds share this key listener, which handles Back.
    dialog.setOnKeyListener(this);
  }

  @Override
  public void draw(Canvas2 canvas, int evcode, int experience) {
  }

  @Override
  public void draw(CanvasBounds canvas) {
  }

  @Override
  public Dialog showDialog(int id) {
    // Reuses the existing dialog if it has not been dismissed through dismissDialog.
    if (dialog == null) {
      createDialog();
    }
    DialogHelper.showSafely(dialog);
    MapsActivity.onFocusGained(0);
    return dialog;
  }

  @Override
  public boolean isAccepted(int id) {
    return false;
  }

  @Override
  public int handlePointerEvent(MotionSample evcode) {
    return -1;
  }

  @Override
  public boolean handleKeyEvent(KeyPress code) {
    return false;
  }

  @Override
  public String getMessage() {
    return "";
  }

  @Override
  public int getSelectedIndex() {
    return -1;
  }


  /**
   * Dismisses the dialog.
   *
   * @return the dismissed dialog, or null if there was none.
   */
  @Override
  public Dialog dismissDialog() {
    Dialog d = null;
    // A repeated call finds dialog null and returns null without touching any platform dialog.
    if (dialog != null) {
      DialogHelper.dismissSafely(dialog);
      d = dialog;
      dialog = null;
    }
    return d;
  }

  @Override
  public PanelModel getModel() {
    return model;
  }

  /** {@inheritDoc} */
  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

    // Back is consumed on both the down and up events, so the dialog's default cancel never runs.
    // onDone fires only on the down event, once per press.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        controller.onDone();
      }
      return true;
    } else {
      return false;
    }
  }
}
