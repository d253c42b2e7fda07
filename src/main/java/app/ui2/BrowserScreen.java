/*
 * An in-app HTML browser screen that keeps a history of HtmlPage objects, with historyIndex
 * marking the page shown. Page and resource requests from loaded pages come back through
 * onResourceRequest. Pages are served from earlier pages' stored values, from inline "data:," text
 * or from icon glyphs when possible; otherwise a StringsRequest is posted on the event bus.
 * openPage builds a page, shows it and updates the history, and the back keys walk that history.
 * When an input element reports its items, onElementsChanged opens a drop-down menu. While the
 * menu field is non-null, it is painted on top and takes all keys, pointer events and mode
 * queries.
 */
package app.ui2;

import app.core.AppContext;
import app.core.Invalidatable;
import app.core.PersistentStore;
import logging.Logger;
import app.net.EventBus;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import callbacks.MapCallbacks;
import app.model.FontPool;
import app.model.NavSettings;
import app.model.StringTable;
import app.model.StringsRequest;
import app.text.Font;
import app.text.GlyphProvider;
import app.text.Image;
import app.ui.DropdownButton;
import app.ui.ListContainer;
import app.ui.ScrollView;
import app.ui.Widget;
import app.ui.WidgetContainer;
import app.ui3.BaseNavState;
import app.ui3.MainController;
import app.ui4.CanvasBounds;
import app.ui4.SettingsKeys;
import app.ui4.UiBuilder;
import app.ui4.UiHelper;
import app.widget.TextComponent;
import html2.HtmlPage;
import html2.InputElement;
import html2.PageListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class BrowserScreen extends BaseNavState implements Invalidatable, PageListener {
  
  /**
   * HtmlPage entries, oldest first; trimHistory keeps at most one entry beyond historyIndex.
   */
  private Vector history = new Vector();
  /**
   * -1 means no page is current; onDestroy then returns null.
   */
  private int historyIndex = -1;
  private DropdownButton page;
  /**
   * Non-null only while the option menu is open; the key handler sets it back to null when the
   * menu closes.
   */
  private DropdownButton menu;
  /**
   * The element whose items the menu lists; it receives the chosen index through selectOption.
   */
  private InputElement host;
  /**
   * Created on first use; maps a Character to its rendered glyph image.
   */
  private Hashtable glyphCache;

  public BrowserScreen(MainController callbacks_, MapCallbacks callbacks) {
    super(callbacks_, callbacks);
    page = UiBuilder.createPanel(false, false);
    PersistentStore.register(this);
  }

  private Object loadResource(String url, int type) {
    String httpUrl = url;
    if (url.startsWith("gmm:")) {
      httpUrl = "http" + url.substring(3);
    }
    Object resource = null;
    for (int i = 0; i < history.size(); ++i) {
      HtmlPage oldPage = (HtmlPage) history.elementAt(i);
      resource = oldPage.requestValue(url, type, null);
      if (resource == null) {
        resource = oldPage.requestValue(httpUrl, type, null);
        if (resource == null) {
          continue;
        }
      }
      return resource;
    }
    // Only type 2 requests under the map root's client icon folder fall back to rendered glyphs;
    // every other miss returns null.
    if (type == 2) {
      String root = NavSettings.getInstance().getMapUrl();
      if (httpUrl.startsWith(root)) {
        String path = httpUrl.substring(root.length());
        final String ICONS_DIR = "/file/clienticons/";
        // Client icons are named by the hex code of a glyph.
        if (path.startsWith(ICONS_DIR)) {
          return getGlyph(path.substring(ICONS_DIR.length()));
        }
      }
    }
    return null;
  }

  /**
   * Parses the name before the first dot as a hex character code, for example "41.png" gives 0x41.
   * It returns null when there is no dot, the hex is invalid or the layout has no such glyph. The
   * char cast keeps only the low 16 bits of larger values.
   */
  private Image getGlyph(String s) {
    int idx = s.indexOf('.');
    if (idx == -1) { return null; }
    try {
      Character c = new Character(
          (char) Integer.parseInt(s.substring(0, idx), 16));
      if (glyphCache == null) { glyphCache = new Hashtable(); }
      Image img = (Image) glyphCache.get(c);
      // Only glyphs that exist are cached, so a missing one is checked against the layout again on
      // each request.
      if (img == null) {
        GlyphProvider gp = resources.getMainLayout();
        if (gp.hasGlyph(c.charValue())) {
          img = AppContext.getInstance().getImageFactory().createImage(
              gp.getGlyphWidth(c.charValue()),
              gp.getGlyphHeight(c.charValue()));
          gp.drawGlyph(c.charValue(), img.getGraphics(), 0, 0);
          glyphCache.put(c, img);
        }
      }
      return img;
    } catch (NumberFormatException e) {
      // Unexpected. Invalid hex in filename.
    }
    return null;
  }

  /**
   * Opens a URL as a page. The title is the URL without its "#" fragment. Method 2 skips history
   * reuse and local loading, so it always posts a network request.
   */
  private void openPage(int method, String url, byte[] postData) {
    int anchorIdx = url.indexOf('#');
    String title;
    if (anchorIdx == -1) {
      title = url;
    } else {
      title = url.substring(0, anchorIdx);
    }
    Object resource = null;
    if (method != 2) {
      // A history page with the same title is shown again instead of being rebuilt. If it lies
      // ahead of the current index, it is copied into the slot right after the current one.
      // Example: [A,B,C] at index 0 reopening C gives [A,C,C] at index 1, and trimHistory keeps
      // the last C as the single forward entry.
      for (int i = 0; i < history.size(); ++i) {
        HtmlPage oldPage = (HtmlPage) history.elementAt(i);
        if (oldPage.getTitle().equals(title)) {
          if (i > historyIndex) {
            history.setElementAt(oldPage, historyIndex + 1);
            i = historyIndex + 1;
          }
          historyIndex = i;
          trimHistory();
          showPage(oldPage);
          if (anchorIdx != -1) {
            String anchor = url.substring(anchorIdx + 1);
            oldPage.scrollTo(anchor);
          } else {
            // Without a fragment, a page that already has content is laid out again before it is
            // shown.
            if (oldPage.getHistory().getChildCount() > 0) {
              oldPage.getHistory().relayout(2);
            }
          }
          return;
        }
      }
      // "data:," URLs carry the page body inline; the text after the prefix becomes UTF-8 bytes
      // and is used as the page without any request.
      String bytes = "data:,";
      if (url.startsWith(bytes)) {
        try {
          resource = url.substring(bytes.length()).getBytes("UTF-8");
        } catch (IOException e) {
          // Really weird. UTF-8 not supported?
          throw new RuntimeException(e.toString());
        }
      } else {
        // Looks up the fragment-free title among the values stored by earlier pages.
        resource = loadResource(title, 1);
      }
    }
    
    ListContainer area = UiBuilder.createRootFor(page);
    HtmlPage htmlPage = new HtmlPage(area.getVisibleWidth(), this, title, area, false);
    try {
      byte[] html;
      // Anything that is not a byte array, null included, is replaced by an error page built from
      // string 903. Resource is reset to null so that a request for the real content is posted
      // below.
      if (!(resource instanceof byte[])) {
        String error = "<html><body>" +
        StringTable.getString(903) + "</body></html>";
        html = error.getBytes("UTF-8");
        resource = null;
      } else {
        html = (byte[]) resource;
      }
      htmlPage.load(new ByteArrayInputStream(html), "UTF-8");
    } catch (IOException e) {
      // Really wrong. Cannot read from fixed string/byte array?
      throw new RuntimeException(e.toString());
    }
    area.addChild(htmlPage);
    showPage(htmlPage);
    // The new page goes in the slot after the current one. When that slot exists it is overwritten
    // and the history trimmed: [A,B,C] at index 0 becomes [A,new,C] at index 1.
    historyIndex++;
    if (historyIndex >= history.size()) {
      history.addElement(htmlPage);
    } else {
      history.setElementAt(htmlPage, historyIndex);
      trimHistory();
    }
    area.relayout(2);
    // The fragment is scrolled to only when content is already loaded; otherwise the posted
    // request fills the page later.
    if (resource == null) {
      StringsRequest request =
        new StringsRequest(htmlPage, method, url,
                            1, postData);
      EventBus.getInstance().post(request);
    } else {
      if (anchorIdx != -1) {
        String anchor = url.substring(anchorIdx + 1);
        htmlPage.scrollTo(anchor);
      }
    }
  }

  /**
   * Puts the page's scroll view into the panel; restart then sizes it to the current content area.
   */
  private void showPage(HtmlPage htmlPage_) {
    page.setChild(htmlPage_.getHistory());
    restart();
  }

  /**
   * Keeps the entries up to one past historyIndex; for example, index 1 leaves at most three
   * entries.
   */
  private void trimHistory() {
    if (history.size() > historyIndex + 2) {
      history.setSize(historyIndex + 2);
    }
  }

  /**
   * Sizes the menu from the widest label, plus padding on both sides, the dropdown inner height
   * and the current page's scroll bar width, capped at the panel width. The height is reduced by
   * whatever shrinkToFit took from the list.
   */
  @Override
  public void onElementsChanged(InputElement host_, Vector items,
                                int descIdx) {
    host = host_;
    Font font = FontPool.plainFont(true);
    int w = 0;
    for (int i = 0; i < items.size(); i++) {
      String label = (String) items.elementAt(i);
      w = Math.max(w, font.stringWidth(label));
    }
    HtmlPage p = onDestroy();
    ScrollView area = p.getHistory();
    final int SCROLL_BAR_WIDTH = area.getWidth() - area.getVisibleWidth();
    int menuw = w + 2 * UiHelper.paddingX + 
      DropdownButton.innerHeightOf(0) + SCROLL_BAR_WIDTH;
    menuw = Math.min(page.getWidth(), menuw);
    menu = new DropdownButton(0, UiHelper.paddingY, menuw,
        page.getHeight(), false);
    UiHelper ui = UiHelper.getInstance();
    ListContainer l = UiBuilder.createRootFor(menu);
    for (int i = 0; i < items.size(); i++) {
      String label = (String) items.elementAt(i);
      l.addChild(new TextComponent(
          4, 0, l.getVisibleWidth(), UiHelper.paddingX, 0,
          FontPool.plainFont(true), label, false));
    }
    // The menu shrinks by the same height shrinkToFit() took from the list.
    int diff = l.getHeight();
    l.shrinkToFit();
    diff -= l.getHeight();
    menu.setHeight(menu.getHeight() - diff);
    menu.setChild(l);
    int menux;
    // The menu sits 5 pixels right of the host unless it would overflow the screen; then it is
    // centered. Example: screen 240, menu 100, host x 150, panel x 0: 255 > 240, so x = (240 -
    // 100) >> 1 = 70.
    if (menu.getWidth() + host.getX() + page.getX() + 5 > ui.getWidth()) {
      menux = (ui.getWidth() - menu.getWidth()) >> 1;
    } else {
      menux = host.getX() + page.getX() + 5;
    }
    menu.setX(menux);
    menu.setY((ui.getHeight() - menu.getHeight()) >> 1);

    // Pre-focuses the item at descIdx only when that index is in range.
    if (descIdx >= 0 && descIdx < l.getChildCount()) {
      l.getChild(descIdx).focusIfAble();
    }
  }

  @Override
  public void onResourceRequest(HtmlPage p, int method,
                                String url, int resourceType,
                                byte[] postData) {
    // Type 1 is a page request: "gmm:" and "data:," URLs open in this screen, and others go to
    // viewUri, where an IOException is only logged. Other types are answered from loadResource
    // when possible, otherwise requested.
    if (resourceType == 1) {
      if (url.startsWith("gmm:") || url.startsWith("data:,")) {
        openPage(method, url, postData);
      } else {
        try {
          controller.getListenerSettings().viewUri(url);
        } catch (IOException e) {
          Logger.log("loadAgencyUrl", e);
        }
      }
    } else {
      Object resource = loadResource(url, resourceType);
      if (resource != null) {
        p.setValue(url, resource);
      } else {
        StringsRequest request =
          new StringsRequest(p, method, url, resourceType, postData);
        EventBus.getInstance().post(request);
      }
    }
  }

  @Override
  public void dispatchEvent(CanvasBounds bounds) {
    page.paint(bounds.getCanvas(), 0, 0);
    // The menu is painted after the panel, so it covers it.
    if (menu != null) {
      menu.paint(bounds.getCanvas(), 0, 0);
    }
  }

  @Override
  public boolean updateFromScreen(boolean repaint) {
    return menu != null ? updateTrip(menu) : updateTrip(page);
  }

  @Override
  protected void clearScreen() {
    // Resets to "no current page" but keeps the first entry so it can be matched and reused later.
    historyIndex = -1;
    if (history.size() > 1) {
      history.setSize(1);
    }
  }

  @Override
  public void invalidate(boolean forget) {
    // Moves the current page to slot 0 and drops every other entry. With historyIndex -1, the
    // history is emptied instead.
    if (historyIndex > 0) {
      Object p = history.elementAt(historyIndex);
      history.setElementAt(p, 0);
      historyIndex = 0;
    }
    if (history.size() > historyIndex + 1) {
      history.setSize(historyIndex + 1);
    }
  }

  @Override
  public MenuItem2 getDefaultMode() {
    return menu != null ? SettingsKeys.setting01
                    : SettingsKeys.setting07;
  }

  @Override
  public MenuItem2 getCurrentMode() {
    // No mode while offline, or when nothing or only a scroll view has focus.
    Widget c = page.getFocusTarget();
    if (!AppContext.getInstance().isOnline()
        || c == null
        || c instanceof ScrollView) {
      return null;
    } else {
      return SettingsKeys.setting03;
    }
  }

  @Override
  public int handleKeyEvent(KeyPress key) {
    // -2 is returned whenever the key is handled here instead of being passed to the menu or
    // panel.
    int eventType = -2;
    if (menu != null) {
      // Repeat count 8 or 5 closes the menu without a choice. 6 or 7 sends the focused row's index
      // to the host element.
      if (key.getRepeatCount() == 8
          || key.getRepeatCount() == 5) {
        menu = null;
        page.refresh();
      } else if (key.getRepeatCount() == 6
          || key.getRepeatCount() == 7) {
        WidgetContainer l = (WidgetContainer) menu.getChild(0);
        int idx = l.indexOfChild(l.getFocusedChild());
        host.selectOption(idx);
        menu = null;
        page.refresh();
      } else {
        eventType = menu.getEventIndex(key);
      }
    } else {
      // Without a menu, 8 or 5 steps back one page, or finishes the screen when already at the
      // first page. 6 sends a made-up KeyPress to the current page.
      if (key.getRepeatCount() == 8
          || key.getRepeatCount() == 5) {
        if (historyIndex > 0) {
          // Example: [A,B,C,D] at index 2 moves to B at index 1, and trimHistory leaves [A,B,C],
          // keeping one forward entry.
          final HtmlPage p = (HtmlPage) history.elementAt(--historyIndex);
          showPage(p);
          trimHistory();
        } else {
          finish();
        }
      } else if (key.getRepeatCount() == 6) {
        final KeyPress event = new KeyPress(10, 10, 7, false);
        onDestroy().getEventIndex(event);
      } else {
        eventType = page.getEventIndex(key);
      }
    }
    return eventType;
  }

  @Override
  public int handlePointerEvent(MotionSample motion) {
    return menu != null ? menu.getIndexAt(motion) : page.getIndexAt(motion);
  }

  @Override
  protected void start4() {
  }
  
  @Override
  public void restart() {
    // Fits the panel to the content area, then fits the current page's scroll view to the panel's
    // inner size. The page's height is left unbounded with Integer.MAX_VALUE.
    page.setBounds(page.getX(), page.getY(), resources.getContentWidth(), resources.getContentHeight(false));
    HtmlPage current = onDestroy();
    if (current != null) {
      ScrollView area = current.getHistory();
      area.setWidth(page.getInnerWidth());
      area.setHeight(page.getInnerHeight());
      current.setSize(area.getVisibleWidth(), Integer.MAX_VALUE);
    }
  }
  
  /**
   * Returns the page at historyIndex, or null when the index is -1 or past the end; nothing is
   * destroyed.
   */
  HtmlPage onDestroy() {
    if (historyIndex >= 0 && historyIndex < history.size()) {
      return (HtmlPage) history.elementAt(historyIndex);
    } else {
      return null;
    }
  }
  
}
