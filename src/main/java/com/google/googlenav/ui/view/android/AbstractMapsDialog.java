/*
 * Base Android dialog for map panels that turns clicks, key presses and options-menu picks into
 * integer events sent through a shared DialogManager. Subclasses fill their views in
 * populateContent, which runs from onCreate. They react through hooks such as onViewClicked,
 * onSelectedItemChanged and onWindowFocus, which do nothing by default. The options menu is
 * rebuilt from the manager's model each time it is prepared, and each menu item's id is its index,
 * so a click can look the entry up again. Helper methods bind buttons and text views, hiding those
 * with no content, and load a footer WebView from HTML or a URL.
 */
package com.google.googlenav.ui.view.android;

import com.google.android.apps.maps.R;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapsActivity;
import com.google.googlenav.android.AndroidGmmApplication;
import com.google.googlenav.android.AndroidGmmDelegate;
import com.google.googlenav.android.BaseMapsActivity;
import com.google.googlenav.ui.android.MenuIcons;
import com.google.googlenav.ui.android.StyledTextBuilder;

import app.ui4.ComponentSpec;
import app.ui4.ItemInfo;
import app.ui4.NamedKey;
import app.ui4.SettingsKeys;
import app.panel.XmlDoc;
import dialog.SelectableList;
import html.HtmlEntities;
import app.input.MenuItem2;
import logging.Logger;

/**
 * Implements the click, menu-click and SelectableList callbacks itself, so the dialog can register
 * this same object as the listener for buttons and menu items.
 */
public abstract class AbstractMapsDialog extends Dialog implements MenuItem.OnMenuItemClickListener,
    View.OnClickListener, SelectableList {
  
  /**
   * The activity to which this dialog belongs.
   */
  protected final BaseMapsActivity activity;

  /**
   * The dialog manager holding the dialog state. Views should use this object
   * to dispatch events.
   */
  protected final DialogManager dialogManager;

  /**
   * The index of the currently selected item.  Defaults to -1.
   */
  protected int selectedItem = -1;

  /**
   * Holds whatever ids were last passed to setSelectionIds; it stays null until that is called.
   */
  protected int[] selectedIndexes;

  /**
   * Returns the footer's HTML unchanged unless it has footer items. Otherwise it inserts a rule
   * and a div of the escaped item names just before each closing body tag. For example, items "A"
   * (hidden) and "B" (not hidden) become "<hr/><div>A<br/>B</div>". Callers must pass a footer
   * whose html is non-null.
   */
  private static String buildFooterHtml(XmlDoc existingFooter) {
    String html = existingFooter.html;
    if (existingFooter.hasFooter()) {
      StringBuilder extraContentBuilder = new StringBuilder();
      extraContentBuilder.append("<hr/>");
      extraContentBuilder.append("<div>");
      for (NamedKey item : existingFooter.footerItems) {
        extraContentBuilder.append(HtmlEntities.escapeHtml(item.name));
        // Only hidden items get a line break after them, so consecutive non-hidden names run
        // together on one line.
        if (item.hidden) {
          extraContentBuilder.append("<br/>");
        }
      }
      String extraContent = extraContentBuilder.append("</div>").toString();
      // String.replace changes every occurrence; if the HTML has no closing body tag, nothing is
      // added.
      html = html.replace("</body>", extraContent + "</body>");
    }
    return html;
  }

  /**
   * A null button is ignored and a null spec hides the button. When canTakeFocus is false, the
   * button is shown but is both disabled and unfocusable, whatever the spec says.
   */
  protected static void setupButton(Button b, ComponentSpec item, boolean canTakeFocus,
      View.OnClickListener clickListener) {
    if (b != null) {
      if (item == null) {
        b.setVisibility(View.GONE);
      } else {
        b.setText(StyledTextBuilder.buildText(item.items));
        b.setVisibility(View.VISIBLE);
        // Both conditions must hold for the button to be enabled.
        b.setEnabled(canTakeFocus && item.isEnabled());
        b.setFocusable(canTakeFocus);
        b.setOnClickListener(clickListener);
      }
    }
  }
  
  private void updateMenu(Menu menu) {}

  /**
   * Constructs a new instance of this class.
   *
   * @param newActivity the activity to which this object belongs
   * @param dialog the dialog manager of this object
   */
  public AbstractMapsDialog(BaseMapsActivity newActivity, DialogManager dialog) {
    this(newActivity, dialog, android.R.style.Theme);
  }

  /**
   * Constructs a new instance of this class.
   *
   * @param newActivity the activity to which this object belongs
   * @param dialog the dialog manager of this object
   * @param theme the style of the dialog
   */
  public AbstractMapsDialog(BaseMapsActivity newActivity, DialogManager dialog, int theme) {
    super(newActivity, theme);
    this.activity = newActivity;
    this.dialogManager = dialog;
  }

  /**
   * Looks the button up in the dialog's own content view, so the layout must already be set.
   * Unlike setTextOrHide, an empty but non-null text still shows the button.
   */
  protected Button bindButton(int id, CharSequence text, View.OnClickListener listener) {
    Button buttonView = (Button) findViewById(id);
    // A hidden button keeps whatever click listener it had before; the listener is only replaced
    // when text is given.
    if (text == null) {
      buttonView.setVisibility(View.GONE);
    } else {
      buttonView.setText(text);
      buttonView.setOnClickListener(listener);
      buttonView.setVisibility(View.VISIBLE);
    }
    return buttonView;
  }

  protected Button bindButtonItems(int id, NamedKey items[], View.OnClickListener listener) {
    return bindButton(id, StyledTextBuilder.buildText(items), listener);
  }

  /**
   * Null and zero-length text are treated alike, and both hide the view.
   */
  protected void setTextOrHide(int viewId, ViewGroup parent, CharSequence text) {
    TextView view = (TextView) parent.findViewById(viewId);
    if (text == null || text.length() == 0) {
      view.setVisibility(View.GONE);
    } else {
      view.setText(text);
      view.setVisibility(View.VISIBLE);
    }
  }

  protected void setItemText(int viewId, ViewGroup parent, NamedKey item) {
    // Wraps a single item in a one-element array so both paths go through StyledTextBuilder; a
    // null item passes a null array on.
    setItemsText(viewId, parent, item == null ? null : new NamedKey[] {item});
  }

  protected void setItemsText(int viewId, ViewGroup parent, NamedKey items[]) {
    setTextOrHide(viewId, parent, StyledTextBuilder.buildText(items));
  }

  protected void onViewClicked(View v) {}

  /**
   * Header and error texts are set only when present. The error view keeps its existing visibility
   * here; FooterWebViewClient shows it if loading fails. HTML content wins over the URL. A footer
   * with items but no HTML is rejected, because the items can only be merged into HTML.
   */
  protected void loadFooterContent(ViewGroup parent, XmlDoc existingFooter,
      WebViewClient existingClient) {
    if (existingFooter.header != null) {
      TextView headerView = (TextView) parent.findViewById(R.id.dialog_footer_header);
      headerView.setText(existingFooter.header);
    }
    if (existingFooter.errorText != null) {
      TextView errorView = (TextView) parent.findViewById(R.id.dialog_footer_error);
      errorView.setText(existingFooter.errorText);
    }
    WebView footerWeb = (WebView) parent.findViewById(R.id.dialog_footer_content);
    // A fresh client is installed on every load, so its failure flag starts cleared for each
    // footer.
    footerWeb.setWebViewClient(new FooterWebViewClient(
        this, existingFooter, parent, existingClient));

    if (existingFooter.html != null) {
      String html = buildFooterHtml(existingFooter);
      // The HTML is percent-encoded before being passed to WebView.loadData as text/html.
      footerWeb.loadData(Uri.encode(html), "text/html", "utf-8");
    } else if (existingFooter.hasFooter()) {
      throw new IllegalArgumentException("Footer not supported with URL");
    } else {
      footerWeb.loadUrl(existingFooter.url);
    }
  }

  protected void onWindowFocus(boolean focused) {}

  public void onSelectionChanged(int[] indices) {}

  /**
   * Stores the array reference as given, without copying it.
   */
  public void setSelectionIds(int[] ids) {
    this.selectedIndexes = ids;
  }

  /**
   * Only items with an action are dispatched, and the manager's return value becomes the result.
   * For action id 5 on a ComponentSpec, the spec's label travels as the event value; for every
   * other case the value is null.
   */
  protected boolean handleItem(ItemInfo clicked) {
    boolean eventHandled = false;
    if (clicked.hasAction()) {
      String value = null;
      if (clicked.getActionId() == 5 && clicked instanceof ComponentSpec) {
        ComponentSpec clickedSpec = (ComponentSpec) clicked;
        value = clickedSpec.label;
      }
      eventHandled = dialogManager.dispatchEvent(clicked.getActionId(), clicked.getActionData(),
          value);
    }
    return eventHandled;
  }

  /**
   * Populates this dialog with its model contents.
   */
  protected abstract void populateContent();

  /**
   * Reaches the delegate through the activity's application context, which must be an
   * AndroidGmmApplication.
   */
  protected AndroidGmmDelegate getAppState() {
    AndroidGmmApplication app = (AndroidGmmApplication) activity.getApplicationContext();
    return (AndroidGmmDelegate) app.getDelegate();
  }

  /**
   * Called to inform this object that its corresponding model object has
   * changed, such that a repaint is likely in order. The default implementation
   * does nothing.
   */
  @Override
  public void refreshContent() {}

  /**
   * Called when the index of the selected item has changed. The default
   * implementation is empty.
   *
   * @param newItem the index of the new item
   */
  protected void onSelectedItemChanged(int newItem) {}

  /**
   * Sets the index of the selected item.
   *
   * @param newItem the index of the new item
   */
  public void setSelectedItem(int newItem) {
    // The field is updated before the hook runs, so onSelectedItemChanged can read selectedItem.
    selectedItem = newItem;
    onSelectedItemChanged(newItem);
  }

  protected MenuItem2[] getMenuItems() {
    return dialogManager.getModel().getMenuItems();
  }

  public int getInitialSelection() {
    return -1;
  }

  public void onItemEvent(int key) {}

  /**
   * Sends the alternate action id with the same action data; items without an alternate action
   * report not handled.
   */
  protected boolean handleItemAlt(ItemInfo clicked) {
    if (clicked.hasAltAction()) {
      return dialogManager.dispatchEvent(clicked.getAltActionId(), clicked.getActionData(), null);
    }
    return false;
  }

  @Override
  public void dismiss() {
    // An exception thrown while dismissing is logged under the "UI" tag instead of propagating to
    // the caller.
    try {
      super.dismiss();
    } catch (Exception ex) {
      Logger.log("UI", ex);
    }
  }

  @Override
  public void closeMenu() {
    closeOptionsMenu();
  }

  protected void onAfterClick() {}

  /**
   * Final, so every click runs the subclass hook first and onAfterClick second.
   */
  @Override
  public final void onClick(View v) {
    onViewClicked(v);
    onAfterClick();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Content is populated only after the base dialog has been created.
    populateContent();
  }

  /**
   * Intercepts certain keypresses, and dispatches them to the dialog manager.
   *
   * @param keyCode the code identifying the pressed key.
   * @param keyEvent the object describing the key event.
   * @return {@code true} if the keypress has been handled; {@code false} if not.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    boolean eventHandled = false;
    // Search is always consumed and forwarded to the activity. Call is consumed only when the
    // manager handles event 3. Back always closes through the manager instead of the default
    // cancel.
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      activity.onSearchRequested();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_CALL
        && dialogManager.dispatchEvent(3, -1, null)) {
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Closing through the manager lets its listener's onDone run before any dismissal.
      dialogManager.closeDialog();
      return true;
    } else {
      // A call key that the manager declined also ends up here, with the default Dialog handling.
      eventHandled = super.onKeyDown(keyCode, keyEvent);
    }
    return eventHandled;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The item id is the index given in onPrepareOptionsMenu. Ids at or beyond the current model's
    // item count report not handled.
    int index = item.getItemId();
    if (index >= getMenuItems().length) {
      return false;
    }
    Object extra = getMenuItems()[index].getExtra();
    boolean result = false;
    // Only an Integer extra is treated as an event id; entries with any other or no extra report
    // not handled.
    if (extra != null && extra instanceof Integer) {
      result = dialogManager.dispatchEvent(((Integer) extra).intValue(), -1, null);
    }
    return result;
  }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu) {
    boolean handled = super.onMenuOpened(featureId, menu);
    updateMenu(menu);
    return handled;
  }

  @Override
  public void onOptionsMenuClosed(Menu menu) {
    super.onOptionsMenuClosed(menu);
    updateMenu(null);
  }

  @Override
  public void onPanelClosed(int featureId, Menu menu) {
    super.onPanelClosed(featureId, menu);
    updateMenu(null);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Clearing first makes each prepare a full rebuild from the current model, so no stale entries
    // remain.
    menu.clear();
    MenuItem2[] menuItems = getMenuItems();
    if (menuItems != null) {
      MenuIcons menuIcons = MenuIcons.getInstance();
      for (int i = 0; i < menuItems.length; i++) {
        MenuItem2 item = menuItems[i];
        // The position in the model array becomes the item id, and the model order is shifted by
        // one for the menu's sort order.
        android.view.MenuItem menuItem = menu.add(0, i, item.getOrder() + 1, item.getTitle());
        if (menuIcons.hasIcon(item)) {
          menuItem.setIcon(menuIcons.getIcon(item));
        }
        // This one entry is enabled only while the map display reports restorable layers.
        if (item.equals(SettingsKeys.setting38)) {
          menuItem.setEnabled(
              getAppState().getState().getMapController().getMapDisplay().hasRestorableLayers());
        }
        menuItem.setOnMenuItemClickListener(this);
      }
    }
    // With no model items the menu is left empty and false is returned, so Android does not show
    // it.
    return menuItems != null;
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The subclass hook sees every focus change; MapsActivity is told only about gains.
    onWindowFocus(hasFocus);
    if (hasFocus) {
      MapsActivity.onFocusGained(2);
    }
  }
}
