/*
 * Menu dialog view with its own tab sections for list models. Type-1 sections of subtype 11 get a
 * template list with up to three action buttons; subtypes 8 and 10 get a list of ScreenModel
 * entries with an empty-state panel and, when showHeaders is set, two ExpandableEditView panels
 * bound to the same header model. Button clicks run the actions of the selected panel, and list
 * selections also go to the header panels. A separate MenuDialog for an invite menu is closed
 * before a new one is created and on dismiss.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import app.dialog.DialogModel;
import app.dialog.MenuDialog;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.googlenav.android.ActivityResultListener;
import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.factory.ComponentFactory;

import html.TextUtil;

import app.chatlist.ScreenModel;
import app.panel.MenuGroup;
import app.panel.PanelModel;

import selection.SelectionKeys;

import app.model.StringTable;

import app.ui4.ComponentBuilder;
import app.ui4.ComponentSpec;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.ui4.TypeTag;

import java.util.Vector;

public class ListMenuView extends MenuDialogSelector implements ActivityResultListener {
  /**
   * Chooses the mode passed to each ExpandableEditView: 1 when true, 2 otherwise.
   */
  private final boolean primaryTab;
  private final boolean showHeaders;

  /**
   * Invite menu popup; null until showInviteMenu runs.
   */
  MenuDialog dialog;
  private ExpandableEditView headerPanel;
  private ExpandableEditView secondaryHeaderPanel;

  public ListMenuView(BaseMapsActivity a, DialogManager m, boolean primaryTab, boolean showHeaders) {
    super(a, m);
    this.primaryTab = primaryTab;
    this.showHeaders = showHeaders;
  }

  /**
   * Buttons are bound only when the model has a button set, and each one only when its spec is
   * non-null; the others keep the layout's visibility. The list's selection is restored from
   * selectedIndexes at SelectionKeys.LIST.
   */
  private View createListPanel(DialogModel m) {
    LinearLayout result = (LinearLayout) getLayoutInflater().inflate(R.layout.list_container, null);
    ListView list = (ListView) result.findViewById(R.id.dialog_list);
    list.setAdapter(new TemplateListAdapter(m, dialogManager));
    bindListListeners(m, list);
    if (m.buttons != null) {
      bindButton(result, R.id.dialog_list_primary, m.buttons.first);
      bindButton(result, R.id.dialog_list_secondary, m.buttons.second);
      bindButton(result, R.id.dialog_list_tertiary, m.buttons.third);
    }
    list.setSelection(selectedIndexes[SelectionKeys.LIST]);
    return result;
  }

  /**
   * Builds a frame holding the list, with the details layout as its empty view. The title uses
   * string 88 formatted with the model's title when one exists, otherwise string 218.
   */
  private View buildDetailView(ScreenModel m) {
    FrameLayout root = (FrameLayout) getLayoutInflater().inflate(R.layout.list_popup_view, null);
    LinearLayout details = (LinearLayout) getLayoutInflater().inflate(R.layout.list_empty, null);

    TextView title = (TextView) details.findViewById(R.id.list_title);
    if (m.title != null) {
      title.setText(TextUtil.format(StringTable.getString(88), m.title));
    } else {
      title.setText(StringTable.getString(218));
    }
    TextView hint = (TextView) details.findViewById(R.id.list_subtitle);
    hint.setText(StringTable.getString(219));
    updateTabVisibility(m, details);

    View tabRoot = details.findViewById(R.id.expandable_mode_tab);
    View headerRoot = getLayoutInflater().inflate(R.layout.picker_row_layout, null);
    // Both header roots start hidden and are shown only when showHeaders is set, so without
    // headers neither panel is created.
    tabRoot.setVisibility(View.GONE);
    headerRoot.setVisibility(View.GONE);

    ListView connector = (ListView) root.findViewById(R.id.dialog_list);
    if (showHeaders) {
      tabRoot.setVisibility(View.VISIBLE);
      headerRoot.setVisibility(View.VISIBLE);
      // One panel sits in the empty-state tab and the other in a row added as the list header, so
      // the header model stays editable whether or not entries exist. addHeaderView runs before
      // setAdapter, which older platform ListView versions require.
      headerPanel = new ExpandableEditView(dialogManager, this,
        primaryTab ? 1 : 2);
      headerPanel.bind(m.headerModel, tabRoot);
      secondaryHeaderPanel = new ExpandableEditView(dialogManager, this,
        primaryTab ? 1 : 2);
      secondaryHeaderPanel.bind(m.headerModel, headerRoot);
      connector.addHeaderView(headerRoot);
    }
    connector.setItemsCanFocus(true);
    connector.setAdapter(new ItemListAdapter(getContext(), m));
    // The ScreenModel is cast to DialogModel here, so the model passed in must be both.
    bindListListeners((DialogModel) m, connector);

    root.addView(details);
    // When the adapter is empty the list shows the details layout in its place.
    connector.setEmptyView(details);
    return root;
  }

  private void bindButton(View root, int id, ComponentSpec spec) {
    if (spec != null) {
      Button button = (Button) root.findViewById(id);
      button.setText(StyledTextBuilder.buildText(spec.items));
      button.setOnClickListener(this);
      button.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds one hidden text spec labelled with the given string; colorIndex is passed as the spec's
   * column count.
   */
  private void addItem(String label, int colorIndex, Vector results) {
    NamedKey titleItem = NamedKey.createHidden(label, TypeTag.TEXT);
    results.addElement(new ComponentBuilder().setItems(titleItem).setColumnCount(colorIndex).build());
  }

  /**
   * Acts only when the model has no entries: expanded shows the title and hides the subtitle,
   * collapsed does the reverse. With entries, visibility is left unchanged.
   */
  private void updateTabVisibility(ScreenModel m, View detailsView) {
    if (m.size() == 0) {
      detailsView.findViewById(R.id.list_title).setVisibility(m.isExpanded() ? View.VISIBLE : View.GONE);
      detailsView.findViewById(R.id.list_subtitle).setVisibility(m.isExpanded() ? View.GONE : View.VISIBLE);
    }
  }

  private void dismissDialog() {
    if (dialog != null) {
      dialog.close();
    }
  }

  @Override
  public int getRequestCode() {
    return 4;
  }

  /**
   * Only type 1 with subtypes 8, 10 or 11 gets a custom view; every other section, including other
   * type-1 subtypes, goes to the base class.
   */
  @Override
  protected View createSectionView(PanelModel section) {
    if (section.type == 1) {
      switch (section.subtype) {
        case 8:
        case 10:
          return buildDetailView((ScreenModel) section);
        case 11:
          return createListPanel((DialogModel) section);
      }
    }

    return super.createSectionView(section);
  }

  /**
   * Matches on subtype alone and reads the list from the tab host's current view, so it assumes
   * the section is the current tab.
   */
  @Override
  protected ListView findSectionList(PanelModel section, TabHost tabHost) {
    switch (section.subtype) {
      case 8:
      case 10:
      case 11:
        View sectionView = tabHost.getCurrentView();
        return (ListView) sectionView.findViewById(R.id.dialog_list);
      default:
        return super.findSectionList(section, tabHost);
    }
  }

  @Override
  public final void onResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      dialogManager.dispatchEvent(320, -1, null);
    }
  }

  @Override
  protected void onViewClicked(View source) {
    DialogModel tabModel = getSelectedPanelData();
    switch (source.getId()) {
      case R.id.dialog_list_primary:
        // The first button's tab must have a button set, since only bound buttons call here. When
        // its action id is 306 the options list opens instead of running the action.
        if (tabModel.buttons.first.getActionId() == 306) {
          showOptionsList();
          break;
        }
        handleItem(tabModel.buttons.first);
        break;
      case R.id.dialog_list_secondary:
        handleItem(tabModel.buttons.second);
        break;
      case R.id.dialog_list_tertiary:
        handleItem(tabModel.buttons.third);
        break;
      default:
        break;
    }
  }

  @Override
  protected void handleItemSelection(AdapterView parent, int selectedItemId) {
    super.handleItemSelection(parent, selectedItemId);
    if (headerPanel != null) {
      headerPanel.onModeChanged(selectedItemId);
    }
    if (secondaryHeaderPanel != null) {
      secondaryHeaderPanel.onModeChanged(selectedItemId);
    }
  }

  @Override
  public void refreshContent() {
    // Only a ScreenModel gets a text refresh, empty-state update and new adapter; the base refresh
    // runs in every case.
    if (model instanceof ScreenModel) {
      if (secondaryHeaderPanel != null) {
        secondaryHeaderPanel.refreshText();
      }
      ScreenModel m = (ScreenModel) model;
      View root = contentView.findViewById(R.id.list_popup_root);
      updateTabVisibility(m, root);
      ListView list = findListView();
      list.setAdapter(new ItemListAdapter(getContext(), m));
    }
    super.refreshContent();
  }

  @Override
  public void dismiss() {
    dismissDialog();
    super.dismiss();
  }

  @Override
  protected ListView findListView() {
    return (ListView) contentView.findViewById(R.id.dialog_list);
  }

  /**
   * Builds a two-entry menu from strings 29 and 30, with column counts 0 and 1, titled with string
   * 32. Any open menu is closed first, the new one starts with no selection (-1), and event 333 is
   * dispatched.
   */
  protected void showInviteMenu() {
    Vector menuChoices = new Vector();

    addItem(StringTable.getString(29), 0, menuChoices);
    addItem(StringTable.getString(30), 1, menuChoices);

    DialogModel menu = new DialogModel(
      2,
      StringTable.getString(32),
      null,
      menuChoices,
      null,
      null);
    dismissDialog();
    dialog = ComponentFactory.getInstance().createDialog(menu, new InviteDialogListener(this));
    dialog.setSelectedIndex(-1);
    dialogManager.dispatchEvent(333, -1, null);
  }

  /**
   * Returns the manager's model when it is a DialogModel; otherwise the model must be a MenuGroup,
   * and the current tab's section from its panels is returned.
   */
  protected DialogModel getSelectedPanelData() {
    return dialogManager.getModel() instanceof DialogModel ?
      ((DialogModel) dialogManager.getModel()) :
      ((DialogModel) getCurrentTabSection(((MenuGroup) dialogManager.getModel()).panels));
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    boolean result;
    // The menu item id doubles as an index into getMenuItems. onAfterClick runs on both paths,
    // after the invite menu or the base handling.
    int menuId = item.getItemId();
    if (getMenuItems()[menuId] == SettingsKeys.setting19) {
      showInviteMenu();
      result = true;
    } else {
      result = super.onMenuItemClick(item);
    }
    onAfterClick();
    return result;
  }
}
