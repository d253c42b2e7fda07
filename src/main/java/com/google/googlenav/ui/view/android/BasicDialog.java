/*
 * Builds a dialog manager from a model, controller and activity by passing all three to
 * DialogManager, and ignores page selection because onSelected does nothing.
 */
package com.google.googlenav.ui.view.android;

import app.dialog.DialogModel;
import com.google.googlenav.android.BaseMapsActivity;

import app.ui4.Callback;

import models.PageListener;

public class BasicDialog extends DialogManager implements PageListener {

    public BasicDialog(DialogModel model,
            Callback controller, BaseMapsActivity activity) {
        super(model, controller, activity);
    }

    @Override
    public void onSelected(int choice) {
    }
}
