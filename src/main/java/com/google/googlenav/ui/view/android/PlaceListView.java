/*
 * Extends a menu dialog so that one kind of section, chosen by its PanelModel's type and subtype,
 * is drawn as a list of place entries with an expandable edit footer; other sections go to the
 * parent. createSectionView stores that section's model in state. getListModel,
 * getSelectedPanelData, refreshContent and bindTemplatesToFirstPanel read state, so they see
 * template data only after such a section is built. Template rows show left and right edge icons
 * from a ComponentSpec. Clicking the right icon opens the template label as a URL, and clicking
 * the single-file template dispatches an event to the manager.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.TextSpan;

import app.text.Image;

import graphics.BitmapImage;

import app.chatlist.ScreenModel;
import app.panel.PanelModel;
import app.dialog.HeaderModel;

/**
 * A view that shows a list of places.
 */
public class PlaceListView extends MenuDialogSelector {

    /**
     * The list view that contains the places.
     */
    private ListView listView;
    
    /**
     * The place-list section model kept by createSectionView; null until one is built.
     */
    private PanelModel state;
    /**
     * Binds the expandable edit footer; refreshContent asks it to refresh its text.
     */
    private ExpandableEditView helper;

    public PlaceListView(BaseMapsActivity activity,
            DialogManager controller) {
        super(activity, controller);
    }

    /**
     * Both icons and the label come from the template's title spec. The label is replaced only
     * when the spec has at least one key, so an empty spec keeps the layout's text.
     */
    private View bindItemView(View panel, HeaderModel item, int position) {
        ImageView image = (ImageView) panel.findViewById(R.id.TemplateImage);
        loadIcon(image, item.title);
        
        ImageView aux = (ImageView) panel.findViewById(R.id.TemplateEndIcon);
        loadAuxIcon(aux, item.title);
        aux.setOnClickListener(this);
        
        NamedKey[] items = item.title.items;
        if (items.length>0) {
            TextView textView = (TextView) panel.findViewById(R.id.TemplateLabel);
            textView.setText(StyledTextBuilder.buildText(items));
        }     
        return panel;
    }

    /**
     * Creates the view holding the list of places.
     *
     * @param data the list model to show.
     */
    private View createListView(ScreenModel data) {
        // Inflated with a null root, so it has no parent layout params until the caller adds it.
        LinearLayout view =
            (LinearLayout) getLayoutInflater().inflate(R.layout.place_list_entry_board, null);

        listView = (ListView) view.findViewById(R.id.List);
        addListHeader(getLayoutInflater(), getListModel(), listView);
        listView.setAdapter(new PlaceEntryAdapter(getContext(), data));
        bindListListeners(data, listView);
        // The empty view is looked up in the dialog's content, not in the view just inflated.
        listView.setEmptyView(findViewById(R.id.empty));
        
        view.setOnFocusChangeListener(helper);

        // Add the expandable edit as footer.
        View footerView = getLayoutInflater().inflate(R.layout.expandable_edit,
            null);
        // The footer row is inflated, bound to the section's header model through helper, and
        // appended as the list footer.
        helper = new ExpandableEditView(dialogManager, this,
            3);
        helper.bind(data.headerModel, footerView);
        listView.addFooterView(footerView);
        
        return view;
    }

    public static void loadIcon(ImageView image, ComponentSpec item) {
        TextSpan icon = item.leftEdge;
        // A missing edge, or an edge whose created image is not a BitmapImage, falls back to the
        // candidate marker, so the left icon always shows something.
        Image resource = (icon != null) ? icon.colorSource.createView(icon.source) : null;
        if ((resource != null) && (resource instanceof BitmapImage)) {
            Bitmap leftBitmap = ((BitmapImage) resource).getBitmap();
            image.setImageBitmap(leftBitmap);
        } else {
            image.setImageResource(R.drawable.marker_candidate);
        }
    }
    
    /**
     * Starts an ACTION_VIEW intent for the URL from the activity; the system picks the app that
     * handles it.
     */
    private void openUrl(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Unlike loadIcon, there is no fallback: without a bitmap edge, the right icon is removed from
     * layout.
     */
    public static void loadAuxIcon(ImageView image, ComponentSpec item) {
        TextSpan icon = item.rightEdge;
        Image resource = (icon != null) ? icon.colorSource.createView(icon.source) : null;
        if ((resource != null) && (resource instanceof BitmapImage)) {
            Bitmap leftBitmap = ((BitmapImage) resource).getBitmap();
            image.setImageBitmap(leftBitmap);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Requires state to be a DialogModel, as the cast shows.
     */
    private HeaderModel getSelectedPanelData() {
        return ((DialogModel) state).template;
    }

    /** {@inheritDoc} */
    @Override
    protected View createTemplateView(LayoutInflater inflater,
            HeaderModel template, int viewId) {
        // The row and, through bindItemView, its end icon both send clicks to this object.
        View view = inflater.inflate(R.layout.modal_menu_template, null);
        view.setOnClickListener(this);
        return bindItemView(view, template, viewId);
    }

    /** {@inheritDoc} */
    @Override
    protected View createSectionView(PanelModel dialogData) {
        View view;
        
        // Only a section with type 1 and subtype 9 becomes a place list, and it must then be a
        // ScreenModel for the cast below.
        if ((dialogData.type == 1)
                && (dialogData.subtype == 9)) {
            state = dialogData;
            view = createListView((ScreenModel) dialogData);
        } else {
            view = super.createSectionView(dialogData);
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.single_file_template:
                this.dialogManager.dispatchEvent(413, -1, null);
                break;
            case R.id.TemplateEndIcon:
                // inspect current template data to find out which url it points to
                HeaderModel data = getSelectedPanelData();
                // The template title's label is used as the URL.
                if (data != null) {
                    openUrl(data.title.label);
                }
                break;
            default:
        }
    }

    @Override
    public void refreshContent() {
        // Only a place-list section rebuilds here: the footer text is refreshed and a new adapter
        // replaces the old one instead of being notified. The parent refresh runs for every
        // section type.
        if (state instanceof ScreenModel) {
            helper.refreshText();
            findListView().setAdapter(new PlaceEntryAdapter(getContext(), (ScreenModel) state));
        }
        super.refreshContent();
    }
    
    @Override
    protected void bindTemplatesToFirstPanel() {
        HeaderModel data = getSelectedPanelData();
        if (data != null) {
            // Initially shows the first panel.
            View tab1 = findViewById(R.id.single_file_template);
            // The whole content view, not only the tab, now sends clicks to this object.
            this.contentView.setOnClickListener(this);
            bindItemView(tab1, data, state.subtype);
        }
    }

    @Override
    protected ListView findListView() {
        // Returns the list built by createListView, or null before one exists.
        return listView;
    }
    
    protected DialogModel getListModel() {
        return (DialogModel) state;
    }
}
