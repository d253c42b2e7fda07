/*
 * Shows a modal list dialog from the DialogModel held by the DialogManager. populateContent sets
 * the layout from getLayoutId, then fills the title, templates, style icon, an optional row of
 * four action slots, the item list, subtitle, an optional web footer, badge and buttons. List row
 * clicks arrive in onItemClick, which hands the row's ComponentSpec to handleItem and reports the
 * position to the manager. onViewClicked maps a clicked view's id to a button, action or subtitle
 * spec, handles it and then hides the dialog. refreshContent tells the list adapter to redraw
 * after the model changes, without rebuilding the window.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.StyledTextBuilder;
import com.google.googlenav.ui.android.TemplateView;

import app.ui4.ComponentSpec;
import app.ui4.UiHelper;

import graphics.BitmapImage;

import app.dialog.HeaderModel;

/**
 * Choice dialog.
 */
public class ChoiceDialog extends AbstractMapsDialog implements AdapterView.OnItemClickListener {

    /**
     * Uses the platform dialog theme; the three-argument constructor lets a caller choose another
     * style.
     */
    public ChoiceDialog(BaseMapsActivity activity, DialogManager dialogManager) {
        super(activity, dialogManager, android.R.style.Theme_Dialog);
    }

    public ChoiceDialog(BaseMapsActivity activity, DialogManager dialogManager, int style) {
        super(activity, dialogManager, style);
    }

    /**
     * Fills one action slot from a ComponentSpec. A null panel (an id absent from the layout) is
     * skipped and a null item hides the slot. Otherwise the icons are set only for the edges the
     * spec has, the slot gets the list selector background, becomes visible, sends clicks to this
     * dialog and follows the spec's enabled flag.
     */
    private void bindItem(View panel, ComponentSpec item) {
        if (panel == null) {
            return;
        }
        if (item == null) {
            panel.setVisibility(View.GONE);
        } else {
            if (item.hasLeftEdge()) {
                // Assumes the edge image is a BitmapImage; any other image type fails this cast.
                Bitmap img = ((BitmapImage) item.leftEdge.bitmap).getBitmap();
                ImageView image = (ImageView) panel.findViewById(R.id.ItemImage);
                image.setImageBitmap(img);
            }
            if (item.hasRightEdge()) {
                Bitmap img = ((BitmapImage) item.rightEdge.bitmap).getBitmap();
                ImageView image = (ImageView) panel.findViewById(R.id.ItemEndIcon);
                image.setImageBitmap(img);
            }
            TextView textView = (TextView) panel.findViewById(R.id.ItemLabel);
            textView.setText(StyledTextBuilder.buildText(item.items));
            // An item whose styled text comes out empty shows no label at all.
            textView.setVisibility(textView.length() > 0 ? View.VISIBLE : View.GONE);
            // Each slot loads its own selector drawable, because a drawable keeps per-view state
            // and one instance is not meant to be set on several views.
            Drawable listSelector = getContext().getResources().getDrawable(R.drawable.droid_list_selector);
            listSelector.setDither(true);
            panel.setBackgroundDrawable(listSelector);
            panel.setVisibility(View.VISIBLE);
            panel.setOnClickListener(this);
            // Set after the click listener, so a disabled spec leaves the slot visible but not
            // clickable.
            panel.setEnabled(item.isEnabled());
        }
    }

    /** Sets the footer height for the current orientation. */
    private void sizeForOrientation(View webView) {
        // Portrait gets the taller footer. On a 480x800 display the height exceeds the width,
        // giving 280. Turned to landscape (800x480), it gives 170. The value goes straight into
        // the layout params in pixels and takes effect on the next layout pass.
        int height =
        (getWindow().getWindowManager().getDefaultDisplay().getHeight() >
            getWindow().getWindowManager().getDefaultDisplay().getWidth())
            ? 280 : 170;
        webView.getLayoutParams().height = height;
    }

    /**
     * Enables the three buttons of the button bar and makes them focusable.
     */
    void handlePageFinished() {
        // Handed to the PageFinishedWebViewClient that populateContent gives this dialog. It
        // enables all three buttons and makes them focusable, whether or not populateContent bound
        // an item to each.
        ViewGroup buttonBar = (ViewGroup) findViewById(R.id.buttons);
        buttonBar.findViewById(R.id.button_top).setEnabled(true);
        buttonBar.findViewById(R.id.button_top).setFocusable(true);
        buttonBar.findViewById(R.id.button_center).setEnabled(true);
        buttonBar.findViewById(R.id.button_center).setFocusable(true);
        buttonBar.findViewById(R.id.button_bottom).setEnabled(true);
        buttonBar.findViewById(R.id.button_bottom).setFocusable(true);
    }

    private DialogModel getListModel() {
        // Returns null when the manager holds another model type, instead of failing on the cast.
        return (dialogManager.getModel() instanceof DialogModel)
            ? (DialogModel) dialogManager.getModel() : null;
    }

    @Override
    protected void onViewClicked(View view) {
        DialogModel model = getListModel();

        // Each known id maps to one ComponentSpec of the model; an id that matches none handles
        // nothing.
        if (view.getId() == R.id.button_top) {
            handleItem(model.buttons.first);
        } else if (view.getId() == R.id.button_center) {
            handleItem(model.buttons.second);
        } else if (view.getId() == R.id.button_bottom) {
            handleItem(model.buttons.third);
        } else if (view.getId() == R.id.model_subtitle) {
            handleItem(model.subtitle);
        } else if (view.getId() == R.id.action_1) {
            handleItem(model.actions.first);
        } else if (view.getId() == R.id.action_2) {
            handleItem(model.actions.second);
        } else if (view.getId() == R.id.action_3) {
            handleItem(model.actions.third);
        } else if (view.getId() == R.id.action_4) {
            handleItem(model.actions.fourth);
        }

        // Every click handled here closes the dialog, including clicks whose id matched nothing.
        hide();
    }

    /**
     * Creates adapter and binds the list according to style of modal dialog.
     */
    protected void setupList(ListView list, DialogModel model) {
        // Multi-choice lists show one checked row. The model's selectedIndex is offset by the
        // header count because setItemChecked positions include header views: with one header and
        // selectedIndex 2, position 3 is checked.
        if (model.multiChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new CheckedItemAdapter(model, dialogManager));
            list.setItemChecked(model.selectedIndex + list.getHeaderViewsCount(), true);
        } else {
            // Plain lists use template rows. setItemsCanFocus lets focusable children inside a row
            // take focus instead of the whole row.
            list.setAdapter(new TemplateListAdapter(model, dialogManager));
            list.setItemsCanFocus(true);
        }
    }

    /**
     * Shows and binds the list of items, as specified by the provided model.
     */
    protected void showList(DialogModel model) {
        // setupList is the override point: HeaderChoiceDialog adds its header view there and then
        // calls this class's version, which sets the adapter.
        ListView list = (ListView) findViewById(R.id.ModalItemList);
        setupList(list, model);

        // Set up list selection events.
        list.setOnItemClickListener(this);
        // Starts at the first position, which is the header row when a subclass added one.
        list.setSelection(0);

    }

    /** Sets up template views. */
    protected void showTemplates(HeaderModel templates) {
        ((TemplateView) findViewById(R.id.panel_left)).bind(templates.title);
        ((TemplateView) findViewById(R.id.panel_right)).bind(templates.body);
    }

    /**
     * Populates the window with content from the dialog model.
     */
    @Override
    protected void populateContent() {
        // Casts without the instanceof check that getListModel makes, so this dialog requires its
        // model to be a DialogModel.
        final DialogModel model = (DialogModel) dialogManager.getModel();
        getWindow().setBackgroundDrawableResource(R.drawable.modal_frame_background);
        // requestWindowFeature must be called before setContentView, so it has to stay ahead of
        // the layout call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Attach base layout for the list view.
        setContentView(getLayoutId());

        // Title bar text.
        if (model.title != null) {
            ((TextView) findViewById(R.id.dialogTitle)).setText(StyledTextBuilder.withIcons(model.title));
        }

        // Templates
        if (model.template != null) {
            // HeaderChoiceDialog overrides showTemplates to do nothing because it binds the same
            // template into a list header instead.
            showTemplates(model.template);
        }

        // Paint the card icon.
        ImageView iconView = (ImageView) findViewById(R.id.dialogIcon);
        // Style 0 hides the icon but keeps its space, 1 removes it from layout, 3 and 4 each show
        // their own drawable, and any other value, 2 included, shows the default small icon.
        switch (model.style) {
            case 0:
                iconView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iconView.setVisibility(View.GONE);
                break;
            case 3:
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ugc_external);
                break;
            case 4:
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ugc_map_user);
                break;
            default:
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.map_droid_icon_small);
                break;
        }

        // Paint, if present, the action row.
        if (model.actions != null) {
            ViewGroup accessoryRow =
                (ViewGroup) findViewById(R.id.modal_action_row);
            // The row appears only if the layout has it and at least one of the four actions is
            // non-null; bindItem hides the slots whose action is null.
            if ((accessoryRow != null) && ((model.actions.first != null)
                || (model.actions.second != null)
                || (model.actions.third != null)
                || (model.actions.fourth != null))) {

                View firstAction = accessoryRow.findViewById(R.id.action_1);
                bindItem(firstAction, model.actions.first);

                View secondAction = accessoryRow.findViewById(R.id.action_2);
                bindItem(secondAction, model.actions.second);

                View thirdAction = accessoryRow.findViewById(R.id.action_3);
                bindItem(thirdAction, model.actions.third);

                View fourthAction = accessoryRow.findViewById(R.id.action_4);
                bindItem(fourthAction, model.actions.fourth);

                accessoryRow.setVisibility(View.VISIBLE);
            }
        }

        // Bind the item list.
        showList(model);

        // Paint the sub-label, if present.
        if (model.subtitle != null) {
            // The subtitle is clickable, and onViewClicked sends its id to handleItem with
            // model.subtitle.
            findViewById(R.id.model_subtitle_panel).setVisibility(View.VISIBLE);
            TextView message = (TextView) findViewById(R.id.model_subtitle);
            message.setText(StyledTextBuilder.buildText(model.subtitle.items));
            message.setOnClickListener(this);
        }

        // If the footer is present, paint it.
        boolean showButtons = true;
        // showButtons stays true unless a footer asks to hide buttons, and setupButton reads it
        // below, so the footer must be handled before the buttons.
        if (model.footer != null) {
            // The stub comes from the content view just set, so each populateContent call inflates
            // a fresh one; a stub is replaced in the hierarchy once inflated.
            ViewStub footerStub = (ViewStub) findViewById(R.id.modal_footer_stub);
            ViewGroup footerWebView = (ViewGroup) footerStub.inflate();
            loadFooterContent(footerWebView, model.footer,
                new PageFinishedWebViewClient(this));

            sizeForOrientation(footerWebView);
            footerWebView.setVisibility(View.VISIBLE);
            showButtons = !model.footer.hideButtons;
        }

        // Show the badge panel when the dialog has a badge and exactly one item.
        if (model.showBadge && (model.size() == 1)) {
            View banner = findViewById(R.id.modal_dialog_badge_panel);
            banner.setVisibility(View.VISIBLE);
        }

        // Lastly, if buttons are present, paint them.
        if (model.buttons != null) {
            ViewGroup buttonBar = (ViewGroup) findViewById(R.id.buttons);

            Button button1 = (Button) buttonBar.findViewById(R.id.button_top);
            setupButton(button1, model.buttons.first, showButtons, this);

            Button button2 = (Button) buttonBar.findViewById(R.id.button_center);
            setupButton(button2, model.buttons.second, showButtons, this);

            Button button3 = (Button) buttonBar.findViewById(R.id.button_bottom);
            setupButton(button3, model.buttons.third, showButtons, this);
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            // Without buttons, the status panel is shown in their place.
            findViewById(R.id.modal_dialog_status_panel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Notifies the list's adapter that its data has changed.
     */
    @Override
    public void refreshContent() {
        // addHeaderView makes the ListView wrap its adapter in a HeaderViewListAdapter, so the
        // loop unwraps down to the inner adapter before calling notifyDataSetChanged. An adapter
        // that does not extend BaseAdapter is left untouched.
        View view = findViewById(R.id.ModalItemList);
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            ListAdapter listAdapter = listView.getAdapter();
            // Unwrap any HeaderViewListAdapter.
            while (listAdapter instanceof HeaderViewListAdapter) {
                listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
            }
            if (listAdapter instanceof BaseAdapter) {
                ((BaseAdapter) listAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Subclasses may return another layout, which must still contain the ids that populateContent
     * casts without checking.
     */
    protected int getLayoutId() {
        return R.layout.modal_dialog_list;
    }

    /** {@inheritDoc} */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter here is the wrapping one when headers exist, so the position counts header
        // rows. A header added with addHeaderView(view) has null data, so clicking it is skipped
        // by the null check.
        ComponentSpec pageItem = (ComponentSpec) ((ListView) parent).getAdapter().getItem(position);
        if ( pageItem != null ) {
            handleItem(pageItem);
            // After handleItem, the manager records the clicked position and the item's joined
            // labels, and onAfterClick runs last.
            dialogManager.setMessage(position, UiHelper.joinLabels(pageItem.items));
            onAfterClick();
        }
    }
}
