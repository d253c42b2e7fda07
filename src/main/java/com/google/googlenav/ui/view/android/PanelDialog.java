/*
 * Builds a dialog whose content view depends on the panel model's type: a list with an optional
 * template header and up to three buttons, a tab host whose tab contents are built on demand, a
 * scrolling text panel, a status panel with progress bars, or a template panel. populateContent
 * chooses the title mode and content view once, and refreshContent later updates list adapters,
 * titles and header templates in place. List clicks, long clicks and selections all go through
 * handleItemSelection, which records the selected item and sends a message to the dialog manager
 * before any action runs. For tabbed models, the current tab and per-tab list positions are kept
 * in selectedIndexes and savedTabIndex.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.core.AppContext;
import app.dialog.DialogModel;
import logging.Logger;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.EditableTemplateView;
import com.google.googlenav.ui.android.StyledTextBuilder;
import com.google.googlenav.ui.android.TemplateView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Pattern;

import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.ItemInfo;
import app.ui4.NamedKey;
import app.ui4.TypeTag;
import app.ui4.UiHelper;
import app.model.NavSettings;
import app.model.StringTable;
import app.factory.ComponentFactory;
import app.input.MenuItem2;
import graphics.BitmapImage;
import map.MapRefresher;
import app.panel.PanelModel;
import app.panel.XmlDoc;
import app.panel.RatingRow;
import app.panel.SummaryModel;
import app.panel.MenuGroup;
import app.dialog.HeaderModel;
import app.panel.TextModel;
import app.panel.LinkItem;
import app.panel.ItemList;
import app.panel.RowItem;

/**
 * Dialog that renders a panel model as a list, tab host, text panel or
 * template panel.
 */
public class PanelDialog extends AbstractMapsDialog implements
    View.OnClickListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
    TabHost.TabContentFactory {

  /**
   * A quarter of the screen height in pixels, computed on the first
   * construction. Used as the offset from the top when a list is scrolled to a
   * selected item.
   */
  private static int defaultPanelHeight = -1;

  /** The dialog model. */
  protected PanelModel model;

  /** Item last selected in a list. */
  private ItemInfo selectedItemInfo;

  /** The height in pixels of a vertical list item offset. */
  private final int listItemOffset;

  /** Title of dialog. */
  private CharSequence title;

  /** The current output view. */
  protected View contentView;
  
  /** Tab index saved when focus is lost and restored when it returns. */
  private int savedTabIndex = 0;

  /** When set, refreshing is delegated to the map refresher. */
  private boolean suspended = false;

  /** Content ready flag. */
  private boolean contentReady;

  public PanelDialog(final BaseMapsActivity activity,
      DialogManager dialogManager) {
    // Delegates with the platform default theme.
    this(activity, dialogManager, android.R.style.Theme);
  }

  /**
   * The default panel height is static, so only the first dialog built in the process measures the
   * display; each instance then scales its own listItemOffset from that shared value.
   */
  public PanelDialog(final BaseMapsActivity activity,
      DialogManager dialogManager, int theme) {
    super(activity, dialogManager, theme);
    // The model is read from the dialog manager before any content is built, and every later
    // switch on type uses it.
    model = dialogManager.getModel();

    // Ensure the default panel height has been properly initialized.
    if (defaultPanelHeight == -1) {
      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // For example, a display 800 pixels high gives 200.
      defaultPanelHeight = displayMetrics.heightPixels / 4;
    }
    
    // Calculate the list item offset.
    this.listItemOffset = AppContext.getInstance().scale(defaultPanelHeight);
  }

  /**
   * Lays out each section inside a scroll view: a blank TextView spaces every section after the
   * first, the section's keys become one styled label line, and each link item is added through
   * addTextItem. Only a first section that has no labels and exactly one text item gets the
   * headline style. For example, sections [{keys: none, texts: [a]}] render a as a headline, while
   * [{keys: none, texts: [a, b]}] render both in plain style.
   */
  private View createTextPanel(ItemList panel) {
    ScrollView scroll = (ScrollView) getLayoutInflater().inflate(
        R.layout.page_panel, null);
    LinearLayout holder = (LinearLayout) scroll.findViewById(R.id.holder);

    for (int i = 0; i < panel.sections.length; i++) {
      if (i != 0) {
        TextView padding = new TextView(this.activity);
        holder.addView(padding);
      }

      RowItem section = panel.sections[i];
      boolean hasLabels = (section.keys != null && section.keys.length > 0);
      if (hasLabels) {
        TextView labels = new TextView(this.activity);
        labels.setText(StyledTextBuilder.buildText(section.keys));
        holder.addView(labels);
      }

      LinkItem[] items = section.texts;
      boolean useMainStyle = i == 0 && !hasLabels && items != null
          && items.length == 1;
      TypeTag tag = useMainStyle ? TypeTag.HEADLINE : null;
      if (items != null && items.length > 0) {
        for (int j = 0; j < items.length; j++) {
          addTextItem(items[j], holder, tag);
        }
      }
    }

    return scroll;
  }

  /**
   * Adds the template header first, then chooses the adapter by choice mode, wires the optional
   * buttons, and finally binds the listeners, which also attaches this dialog to the model.
   */
  private View createListPanel(DialogModel model) {
    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
        R.layout.list_panel, null);
    ListView list = (ListView) layout.findViewById(R.id.listview);
    addListHeader(getLayoutInflater(), model, list);
    
    // Setup the list choice mode appropriate for this model.
    if (model.multiChoice) {
      // Using simple list choice adapter.
      list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // Multi-choice models show checked rows in single-choice mode, with the model's
      // selectedIndex pre-checked.
      list.setAdapter(new CheckedItemAdapter(model, dialogManager));
      
      // Make the selected index the current selection.
      list.setItemChecked(model.selectedIndex, true);
    } else {
      // Using template list item adapter.
      list.setAdapter(new TemplateListAdapter(model, dialogManager));
      // Lets focusable widgets inside template rows take focus, instead of only the row as a
      // whole.
      list.setItemsCanFocus(true);
    }
    
    // For subtype 1 in trial-only mode, show no divider and no selection highlight.
    if (model.subtype == 1
        && NavSettings.isTrialOnly()) {
      list.setDivider(null);
      list.setSelector(android.R.color.transparent);
    }

    // The button bar stays hidden unless the model has buttons. Each non-null button uses this
    // dialog as its click listener, so onViewClicked later maps it by id back to the same button
    // slot.
    if (model.buttons != null) {
      ViewGroup buttons = (ViewGroup) layout.findViewById(R.id.buttons);
      if (model.buttons.first != null) {
        Button button = (Button) buttons.findViewById(R.id.button1);
        setupButton(button, model.buttons.first,
            model.buttons.first.isEnabled(), this);
      }
      if (model.buttons.second != null) {
        Button button = (Button) buttons.findViewById(R.id.button2);
        setupButton(button, model.buttons.second,
            model.buttons.second.isEnabled(), this);
      }
      if (model.buttons.third != null) {
        Button button = (Button) buttons.findViewById(R.id.button3);
        setupButton(button, model.buttons.third,
            model.buttons.third.isEnabled(), this);
      }
      buttons.setVisibility(View.VISIBLE);
    }

    bindListListeners(model, list);

    return layout;
  }

  /**
   * The summary, the progress rows and the description all go into one header that cannot be
   * selected. The list gets an adapter only when the model has a link, and that adapter holds a
   * single entry.
   */
  private View createStatusListPanel(SummaryModel model) {
    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
        R.layout.list_panel, null);
    ListView list = (ListView) layout.findViewById(R.id.listview);

    LinearLayout header = (LinearLayout) getLayoutInflater().inflate(
        R.layout.progress_list_item, null);
    setItemText(R.id.summary, header, model.summary);

    if (model.items != null) {
      LinearLayout items = (LinearLayout) header.findViewById(R.id.items);

      for (RatingRow item : model.items) {
        LinearLayout itemHolder = (LinearLayout) getLayoutInflater().inflate(
            R.layout.progress_view, null);
        ProgressBar progress = (ProgressBar) itemHolder
            .findViewById(R.id.progress);
        // Progress is read on a 0 to 100 scale; for example, a progress value of 40 fills 40
        // percent of the bar.
        progress.setProgress(item.progress);
        progress.setMax(100);
        setTextOrHide(R.id.label, itemHolder, item.label);
        setTextOrHide(R.id.status, itemHolder, item.status);
        items.addView(itemHolder);
      }
    }

    if (model.description != null) {
      setItemText(R.id.description, header, model.description);
    }

    // Passing false makes the header unselectable, so clicks on the summary never reach
    // onItemClick.
    list.addHeaderView(header, null, false);

    if (model.link != null) {
      Vector panel = new Vector();

      // A single list entry with action 706 that opens the link.
      NamedKey name = NamedKey.create(model.link.text, TypeTag.LINK);
      // onItemClick recognises action 706 and opens a panel built from this model's link url.
      panel.addElement(new ComponentBuilder().setItems(name).setActionId(
          706).setLayoutMode(
          4).build());

      // The one-entry vector is wrapped in a bare dialog model so the ordinary template adapter
      // can render it. Long clicks are not bound for this list.
      DialogModel buttonModel = new DialogModel(null, null, panel, null);
      list.setAdapter(new TemplateListAdapter(buttonModel, dialogManager));
      list.setOnItemSelectedListener(this);
      list.setOnItemClickListener(this);
    }

    return layout;
  }

  /**
   * A template, when present, is inserted as the first child of the head area so it sits above
   * anything else there. Footer content is loaded whether or not a template exists.
   */
  private View createTemplatePanel(TextModel model) {
    ViewGroup scroll = (ViewGroup) getLayoutInflater().inflate(
        R.layout.template_panel, null);
    if (model.content.template != null) {
      LinearLayout head = (LinearLayout) scroll.findViewById(R.id.head);
      View child = createTemplateView(getLayoutInflater(), model.content.template,
          model.subtype);
      head.addView(child, 0);
    }
    loadFooterContent(scroll, model.content, null);
    return scroll;
  }

  /**
   * Each panel becomes a tab tagged with its title and uses this dialog as its content factory, so
   * createTabContent builds a tab's view when the tab host asks for it by that title.
   */
  private TabHost createTabHost(MenuGroup model) {

    // Create the tab host.
    TabHost tabs = (TabHost) getLayoutInflater().inflate(
        R.layout.tabbed_panel, null);
    tabs.setup();
    
    // Create the tabs to go on the tab host.
    for (PanelModel section : model.panels) {
      TabHost.TabSpec tab = tabs.newTabSpec(section.title);
      tab.setContent(this);
      // -1 means no icon matched the type and subtype, and the indicator is then text only.
      int idIcon = -1;
      // Select a different icon depending upon the type and subtype of the tab.
      if (section.type == 1 && section.subtype == 1) {
        idIcon = R.drawable.tab_search_direction_icon;
      } else if (section.type == 3 && section.subtype == 1) {
        idIcon = R.drawable.tab_myloc_icon;
      } else if (section.type == 5 && section.subtype == 1) {
        idIcon = R.drawable.tab_myloc_icon;
      } else if (section.type == 4) {
        idIcon = R.drawable.tab_about_icon;
      }
      // Set the text that will be displayed on the tab.
      tab.setIndicator(section.title, idIcon == -1 ? null : activity.getResources().getDrawable(idIcon));
      tabs.addTab(tab);
    }

    // With a single panel the tab strip is hidden; applyTabTitle then uses that panel's title as
    // the dialog title.
    if (model.panels.length == 1) {
      tabs.getTabWidget().setVisibility(View.GONE);
    }
    return tabs;
  }

  /**
   * Fills one header action row from its component. A missing row view is ignored and a null
   * component hides the row; otherwise the row gets edge icons, a styled title, a background, a
   * click listener and its enabled state. The title view is hidden when the built text is empty.
   */
  private void bindRowView(View row, ComponentSpec model) {
    if (row == null) {
      return;
    }
    if (model == null) {
      row.setVisibility(View.GONE);
      return;
    }

    if (model.hasLeftEdge()) {
      // The edge image must be a BitmapImage for this cast to succeed; the same holds for the
      // right edge.
      BitmapImage is = (BitmapImage) model.leftEdge.bitmap;
      Bitmap bitmap = is.getBitmap();
      ImageView icon = (ImageView) row.findViewById(R.id.row_left_edge);
      icon.setImageBitmap(bitmap);
    }
    if (model.hasRightEdge()) {
      BitmapImage is = (BitmapImage) model.rightEdge.bitmap;
      Bitmap bitmap = is.getBitmap();
      ImageView icon = (ImageView) row.findViewById(R.id.row_right_edge);
      icon.setImageBitmap(bitmap);
    }

    CharSequence text = StyledTextBuilder.buildText(model.items);
    TextView title = (TextView) row.findViewById(R.id.row_title);
    title.setText(text);
    title.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);

    Resources r = getContext().getResources();
    Drawable bg = r.getDrawable(R.drawable.item_background);
    bg.setDither(true);
    row.setBackgroundDrawable(bg);
    row.setVisibility(View.VISIBLE);

    // Clicks come back to this dialog and are routed by the row's id in onViewClicked.
    row.setOnClickListener(this);
    row.setEnabled(model.isEnabled());
  }

  private void addLinkedText(String text, String url, LinearLayout holder,
      TypeTag tag) {
    if (text == null || text.length() == 0) {
      return;
    }
    TextView item = (TextView) getLayoutInflater().inflate(R.layout.text_item,
        null);

    if (tag == null) {
      item.setText(text);
    } else {
      item.setText(StyledTextBuilder.buildText(new NamedKey[] {
          NamedKey.create(text, tag)}));
    }

    String guess = url;
    boolean match = true;
    try {
      new URL(url);
    } catch (MalformedURLException e) {
      if (url != null && url.indexOf(':') < 0) {
        guess = "http://" + url;
        try {
          new URL(guess);
        } catch (MalformedURLException e1) {
          match = false;
          Logger.log("UI", e1);
        }
      } else {
        match = false;
      }
    }

    // The pattern is the quoted text, so the entire text, matched literally, becomes the link, and
    // the resolved url is handed to the transform filter.
    if (match) {
      Linkify.addLinks(item, Pattern.compile(Pattern.quote(text)), null,
          null, new FixedUrlTransformFilter(this, guess));
    }

    holder.addView(item);
  }

  private void addTextItem(LinkItem item, LinearLayout holder, TypeTag tag) {
    if (item != null) {
      addLinkedText(item.text, item.url, holder, tag);
    }
  }

  /**
   * A view whose template part is editable must be an EditableTemplateView, and it is given the
   * dialog manager. Subtype 1 also gets a fixed alignment on both views.
   */
  private void bindTemplates(HeaderModel template, int subtype,
      TemplateView titleView, TemplateView bodyView) {
    titleView.setTemplate(template.title, true);
    if (template.title != null && template.title.isEditable()) {
      EditableTemplateView ea = (EditableTemplateView) titleView;
      ea.setDialogManager(dialogManager);
    }
    bodyView.setTemplate(template.body, true);
    if (template.body != null && template.body.isEditable()) {
      EditableTemplateView eb = (EditableTemplateView) bodyView;
      eb.setDialogManager(dialogManager);
    }

    if (subtype == 1) {
      titleView.setAlignment(30);
      bodyView.setAlignment(30);
    }
  }

  /**
   * A header is special when it has a title whose gap is 1. Special headers get a different
   * background and can be selected in the list.
   */
  private boolean isSpecialTemplate(HeaderModel template) {
    return template.title != null
        && template.title.gap == 1;
  }

  /**
   * Picks the header layout by subtype, where subtype 1 also depends on trial-only mode. It then
   * binds the title and body templates into the views with ids title_view and body_view, so every
   * layout chosen here must contain both.
   */
  protected View createTemplateView(LayoutInflater inflater,
      HeaderModel template, int subtype) {
    int layout;
    switch (subtype) {
      case 1:
        layout = NavSettings.isTrialOnly() ?
            R.layout.more_button_template :
            R.layout.search_template;
        break;
      case 5:
        layout = R.layout.show_location_message;
        break;
      case 14:
        layout = R.layout.attribution_message;
        break;
      case 15:
        layout = R.layout.centered_new_template;
        break;
      default:
        layout = R.layout.centered_template;
        break;
    }
    LinearLayout root = (LinearLayout) inflater.inflate(layout, null);
    TemplateView scroll =
        (TemplateView) root.findViewById(R.id.title_view);
    TemplateView body =
        (TemplateView) root.findViewById(R.id.body_view);

    bindTemplates(template, subtype, scroll, body);
    return root;
  }

  
  /**
   * Returns null for any type other than 1, 3, 4 or 5, so a caller such as createTabContent may
   * get no view.
   */
  protected View createSectionView(PanelModel panel) {
    View view = null;
    switch (panel.type) {
      case 1: // list
        view = createListPanel((DialogModel) panel);
        break;
      case 3: // text
        view = createTextPanel((ItemList) panel);
        break;
      case 4: // status list
        view = createStatusListPanel((SummaryModel) panel);
        break;
      case 5: // template
        view = createTemplatePanel((TextModel) panel);
        break;
    }
    return view;
  }

  /**
   * Find the list view associated with the given section and tab host, if
   * there is one.
   * 
   * @param section section for which to return a list view
   * @param tabs tab host holding section
   * @return the list view
   */
  protected ListView findSectionList(PanelModel section,
      final TabHost tabs) {
    // Only list and status sections hold a list view. It is looked up in the tab host's current
    // view, so the section passed in must belong to the current tab.
    ListView list = null;
    switch (section.type) {
      case 1:
      case 4:
        list = (ListView) tabs.getCurrentView().findViewById(R.id.listview);
        break;
    }
    return list;
  }

  /**
   * Valid only while the content view is a tab host whose tabs match the sections in the same
   * order.
   */
  protected PanelModel getCurrentTabSection(final PanelModel[] sections) {
    TabHost tabs = (TabHost) contentView;
    return sections[tabs.getCurrentTab()];
  }

  /**
   * Builds the header from the model's template. Up to four action rows are shown when any action
   * is set and the layout has a header_buttons group. For subtypes 1 and 14, a check box reflects
   * the title's enabled flag when the title is visible. The title template becomes the header's
   * data, and the header can be selected only when the template is special.
   */
  protected void addListHeader(LayoutInflater inflater, DialogModel model,
      ListView list) {
    if (model.template != null) {
      View summary = createTemplateView(inflater, model.template, model.subtype);
      if (isSpecialTemplate(model.template)) {
        summary.setBackgroundResource(2131165206);
      }
      if (model.actions != null) {
        ViewGroup group = (ViewGroup) summary.findViewById(R.id.header_buttons);
        if (group != null &&
            (model.actions.first != null || model.actions.second != null || 
             model.actions.third != null || model.actions.fourth != null)) {
          bindRowView(group.findViewById(R.id.header_button1), model.actions.first);
          bindRowView(group.findViewById(R.id.header_button2), model.actions.second);
          bindRowView(group.findViewById(R.id.header_button3), model.actions.third);
          bindRowView(group.findViewById(R.id.header_button4), model.actions.fourth);
          group.setVisibility(View.VISIBLE);
        }
      }
      CheckBox checkView = null;
      if (model.subtype == 1 
        || model.subtype == 14) {
        // For these subtypes the inflated layout must contain a row_check_view, and the template
        // must have a non-null title.
        checkView = (CheckBox) summary.findViewById(R.id.row_check_view);
        if (model.template.title.visible) {
          checkView.setVisibility(View.VISIBLE);
          checkView.setChecked(model.template.title.enabled);
          checkView.setOnClickListener(this);
          // The check box is made non-focusable so focus stays on the list rows while the box can
          // still be clicked.
          checkView.setFocusable(false);
        } else {
          checkView.setVisibility(View.GONE);
        }
      }
      
      boolean special = isSpecialTemplate(model.template);
      list.addHeaderView(summary, model.template.title, special);
    }
  }

  @Override
  protected void onViewClicked(View v) {
    // Check box clicks are handled first and return early, so they never reach the button routing
    // below.
    if (v.getId() == R.id.row_check_view) {
      boolean isChecked = ((CheckBox) v).isChecked();
      if (isChecked) {
        dialogManager.dispatchEvent(1400, 0, null);
      } else {
        dialogManager.dispatchEvent(1401, 0, null);
      }
      return;
    }
    // Every other id handled here belongs to a header action row or a bottom button, and only list
    // panels create those, so the model is treated as a DialogModel. An unmatched id does nothing.
    DialogModel model = (DialogModel) this.model;
    if (v.getId() == R.id.header_button1) {
      handleItem(model.actions.first);
    } else if (v.getId() == R.id.header_button2) {
      handleItem(model.actions.second);
    } else if (v.getId() == R.id.header_button3) {
      handleItem(model.actions.third);
    } else if (v.getId() == R.id.header_button4) {
      handleItem(model.actions.fourth);
    } else if (v.getId() == R.id.button1) {
      handleItem(model.buttons.first);
    } else if (v.getId() == R.id.button2) {
      handleItem(model.buttons.second);
    } else if (v.getId() == R.id.button3) {
      handleItem(model.buttons.third);
    }
  }

  /**
   * In tabbed dialogs this stores the position for the current tab. It saves the adapter's item at
   * that position as selectedItemInfo and sends the position and a message to the dialog manager.
   * The message is the component's label, or its joined items when there is no label. It is null
   * for items that are not components and when there is no adapter.
   */
  protected void handleItemSelection(AdapterView parent, int position) {
    ListAdapter listAdapter = (ListAdapter) parent.getAdapter();
    String message = null;
    if (model.type == 2) {
      TabHost tabs = (TabHost) contentView;
      selectedIndexes[tabs.getCurrentTab()] = position;
    }

    if (listAdapter != null) {
      selectedItemInfo = (ItemInfo) listAdapter.getItem(position);

      if (selectedItemInfo instanceof ComponentSpec) {
        ComponentSpec component = (ComponentSpec) selectedItemInfo;
        if (component.label != null) {
          message = component.label;
        } else {
          message = UiHelper.joinLabels(component.items);
        }
      }
    } else {
      selectedItemInfo = null;
    }

    dialogManager.setMessage(position, message);

  }

  /**
   * Copies the stored per-tab indexes into the caller's array, which must be at least as long as
   * selectedIndexes. If the current tab has a list, that tab's entry is then replaced with the
   * first visible list position. Nothing is written for content that is not tabbed.
   */
  @Override
  public void onSelectionChanged(int[] selection) {
    if (contentView instanceof TabHost) {
      for (int i = 0; i < selectedIndexes.length; i++) {
        selection[i] = selectedIndexes[i];
      }

      TabHost tabs = (TabHost) contentView;
      PanelModel[] sections = ((MenuGroup) model).panels;
      PanelModel section = getCurrentTabSection(sections);

      ListView list = findSectionList(section, tabs);
      if (list != null) {
        selection[tabs.getCurrentTab()] = list.getFirstVisiblePosition();
      }
    }
  }

  /**
   * Status panels bind only selection and click themselves, so long clicks reach onItemLongClick
   * only for lists bound here.
   */
  protected void bindListListeners(DialogModel model, ListView list) {
    list.setOnItemSelectedListener(this);
    list.setOnItemClickListener(this);
    list.setOnItemLongClickListener(this);
    model.attach(this);
  }

  /**
   * Scrolls so the item at position sits listItemOffset pixels below the top of the list; only
   * list-type dialogs respond.
   */
  @Override
  protected void onSelectedItemChanged(int position) {
    ListView list = findListView();
    if (model.type == 1 && list != null) {
      list.setSelectionFromTop(position, listItemOffset);
    }
  }

  /**
   * Tabbed dialogs remember the current tab when the window loses focus and restore that tab when
   * focus returns.
   */
  @Override
  protected void onWindowFocus(boolean hasFocus) {
    if (model.type == 2) {
      if (hasFocus) {
        TabHost tabs = (TabHost) contentView;
        tabs.setCurrentTab(savedTabIndex);
      } else {
        TabHost tabs = (TabHost) contentView;
        savedTabIndex = tabs.getCurrentTab();
      }
    }
  }
  
  /**
   * The title is decided first: list and tab models use their helpers, and other types drop the
   * title bar when they have no title. This must happen before setContentView, because window
   * features can only be requested before content is set. The content view is then built according
   * to the model type.
   */
  @Override
  protected void populateContent() {
    switch (model.type) {
      case 1:
        applyListTitle();
        break;
      case 2:
        applyTabTitle();
        break;
      default:
        if (model.title == null) {
          requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        break;
    }

    switch (model.type) {
      case 1:
      case 13:
        contentView = createSectionView(model);
        break;
      case 2:
        contentView = createTabHost((MenuGroup) model);
        break;
      case 3:
        contentView = createTextPanel((ItemList) model);
        break;
      case 4:
        contentView = createStatusListPanel((SummaryModel) model);
        break;
      case 5:
        contentView = createTemplatePanel((TextModel) model);
        break;
    }

    setContentView(contentView);
    // Marks content as built, so later title refreshes never request a window feature again.
    contentReady = true;
  }

  /**
   * Sets the list title when there is one. Without a title, the title bar is removed only during
   * the first populate, because window features can't be requested after content is set.
   */
  private void applyListTitle() {
    DialogModel listModel = (DialogModel) model;
    if (listModel.title != null) {
      setTitle(listModel.title);
    } else if (!contentReady) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
  }

  /**
   * A tabbed dialog with one panel uses that panel's title, since its tab strip is hidden. With
   * several panels, the title bar is dropped during the first populate.
   */
  private void applyTabTitle() {
    MenuGroup tabs = (MenuGroup) model;
    if (tabs.panels.length == 1) {
      setTitle(tabs.panels[0].title);
    } else if (!contentReady) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
  }

  /**
   * For tabbed models the menu comes from the current tab's panel; for example, with tab 1
   * showing, panels[1] supplies the items.
   */
  @Override
  protected MenuItem2[] getMenuItems() {
    if (dialogManager.getModel().type == 2) {
      TabHost tabs = (TabHost) contentView;
      MenuGroup model = (MenuGroup) dialogManager.getModel();
      final int k = tabs.getCurrentTab();
      PanelModel section = model.panels[k];
      return section.getMenuItems();
    }
    return super.getMenuItems();
  }

  /**
   * The tab host calls this with a tab's tag, which is the section title, and the first section
   * whose title equals the tag is built. If that view is itself a ListView and indexes are stored,
   * it is scrolled to the saved index for that section. Returns null when no title matches.
   */
  @Override
  public View createTabContent(String tag) {
    PanelModel[] sections = ((MenuGroup) model).panels;
    View child = null;
    for (int i = 0; i < sections.length; i++) {
      PanelModel section = sections[i];

      if (section.title.equals(tag)) {
        child = createSectionView(section);

        if (selectedIndexes != null && child instanceof ListView) {
          ListView list = (ListView) child;
          list.setSelectionFromTop(selectedIndexes[i], listItemOffset);
        }
        break;
      }
    }
    return child;
  }

  /**
   * While suspended, the map refresher does the work. Otherwise the adapter of any list view is
   * unwrapped and told its data changed, the titles are applied again, and list dialogs rebind
   * their header templates into the existing views.
   */
  @Override
  public void refreshContent() {
    if (suspended) {
      // Delegate to the map refresher.
      MapRefresher.refresh();
    } else {
      // Check if content view or one of its descendants is a list
      View view = this.findViewById(R.id.listview);
      if (view != null && view instanceof ListView) {

        ListAdapter adapter = ((ListView) view).getAdapter();
        // Adding header views wraps the adapter, so this loop strips the wrappers to reach the
        // adapter the panel set.
        while (adapter instanceof HeaderViewListAdapter) {
          adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        
        // Attempt refresh on the adapter if we are able to.
        if (adapter instanceof BaseAdapter) {
          BaseAdapter baseAdapter = (BaseAdapter) adapter;
          baseAdapter.notifyDataSetChanged();
        }
      }

      switch (model.type) {
        case 1:
          applyListTitle();
          break;
        case 2:
          applyTabTitle();
          break;
      }

      // Is this dialog a list?
      if (model.type == 1) {
        // Rebind the header templates.
        bindTemplatesToFirstPanel();
      }
    }
  }
  
  /**
   * For tabbed content the code is used as the index of the tab to show.
   */
  @Override
  public void onItemEvent(int code) {
    if (contentView instanceof TabHost) {
      ((TabHost) contentView).setCurrentTab(code);
    }
  }

  @Override
  public int getInitialSelection() {
    if (contentView instanceof TabHost) {
      return ((TabHost) contentView).getCurrentTab();
    }
    return super.getInitialSelection();
  }

  /**
   * Rebinds into the title and body views found by id in the current content, so the header built
   * by addListHeader must already exist.
   */
  protected void bindTemplatesToFirstPanel() {
    DialogModel list = (DialogModel) model;
    if (list.template != null) {
      TemplateView scroll = (TemplateView) findViewById(R.id.title_view);
      TemplateView body = (TemplateView) findViewById(R.id.body_view);
      bindTemplates(list.template, model.subtype, scroll, body);
    }
  }
  
  /**
   * Returns the content itself when it is a ListView, null when there is no content, and otherwise
   * the view with the listview id found inside the content.
   */
  protected ListView findListView() {
    return (contentView == null || (contentView instanceof ListView))
        ? (ListView) contentView
        : (ListView) contentView.findViewById(R.id.listview);
  }

  /**
   * After the selection is recorded, an entry with action 706 opens a new template panel on the
   * status panel's link, joined to the map url. Other enabled entries go to handleItem.
   * onAfterClick runs in every case.
   */
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    handleItemSelection(parent, position);
    if (selectedItemInfo != null) {
      // Entries with action 706 exist only in status panels, so the selected panel data is a
      // SummaryModel.
      if (selectedItemInfo.getActionId() == 706) {
        // Open the status panel's link in a new template panel.
        SummaryModel statusModel = getSelectedStatusPanel();
        XmlDoc url = XmlDoc.create(
            NavSettings.getInstance().getMapUrl() + statusModel.link.url, 
            statusModel.linkExtra, StringTable.getString(903), 
            StringTable.getString(557), 2, false);
        TextModel detailsPanel = new TextModel(null,
            0, url, null);
        ComponentFactory.getInstance().createPanelDialog(detailsPanel).setSelectedIndex(-1);
      } else if (selectedItemInfo.isEnabled()) {
        handleItem(selectedItemInfo);
      }
    }
    onAfterClick();
  }

  /**
   * Only actionable items run the alternate action. The result says whether the long click was
   * consumed and stays false otherwise.
   */
  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position,
      long id) {
    boolean result = false;
    handleItemSelection(parent, position);
    if (selectedItemInfo != null && selectedItemInfo.isActionable()) {
      result = handleItemAlt(selectedItemInfo);
    }

    onAfterClick();
    return result;
  }

  @Override
  public void onItemSelected(AdapterView parent, View view, int position,
      long id) {
    handleItemSelection(parent, position);
  }

  /**
   * Obtains the user-selected panel section. If in a tabbed dialog, returns the
   * currently-selected tab. If in another kind of dialog, returns the whole
   * dialog.
   * 
   * @return the selected status panel
   */
  protected SummaryModel getSelectedStatusPanel() {
    if (model instanceof MenuGroup) {
      MenuGroup tabs = (MenuGroup) model;
      return (SummaryModel) getCurrentTabSection(tabs.panels);
    }
    return (SummaryModel) model;
  }

  /**
   * Nothing being selected leaves the last selectedItemInfo in place.
   */
  @Override
  public void onNothingSelected(AdapterView arg0) {
  }

  /**
   * Keeps a copy of the title alongside the window title.
   */
  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    this.title = title;
  }

}
