/*
 * A container that shows select lists as menus, with a pair of ok and cancel text labels. Open
 * menus form a stack whose tops match topTexts and bottomTexts, while history records the widget
 * that held focus before each push. setState pushes the last list when leaving M_UNINIT and pops
 * when returning to it. Keys go through handleMenuKey first, which in M_UNINIT either opens the
 * menu or answers with a value read from a label timer, and only unconsumed keys reach the base
 * class. Label positions depend on landscape mode and right-to-left layout, and the labels are
 * rebuilt on every resize.
 */
package app.ui;

import app.core.AppContext;
import app.common.LongList;
import app.input.KeyPress;
import app.text.Canvas2;
import app.text.Font;
import app.text.Image;
import java.util.Vector;

public class PopupMenu extends WidgetContainer {

    private int style = 0x00000000;
    protected int background = 0xffffff;
    protected Font font;

    /**
     * When true, the labels are created but not added as children, and the inner height is the
     * full height.
     */
    boolean showLabels = true;
    protected static boolean drawFocus = true;

    /**
     * M_UNINIT means no menu is open; M_MAIN and M_SUBMENU both push the current list.
     */
    private int state = M_UNINIT;
    private static final int M_UNINIT = 0;
    private static final int M_MAIN = 1;
    private static final int M_SUBMENU = 2;

    private TextWidget okLabel, cancelLabel;
    private String okText = "Select";
    private String cancelText = "Cancel";

    private Image icon;
    /**
     * Counts consecutive key events with display index 8; any other key resets it to 0.
     */
    private int repeatCount;
    private int pending = 0;

    /**
     * The last element is the list that setState opens and that the ok label anchors.
     */
    private final Vector lists = new Vector();
    private final Vector stack = new Vector();
    private final Vector topTexts = new Vector();
    /**
     * Values of okTimer and cancelTimer become the key results for the ok and cancel keys.
     */
    private final LongList okTimer = new LongList();
    private final Vector bottomTexts = new Vector();
    private final LongList cancelTimer = new LongList();

    private final Vector history = new Vector();
    private final Vector pendingItems = new Vector();


    public PopupMenu() {
    }

    private void refreshLabels() {
        int size = stack.size();
        // The labels always show the top of the stack, or are cleared when no menu is open.
        if (size > 0) {
            setOkLabel((String) topTexts.lastElement());
            setCancelLabel((String) bottomTexts.lastElement());
        } else {
            setOkLabel((String) null);
            setCancelLabel((String) null);
        }

    }

    /**
     * Pops the top menu and its label texts. It returns focus to the widget saved by pushHistory and
     * drops that entry. With no saved widget it calls takeFocus(2) on the top menu instead.
     * Labels are refreshed even when the stack is empty.
     */
    private void popMenu() {
        Object ptr;
        // A null top entry leaves all stacks untouched.
        if (stack.size() > 0 && (ptr = stack.lastElement()) != null) {
            Widget prevFocus = null;
            Widget menu = (Widget) ptr;
            if (history.size() > 0) {
                prevFocus = (Widget) history.lastElement();
                history.removeElementAt(history.size() - 1);
            }
            if (prevFocus != null) {
                prevFocus.focusIfAble();
            } else {
                menu.takeFocus(2);
            }
            // The three stacks are popped together so their tops keep matching.
            stack.removeElementAt(stack.size() - 1);
            topTexts.removeElementAt(topTexts.size() - 1);
            bottomTexts.removeElementAt(bottomTexts.size() - 1);
        }
        refreshLabels();
    }

    private void pushHistory() {
        Widget curr = getCurrentMenu();
        if (curr != null) {
            // Saves the current menu's focus target, which popMenu later gives focus back to.
            history.addElement(curr.getFocusTarget());
        }
    }

    private boolean isLargeScreen() {
        // The large-screen layout needs both the global landscape flag and a widget wider than it
        // is tall.
        return (AppContext.landscapeEnabled && this.getWidth() > this.getHeight());
    }

    private int getCancelTicks() {
        // A missing label gives -1, the same value handleMenuKey uses for an unconsumed key.
        return cancelLabel != null ? (int) cancelTimer.getValue() : -1;
    }

    private int getOkTicks() {
        return okLabel != null ? (int) okTimer.getValue() : -1;
    }

    private TextWidget createLabel(String text, int anchor) {
        // Anchor bit 4 puts the label 4 px from the right edge, otherwise 4 px from the left, and
        // bit 0x20 does the same for the bottom; width 240 and a 40 px text give x = 196.
        int x = (anchor & 4) != 0 ? getWidth() - font.stringWidth(text) - 4 : 4;
        int y = (anchor & 0x20) != 0 ? getHeight() - font.getHeight() - 4 : 4;
        TextWidget label = new TextWidget(x, y, font, text);
        label.setColor(style);
        return label;
    }

    /**
     * The old label is removed first, so null simply clears it. With no lists, no list anchor is
     * set for a non-null text. The label becomes a child only
     * when showLabels is false.
     */
    private void setOkLabel(String text) {
        removeChild(okLabel);
        okLabel = null;
        int anchor;
        if (text != null) {
            int x = getWidth();
            // By default the list anchors at the right edge, just below the inner area.
            int y = getInnerHeight() + 1;
            if (isLargeScreen()) {
                // In the large-screen layout, bit 4 makes x the list's right edge; left-to-right
                // also moves y to one font line plus 8 px.
                anchor = (AppContext.isRightToLeft() ? 32 : 8) | 4;
                if (!AppContext.isRightToLeft()) {
                    y = font.getHeight() + 8;
                }
            } else {
                // Otherwise bit 0x20 puts the list's bottom at y; right-to-left uses bit 1 with x
                // 0, left-to-right uses bit 4 at the full width.
                anchor = (AppContext.isRightToLeft() ? 1 : 4) | 0x20;
                if (AppContext.isRightToLeft()) {
                    x = 0;
                }
            }

            SelectList list = lists.isEmpty() ? null : (SelectList) lists.lastElement();
            if (list != null) {
                list.setAnchor(anchor, x, y);
            }
            okLabel = createLabel(text, anchor);
            if (!showLabels) {
                addChild(okLabel);
            }
        }
    }

    private void setCancelLabel(String text) {
        removeChild(cancelLabel);
        cancelLabel = null;
        if (text != null) {
            // Each choice mirrors the ok label's anchor, so the two labels sit on opposite sides.
            int anchor = isLargeScreen() ? (AppContext.isRightToLeft() ? 8 : 32) | 4 : (AppContext.isRightToLeft() ? 4 : 1) | 0x20;
            cancelLabel = createLabel(text, anchor);
            if (!showLabels) {
                addChild(cancelLabel);
            }
        }
    }

    public Widget getCurrentMenu() {
        return stack.size() > 0 ? (Widget) stack.lastElement() : null;
    }

    public int getInnerHeight() {
        // Without shown labels, one font line plus 8 px at the bottom is kept for them; a height
        // of 320 with a 16 px font gives 296.
        return showLabels ? getHeight() : getHeight() - (font.getHeight() + 8);
    }

    public int getEventIndex(KeyPress keyState) {
        return handleKeyOrDefault(keyState, true);
    }

    public int handleKeyOrDefault(KeyPress keyState, boolean forMenu) {
        int i;
        if (forMenu) {
            i = handleMenuKey(keyState);
            // -1 from handleMenuKey means not consumed, so the base class gets the key.
            if (i != -1) {
                return i;
            }
        }
        i = super.getEventIndex(keyState);
        return i;
    }

    protected void onStateChanged(boolean visible) {
        // Label visibility follows the state only in M_UNINIT; other states ignore it.
        switch (state) {
            case M_UNINIT:
                if (okLabel != null) {
                    okLabel.setVisible(visible);
                }
                if (cancelLabel != null) {
                    cancelLabel.setVisible(visible);
                }
                break;
            default:
                break;
        }
    }

    protected int handleMenuKey(KeyPress event) {
        int i, n = event.getDisplayIndex();
        if (n == 8) {
            // A negative count is reset before counting up.
            if (repeatCount < 0) {
                repeatCount = 0;
            }
            repeatCount++;
        } else {
            repeatCount = 0;
        }

        switch (state) {
            case M_UNINIT:
                if (n == 5) {
                    i = getCancelTicks();
                } else if (n == 6) {
                    // With a list available the ok key opens the menu and is consumed with -2;
                    // otherwise it returns the ok timer value.
                    if (!lists.isEmpty() && (SelectList) lists.lastElement() != null) {
                        setState(M_MAIN);
                        i = -2;
                    } else {
                        i = getOkTicks();
                    }
                } else {
                    i = -1;
                }
                break;
            default:
                i = -1;
                break;
        }
        return i;
    }

    protected void paintContent(Canvas2 g, int offsetX, int offsetY) {
        paintBackground(g, offsetX, offsetY);
        if (drawFocus) {
            g.setColor(0);
            // A 1 px line in colour 0 marks the top of the label area.
            g.fillRect(offsetX, getInnerHeight() + offsetY, getWidth(), 1);
        }
        super.paintContent(g, offsetX, offsetY);
    }

    protected void onResized(int x, int y, int w, int h) {
        // Label positions depend on width and height, so the labels are rebuilt.
        refreshLabels();
    }

    protected void paintBackground(Canvas2 g, int offsetX, int offsetY) {
        g.setColor(background);
        g.fillRect(offsetX, offsetY, getWidth(), getHeight());
        if (icon != null) {
            g.drawImage(icon, offsetX, offsetY);
        }
    }

    public void setState(int newState) {
        if (state != newState) {
            SelectList list = null;
            if (!lists.isEmpty()) {
                list = (SelectList) lists.lastElement();
            }
            switch (newState) {
                case M_UNINIT:
                    if (list != null) {
                        list.setVisible(false);
                    }
                    // Leaving a submenu also drops its list before the stack is popped.
                    if (state == M_SUBMENU) {
                        lists.removeElementAt(lists.size() - 1);
                    }
                    popMenu();
                    break;
                case M_MAIN:
                case M_SUBMENU:
                    if (list != null) {
                        // Focus is recorded before the push, so pushHistory reads the menu that
                        // was on top.
                        pushHistory();
                        stack.addElement(list);
                        topTexts.addElement(okText);
                        bottomTexts.addElement(cancelText);
                        list.setVisible(true);
                        list.focusIfAble();
                    }
                    // The labels get this menu's texts even when no list was pushed.
                    setOkLabel(okText);
                    setCancelLabel(cancelText);
                    break;
                default:
                    break;
            }
            state = newState;
        }
    }
}
