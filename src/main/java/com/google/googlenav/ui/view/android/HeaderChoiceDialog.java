package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.TemplateView;

import app.dialog.HeaderModel;

/**
 * Choice dialog with headers for templates.
 */
public class HeaderChoiceDialog extends ChoiceDialog {

    public HeaderChoiceDialog(BaseMapsActivity activity, DialogManager dialogManager) {
        super(activity, dialogManager);
    }

    /**
     * Creates adapter and binds the list according to style of modal dialog.
     * If a template list header is present, then it's bound.
     */
    @Override
    protected void setupList(ListView list, DialogModel model) {
        // The header goes in before super.setupList sets the adapter, because older Android
        // versions reject addHeaderView after setAdapter.
        if (null != model.template) {
            HeaderModel template = model.template;
            LinearLayout header =
                (LinearLayout) getLayoutInflater().inflate(
                    R.layout.board_entry_card_list_header, null);
            TemplateView leftTemplate = (TemplateView) header.findViewById(R.id.panel_left);
            TemplateView rightTemplate = (TemplateView) header.findViewById(R.id.panel_right);
            leftTemplate.bind(template.title);
            rightTemplate.bind(template.body);
            list.addHeaderView(header);
        }
        // ChoiceDialog offsets the checked item by the header count added here.
        super.setupList(list, model);
    }

    /**
     * Does not bind templates to top of page.
     */
    @Override
    protected void showTemplates(HeaderModel templates) {
        // Don't need to do anything here since we're already binding the list header.
    }

    /** {@inheritDoc} */
    @Override
    protected void populateContent() {
        // Only delegates. The header templates are bound through the setupList override that
        // showList reaches.
        super.populateContent();
    }
}
