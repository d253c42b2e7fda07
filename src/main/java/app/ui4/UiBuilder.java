/*
 * Static helpers for list-style UI. Panels are sized from UiHelper, and a root ListContainer gets
 * fixed colors. Each add method sizes a new widget to the host's visible width, appends it, and
 * returns it for further setup. indexOfVisible and getVisibleAt convert between a widget and its
 * position among focusable children, skipping the non-focusable ones.
 */
package app.ui4;

import app.input.ItemListener;
import app.input.MenuItem2;
import app.model.FontPool;
import app.text.Font;
import app.ui.CheckBox;
import app.ui.DropdownButton;
import app.ui.ListContainer;
import app.ui.OutlinedPanel;
import app.ui.ScrollBar;
import app.ui.TextBlock;
import app.ui.TextWidget;
import app.ui.Widget;
import app.ui.WidgetContainer;
import app.widget.IconPanel;
import app.widget.TextButton;
import app.widget.TextComponent;
import app.widget.TruncatedLabel;

public class UiBuilder {

  /**
   * Counts the focusable siblings before child. With children [A focusable, B not, C focusable], C
   * gives 1. Returns -1 when the parent has no children, child is not focusable, or child is not
   * found.
   */
  public static int indexOfVisible(WidgetContainer parent, Widget child) {
    int result = -1;
    if (parent.hasChildren() && child.isFocusable()) {
      int childCount = parent.getChildCount();
      int focusableCount = 0;
      for (int i = 0; i < childCount; i++) {
        Widget current = parent.getChild(i);
        if (current == child) {
          return focusableCount;
        }
        if (current.isFocusable()) {
          focusableCount++;
        }
      }
    }
    return result;
  }

  public static int widthOf(ListContainer host) {
    // A null host yields width 0 instead of throwing.
    return host == null ? 0 : host.getVisibleWidth();
  }

  public static TextComponent addLabel(ListContainer host, String text, Font font) {
    TextComponent component = new TextComponent(4, 0, widthOf(host), TruncatedLabel.measureIndent(font), 0, font, text, false);
    addChild(host, component);
    return component;
  }

  public static TextComponent addCheckbox(ListContainer host, String text, boolean checked, int align) {
    return addCheckboxWithFont(host, text, checked, align, defaultFont());
  }

  public static TextComponent addCheckboxWithFont(ListContainer host, String text, boolean checked, int align, Font font) {
    TextComponent component = new TextComponent(4, 0, widthOf(host), align, 0, font, text, checked);
    addChild(host, component);
    return component;
  }

  public static TextButton addTitle(ListContainer host, String text) {
    TextButton button = new TextButton(0, 0, text, defaultFont(), 1, widthOf(host));
    addChildAt(host, button, true);
    return button;
  }

  /**
   * Inverse of indexOfVisible: index counts only focusable children. With [A, B not focusable, C],
   * index 1 gives C. A negative index or one past the last focusable child gives null.
   */
  public static Widget getVisibleAt(WidgetContainer host, int index) {
    int total = host.getChildCount();
    int visibleIndex = 0;
    for (int i = 0; i < total; i++) {
      Widget current = host.getChild(i);
      if (current.isFocusable()) {
        if (visibleIndex == index) {
          return current;
        }
        visibleIndex++;
      }
    }
    return null;
  }

  public static Widget addChild(ListContainer host, Widget child) {
    return addChildAt(host, child, false);
  }

  /**
   * The add helpers except addAction pass through here. flag is handed to host.addChild
   * unchanged, and child is returned.
   */
  public static Widget addChildAt(ListContainer host, Widget child, boolean flag) {
    host.addChild(child, flag);
    return child;
  }

  /**
   * Hands TextWidget xMargin, host width minus xMargin and Integer.MAX_VALUE, copies the font's
   * color onto the widget, and adds it with flag true, as addTitle does.
   */
  public static TextWidget addText(ListContainer host, String text, Font font, int xMargin) {
    TextWidget widget = new TextWidget(xMargin, 0, widthOf(host) - xMargin, Integer.MAX_VALUE, font, text);
    widget.setColor(font.getColor());
    addChildAt(host, widget, true);
    return widget;
  }

  public static ScrollBar addSpacer(ListContainer host, TextBlock block, int color) {
    int width = widthOf(host);
    ScrollBar spacer = new ScrollBar(true, color, 2, block);
    // Lays the spacer out to the host width at its own preferred height before adding it.
    spacer.onLayoutChanged(width, spacer.getPreferredHeight());
    addChild(host, spacer);
    return spacer;
  }

  public static DropdownButton createPanel(boolean flagA, boolean flagB) {
    UiHelper helper = UiHelper.getInstance();
    // Unlike createScrollPanel, no root list is attached; the last argument is flagB inverted.
    return new DropdownButton(UiHelper.paddingX, UiHelper.paddingY, helper.getContentWidth(), helper.getContentHeight(flagA), !flagB);
  }

  public static DropdownButton createScrollPanel(boolean flagA, boolean flagB, boolean includeScroll) {
    UiHelper helper = UiHelper.getInstance();
    int baseHeight = helper.getContentHeight(flagA);
    // includeScroll subtracts UiHelper's getHeightWithOffset from the height. A root list sized to
    // the panel's inner area is then set as the panel's child.
    int finalHeight = includeScroll ? baseHeight - helper.getHeightWithOffset() : baseHeight;
    DropdownButton panel = new DropdownButton(UiHelper.paddingX, UiHelper.paddingY, helper.getContentWidth(), finalHeight, !flagB);
    panel.setChild(createRootFor(panel));
    return panel;
  }

  private static ListContainer createRoot(int x, int y, int width, int height) {
    // Built opaque, with fixed color literals for background, border, text and highlight; addBlank
    // reuses the same background value.
    ListContainer container = new ListContainer(x, y, width, height, false);
    container.setBackgroundColor(-1184275);
    container.setBorderColor(-3618616);
    container.setTextColor(-16777216);
    container.setHighlightColor(-11842741);
    container.setOpaque(true);
    return container;
  }

  public static ListContainer createRootFor(OutlinedPanel panel) {
    return createRoot(0, 0, panel.getInnerWidth(), panel.getInnerHeight());
  }

  public static CheckBox addButton(ListContainer host, String text, Font font, boolean pressed, ItemListener callback, Object data) {
    CheckBox button = new CheckBox(font, text);
    // The button is added first and then widened to the host's visible width. A MenuItem2 change
    // action carrying data is attached only when data is non-null.
    addChild(host, button);
    button.setWidth(host.getVisibleWidth());
    button.setCheckColor(-14006936);
    button.setChecked(pressed);
    button.setListener(callback);
    if (data != null) {
      MenuItem2 item = MenuItem2.createWithData(text, 8, 0, null, data);
      button.setChangeAction(item);
    }
    return button;
  }

  public static void addDivider(ListContainer host, int color) {
    ScrollBar divider = new ScrollBar(true, 16777215, color);
    // Laid out with Integer.MAX_VALUE for both sizes before it joins the host.
    divider.onLayoutChanged(Integer.MAX_VALUE, Integer.MAX_VALUE);
    addChild(host, divider);
  }

  public static IconPanel addAction(ListContainer host, Widget child) {
    IconPanel panel = new IconPanel(0, 0, widthOf(host), child);
    host.addChild(panel);
    return panel;
  }

  public static ScrollBar addBlank(ListContainer host) {
    // A spacer with no TextBlock, using the same background value as createRoot.
    return addSpacer(host, null, -1184275);
  }

  public static TextWidget addTextDefault(ListContainer host, String text) {
    return addTextWithFont(host, text, defaultFont());
  }

  public static TextWidget addTextWithFont(ListContainer host, String text, Font font) {
    return addText(host, text, font, 0);
  }

  public static DropdownButton createPanelDefault(boolean flagA, boolean flagB) {
    // Equivalent to createScrollPanel with includeScroll false: full content height, with a root
    // list attached.
    return createScrollPanel(flagA, flagB, false);
  }

  public static Widget getParentOf(ListContainer container) {
    // A null container and a container without a parent both give null; otherwise the parent
    // itself is returned.
    Widget parent = null;
    if (container == null) {
      parent = null;
    } else {
      Widget tmp = container.getParent();
      if (tmp == null)
        parent = null;
      else
        parent = tmp;
    }
    return parent;
  }

  /**
   * Every helper that uses the default font gets FontPool.plainFont(true).
   */
  private static Font defaultFont() {
    return FontPool.plainFont(true);
  }

}
