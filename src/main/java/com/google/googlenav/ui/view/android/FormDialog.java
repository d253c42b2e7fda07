/*
 * Builds a form dialog from a DialogSpec. populateContent inflates the modal layout and adds one
 * control per item: a spinner for a nested DialogModel and a checkbox for a ComponentSpec, each
 * preset from the matching entry in values. The controls list keeps the widgets in order so
 * saveValues can copy each widget's current value back into values by index. Submit saves and then
 * handles the submit item; cancel handles the cancel item without saving.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.ui4.ComponentSpec;

import dialog.DialogSpec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Form dialog.
 */
public class FormDialog extends AbstractMapsDialog {

    public FormDialog(BaseMapsActivity activity, DialogManager dialogManager){
        super(activity, dialogManager);
    }

    /**
     * Checked maps to 1 and unchecked to 0, the same encoding addCheckBox reads when it presets
     * the box.
     */
    private static int getCheckValue(CheckBox control) {
        return control.isChecked() ? 1 : 0;
    }
    private static int getSpinnerValue(Spinner control) {
        return control.getSelectedItemPosition();
    }


    /**
     * Created anew in each populateContent; index i holds the widget whose value saveValues writes
     * to values[i].
     */
    private List controls;

    /**
     * Any other item type adds no control, which leaves controls shorter than the number of items
     * read.
     */
    private void addControl(Object item, int value) {
        if (item instanceof DialogModel) {
            addSpinner((DialogModel) item, value);
        } else if (item instanceof ComponentSpec) {
            addCheckBox((ComponentSpec) item, value);
        }
    }

    private void addSpinner(DialogModel choice, int value) {
        LinearLayout dynamicControlsContainer = (LinearLayout) findViewById(R.id.dynamic_controls);
        // Inflating with a root attaches the new layout to the container and returns the container
        // rather than the new view, so the added row is taken as the container's last child.
        getLayoutInflater().inflate(R.layout.modal_dropdown_combobox, dynamicControlsContainer);

        ViewGroup dropdown = (ViewGroup) dynamicControlsContainer.getChildAt(
            dynamicControlsContainer.getChildCount() - 1);

        TextView label = (TextView) dropdown.findViewById(R.id.dropdown_label);
        label.setText(choice.title);

        Spinner spinner = (Spinner) dropdown.findViewById(R.id.dropdown_selector);
        spinner.setAdapter(new SpinnerItemAdapter(choice, dialogManager));
        spinner.setVisibility(View.VISIBLE);
        spinner.setPrompt(choice.title);
        // The stored value is used as the spinner position, so it must lie within the choice's
        // item range.
        spinner.setSelection(value);

        controls.add(spinner);
    }

    private void addCheckBox(ComponentSpec item, int value) {
        LinearLayout dynamicControlsContainer = (LinearLayout) findViewById(R.id.dynamic_controls);
        getLayoutInflater().inflate(R.layout.modal_checkbox, dynamicControlsContainer);

        ViewGroup checkboxContainer = (ViewGroup) dynamicControlsContainer.getChildAt(
            dynamicControlsContainer.getChildCount() - 1);

        CheckBox checkbox = (CheckBox) checkboxContainer.findViewById(R.id.form_checkbox);
        checkbox.setText(StyledTextBuilder.buildText(item.items));
        // Only a value of exactly 1 checks the box; 0 or any other number leaves it unchecked.
        checkbox.setChecked(value == 1);

        controls.add(checkbox);
    }


    /**
     * controls is expected to hold only spinners and checkboxes; any other view throws.
     */
    private static int getControlValue(View control) {
        if (control instanceof Spinner) {
            return getSpinnerValue( (Spinner) control );
        }
        if (control instanceof CheckBox) {
            return getCheckValue((CheckBox) control);
        }
        throw new IllegalStateException("unexpected view type");
    }

    private void saveValues() {
        DialogSpec model = getFormState();

        // Loops over values, so it needs at least values.length controls; with fewer, controls.get
        // throws.
        for (int i = 0; i < model.values.length; i++) {
            model.values[i] = getControlValue((View) controls.get(i));
        }
    }

    private DialogSpec getFormState() {
        return (DialogSpec) dialogManager.getModel();
    }

    @Override
    protected void onViewClicked(View view) {
        DialogSpec model = getFormState();

        // Cancel handles the cancel item without reading the widgets. Submit first copies the
        // widgets into values so the submit handler sees the edits. button_x and button_rt_caret
        // do nothing, and any other id hides the dialog.
        switch (view.getId()) {
            case R.id.button_cancel:
                handleItem(model.cancel);
                break;
            case R.id.button_submit:
                saveValues();
                handleItem(model.submit);
                break;
            case R.id.button_x:
            case R.id.button_rt_caret:
                break;
            default:
                hide();
        }
    }

    @Override
    protected void populateContent() {
        // Reset on every populate, so a rebuilt content view does not keep widgets from an earlier
        // one.
        controls = new ArrayList();
        DialogSpec model = getFormState();

        setContentView(R.layout.modal_dialog);

        if (model.title != null) {
            setTitle(model.title);
        }

        int count = model.keys.length;
        Enumeration controlItems = model.controlItems.elements();
        // Stops at whichever runs out first, keys or controlItems; values must have an entry for
        // each control added.
        for (int i = 0; i < count && controlItems.hasMoreElements(); i++) {
            Object item = controlItems.nextElement();
            addControl(item, model.values[i]);
        }

        // model.submit and model.cancel are used directly, so the spec must supply both.
        bindButtonItems(R.id.button_submit, model.submit.items, this);
        bindButtonItems(R.id.button_cancel, model.cancel.items, this);
    }


}
